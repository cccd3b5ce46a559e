/*
 * Closes MainActivity's dialog and, if the given check box is checked at click time, calls
 * disableDrn on the session; if it is unchecked, nothing more happens.
 */
package com.midador.practice;

import android.view.View;
import android.widget.CheckBox;

class MainCheckClickListener implements View.OnClickListener {
    final MainActivity activity;
    final CheckBox checkBox;

    MainCheckClickListener(final MainActivity activity, final CheckBox checkBox){
        this.activity = activity;
        this.checkBox = checkBox;
    }

    @Override
    public void onClick(View v) {
        activity.dialog.dismiss();
        if(this.checkBox.isChecked()) {
            activity.session.disableDrn();
        }
    }
}
