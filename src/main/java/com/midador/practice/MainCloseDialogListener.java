/*
 * Click handler that dismisses MainActivity's current dialog and does nothing further with the
 * click.
 */
package com.midador.practice;

import android.view.View;

class MainCloseDialogListener implements View.OnClickListener {
    final MainActivity activity;

    MainCloseDialogListener(final MainActivity activity){
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.dialog.dismiss();
    }
}
