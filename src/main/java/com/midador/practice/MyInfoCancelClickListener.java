/*
 * Click handler that only dismisses the dialog currently stored on the BTMyInfoActivity it was
 * built with.
 */
package com.midador.practice;

import android.view.View;

class MyInfoCancelClickListener implements View.OnClickListener {
    final BTMyInfoActivity activity;

    MyInfoCancelClickListener(final BTMyInfoActivity activity){
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.dialog.dismiss();
    }
}
