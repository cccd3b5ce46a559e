/*
 * Logout button handler for a MainActivity dialog; all logout work happens in startLogout, and
 * this class only orders the dismiss before it.
 */
package com.midador.practice;

import android.view.View;

class MainLogoutClickListener implements View.OnClickListener {
    final MainActivity activity;

    MainLogoutClickListener(final MainActivity activity){
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The dialog closes first, then logout begins; no further confirmation.
        activity.dialog.dismiss();
        activity.startLogout();
    }
}
