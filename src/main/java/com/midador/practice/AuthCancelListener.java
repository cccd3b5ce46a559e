package com.midador.practice;

import android.content.DialogInterface;

class AuthCancelListener implements DialogInterface.OnCancelListener {
    final BTStartup startup;

    AuthCancelListener(final BTStartup startup){
        this.startup = startup;
    }

    /**
     * Cancelling the dialog, not a plain dismiss, finishes the startup activity.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        startup.finish();
    }
}
