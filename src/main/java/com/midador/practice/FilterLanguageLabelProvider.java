/*
 * Formats the filter's radio language rows by turning each code into its language name through
 * LanguageUtils and the activity's application context.
 */
package com.midador.practice;

import com.midador.adapter.RadioLabelProvider;
import com.midador.locale.LanguageUtils;

class FilterLanguageLabelProvider implements RadioLabelProvider {
    final BTFilterActivity activity;

    FilterLanguageLabelProvider(final BTFilterActivity activity){
        this.activity = activity;
    }

    /**
     * Label depends only on the code; position is ignored, so equal codes render identically.
     */
    @Override
    public String formatRadioLabel(String code, int position) {
        return LanguageUtils.getLanguageName(activity.getApplicationContext(), code);
    }
}
