package com.midador.practice;

import android.view.View;

class FilterOptionClickListener implements View.OnClickListener {
    final BTFilterActivity activity;
    final int position;

    FilterOptionClickListener(final BTFilterActivity activity, final int position){
        this.activity = activity;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        activity.dialog.dismiss();
        // Position 0 clears the native language to "*"; any other value clears the target
        // language.
        if(position == 0) {
            activity.nativeLang = "*";
            activity.updateLanguageText(position, activity.nativeLang);
        }
        else {
            activity.targetLang = "*";
            activity.updateLanguageText(position, activity.targetLang);
        }
    }
}
