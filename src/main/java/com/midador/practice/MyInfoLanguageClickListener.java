package com.midador.practice;

import android.view.View;

import com.midador.adapter.LanguageCheckAdapter;

class MyInfoLanguageClickListener implements View.OnClickListener {
    final BTMyInfoActivity activity;
    final int position;
    final LanguageCheckAdapter adapter;

    MyInfoLanguageClickListener(final BTMyInfoActivity activity, final int position, final LanguageCheckAdapter adapter){
        this.activity = activity;
        this.position = position;
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        activity.dialog.dismiss();
        // position holds a string resource id, not an index: only R.string.native_language updates
        // native languages, every other value updates target languages.
        if(position == R.string.native_language) {
            activity.nativeLangs = adapter.getCheckedLabels();
            activity.showLanguages(R.id.tv_native_lang, activity.nativeLangs);
        }
        else {
            activity.targetLangs = adapter.getCheckedLabels();
            activity.showLanguages(R.id.tv_target_lang, activity.targetLangs);
        }
    }
}
