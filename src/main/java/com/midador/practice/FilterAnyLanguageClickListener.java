/*
 * Any-language button shared by the native and target pickers of BTFilterActivity; langType, fixed
 * when the button is wired, picks which field becomes the wildcard and is also passed to
 * updateLanguageText so the matching label is redrawn.
 */
package com.midador.practice;

import android.view.View;

class FilterAnyLanguageClickListener implements View.OnClickListener {
    final BTFilterActivity activity;
    final int langType;

    FilterAnyLanguageClickListener(final BTFilterActivity activity, final int langType){
        this.activity = activity;
        this.langType = langType;
    }

    @Override
    public void onClick(View v) {
        activity.dialog.dismiss();
        // Lang type 0 clears the native language to "*"; any other value clears the target
        // language.
        if(langType == 0) {
            activity.nativeLang = "*";
            activity.updateLanguageText(langType, activity.nativeLang);
        }
        else {
            activity.targetLang = "*";
            activity.updateLanguageText(langType, activity.targetLang);
        }
    }
}
