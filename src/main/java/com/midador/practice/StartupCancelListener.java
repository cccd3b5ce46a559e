/*
 * Cancel listener for a BTStartup dialog; cancelling by back press or outside touch, where the
 * dialog allows it, closes the whole startup screen.
 */
package com.midador.practice;

import android.content.DialogInterface;

class StartupCancelListener implements DialogInterface.OnCancelListener {
    final BTStartup startup;

    StartupCancelListener(final BTStartup startup){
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
