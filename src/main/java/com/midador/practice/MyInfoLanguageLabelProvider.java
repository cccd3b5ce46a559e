/*
 * Turns language codes into display names for BTMyInfoActivity's language check list, looked up
 * through LanguageUtils with the activity's application context.
 */
package com.midador.practice;

import com.midador.adapter.LanguageLabelProvider;
import com.midador.locale.LanguageUtils;

class MyInfoLanguageLabelProvider implements LanguageLabelProvider {
    final BTMyInfoActivity activity;

    MyInfoLanguageLabelProvider(final BTMyInfoActivity activity){
        this.activity = activity;
    }

    /**
     * Label comes from the code alone; the position argument is ignored.
     */
    @Override
    public String formatLabel(String code, int position) {
        return LanguageUtils.getLanguageName(activity.getApplicationContext(), code);
    }
}
