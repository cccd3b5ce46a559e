/*
 * Click handler that closes the dialog MainActivity currently stores, leaving all other state
 * untouched.
 */
package com.midador.practice;

import android.view.View;

class MainDismissClickListener implements View.OnClickListener {
    final MainActivity activity;

    MainDismissClickListener(final MainActivity activity){
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.dialog.dismiss();
    }
}
