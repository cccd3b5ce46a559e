/*
 * Sound settings entry in a MainActivity dialog: replaces the open dialog with the one built by
 * showSoundDialog.
 */
package com.midador.practice;

import android.view.View;

class MainSoundClickListener implements View.OnClickListener {
    final MainActivity activity;

    MainSoundClickListener(final MainActivity activity){
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Runs before the sound dialog is shown, so only the current dialog closes.
        activity.dialog.dismiss();
        activity.showSoundDialog();
    }
}
