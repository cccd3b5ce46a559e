/*
 * Row-click handler for the filter's language list: it compares the tapped row with the row
 * selected when the dialog was built and, only on a change, copies the adapter item into
 * nativeLang or targetLang and redraws that label through updateLanguageText.
 */
package com.midador.practice;

import android.view.View;
import android.widget.AdapterView;

import com.midador.adapter.RadioAdapter;

/**
 * Language picker; position is the current selection, langType 0 sets native and any other value
 * sets target.
 */
class FilterLanguageClickListener implements AdapterView.OnItemClickListener {
    final BTFilterActivity activity;
    /**
     * Captured when the dialog is built; a value matching no row makes every tap count as a
     * change.
     */
    final int position;
    final int langType;
    final RadioAdapter adapter;

    FilterLanguageClickListener(final BTFilterActivity activity, final int position, final int langType, final RadioAdapter adapter){
        this.activity = activity;
        this.position = position;
        this.langType = langType;
        this.adapter = adapter;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int which, long id) {
        activity.dialog.dismiss();
        // Picking the same row only closes the dialog. Adapter items must be Strings or the cast
        // fails.
        if(position != which) {
            if(langType == 0) {
                activity.nativeLang = (String)adapter.getItem(which);
                activity.updateLanguageText(langType, activity.nativeLang);
            }
            else {
                activity.targetLang = (String)adapter.getItem(which);
                activity.updateLanguageText(langType, activity.targetLang);
            }
        }
    }
}
