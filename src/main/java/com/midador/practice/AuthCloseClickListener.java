/*
 * Click handler that dismisses whichever dialog the given BTAuthActivity currently holds in its
 * dialog field.
 */
package com.midador.practice;

import android.view.View;

class AuthCloseClickListener implements View.OnClickListener {
    final BTAuthActivity activity;

    AuthCloseClickListener(final BTAuthActivity activity){
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.dialog.dismiss();
    }
}
