/*
 * Confirms a multi-choice language dialog. It closes the activity's dialog, copies the adapter's
 * checked labels into the activity's native or target language field, and refreshes the matching
 * label view.
 */
package com.midador.practice;

import android.view.View;

import com.midador.adapter.LanguageCheckAdapter;

class AuthLanguageClickListener implements View.OnClickListener {
    final BTAuthActivity activity;
    final int titleResId;
    final LanguageCheckAdapter adapter;

    AuthLanguageClickListener(final BTAuthActivity activity, final int titleResId, final LanguageCheckAdapter adapter){
        this.activity = activity;
        this.titleResId = titleResId;
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        activity.dialog.dismiss();
        // titleResId is a string resource id: R.string.native_language sets native
        // languages, any other value sets target languages.
        if(titleResId == R.string.native_language) {
            // The checked labels replace the previous list rather than being merged into it, and
            // the same list is then passed to setLanguageLabel for display.
            activity.nativeLang = adapter.getCheckedLabels();
            activity.setLanguageLabel(R.id.tv_native_lang, activity.nativeLang);
        }
        else {
            activity.targetLang = adapter.getCheckedLabels();
            activity.setLanguageLabel(R.id.tv_target_lang, activity.targetLang);
        }
    }
}
