/*
 * Click handler that only dismisses the dialog currently stored on MainActivity, with no other
 * effect.
 */
package com.midador.practice;

import android.view.View;

class MainCancelClickListener implements View.OnClickListener {
    final MainActivity activity;

    MainCancelClickListener(final MainActivity activity){
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.dialog.dismiss();
    }
}
