/*
 * Confirms a multi-choice language dialog on BTMyInfoActivity. It closes the dialog, stores the
 * adapter's checked labels as the native or target language list, and shows them in the matching
 * text view.
 */
package com.midador.practice;

import android.view.View;

import com.midador.adapter.LanguageCheckAdapter;

class MyInfoLanguageClickListener implements View.OnClickListener {
    final BTMyInfoActivity activity;
    final int titleResId;
    final LanguageCheckAdapter adapter;

    MyInfoLanguageClickListener(final BTMyInfoActivity activity, final int titleResId, final LanguageCheckAdapter adapter){
        this.activity = activity;
        this.titleResId = titleResId;
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        activity.dialog.dismiss();
        // titleResId holds a string resource id: only R.string.native_language updates
        // native languages, every other value updates target languages.
        if(titleResId == R.string.native_language) {
            // The checked labels replace the stored list rather than adding to it, and the same
            // list is then passed to showLanguages for display.
            activity.nativeLangs = adapter.getCheckedLabels();
            activity.showLanguages(R.id.tv_native_lang, activity.nativeLangs);
        }
        else {
            activity.targetLangs = adapter.getCheckedLabels();
            activity.showLanguages(R.id.tv_target_lang, activity.targetLangs);
        }
    }
}
