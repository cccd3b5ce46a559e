package com.midador.practice;

import android.view.View;

class MainRetryClickListener implements View.OnClickListener {
    final MainActivity activity;

    MainRetryClickListener(final MainActivity activity){
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Requests the list again without dismissing any dialog.
        activity.requestList();
    }
}
