/*
 * Closes MainActivity's current dialog and then finishes the activity itself, so the click leaves
 * this screen.
 */
package com.midador.practice;

import android.view.View;

class MainExitClickListener implements View.OnClickListener {
    final MainActivity activity;

    MainExitClickListener(final MainActivity activity){
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.dialog.dismiss();
        activity.finish();
    }
}
