/*
 * OK button of the sound dialog: reads the two checkboxes it was given, folds them into one
 * alert-sound option and saves it in the session.
 */
package com.midador.practice;

import android.view.View;
import android.widget.CheckBox;

class MainSoundOkClickListener implements View.OnClickListener {
    final MainActivity activity;
    /**
     * Read at click time, so the saved option follows their state when OK is pressed, not when the
     * dialog opened.
     */
    final CheckBox soundBox;
    final CheckBox vibrationBox;

    MainSoundOkClickListener(final MainActivity activity, final CheckBox soundBox, final CheckBox vibrationBox){
        this.activity = activity;
        this.soundBox = soundBox;
        this.vibrationBox = vibrationBox;
    }

    @Override
    public void onClick(View v) {
        activity.dialog.dismiss();
        // Base value 4; the sound box makes it 5, the vibration box adds bit 2: none 4, sound 5,
        // vibration 6, both 7.
        int option = 4;
        if(this.soundBox.isChecked()) {
            option = 5;
        }
        if(this.vibrationBox.isChecked()) {
            option = option | 2;
        }
        activity.session.setAlertSound(option);
    }
}
