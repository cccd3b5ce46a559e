/*
 * Click handler that closes whichever dialog BTMyInfoActivity currently holds, with no other
 * effect.
 */
package com.midador.practice;

import android.view.View;

class MyInfoDismissClickListener implements View.OnClickListener {
    final BTMyInfoActivity activity;

    MyInfoDismissClickListener(final BTMyInfoActivity activity){
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.dialog.dismiss();
    }
}
