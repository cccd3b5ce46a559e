/*
 * Click handler that only dismisses the dialog currently stored on the BTAuthActivity it was built
 * with.
 */
package com.midador.practice;

import android.view.View;

class AuthDismissClickListener implements View.OnClickListener {
    final BTAuthActivity activity;

    AuthDismissClickListener(final BTAuthActivity activity){
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.dialog.dismiss();
    }
}
