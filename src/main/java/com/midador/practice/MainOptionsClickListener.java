package com.midador.practice;

import android.view.View;
import android.widget.CheckBox;

class MainOptionsClickListener implements View.OnClickListener {
    final MainActivity activity;
    final CheckBox firstBox;
    final CheckBox secondBox;

    MainOptionsClickListener(final MainActivity activity, final CheckBox firstBox, final CheckBox secondBox){
        this.activity = activity;
        this.firstBox = firstBox;
        this.secondBox = secondBox;
    }

    @Override
    public void onClick(View v) {
        activity.dialog.dismiss();
        // Base value 4; first box makes it 5, second adds bit 2: none 4, first 5, second 6, both
        // 7.
        int option = 4;
        if(this.firstBox.isChecked()) {
            option = 5;
        }
        if(this.secondBox.isChecked()) {
            option = option | 2;
        }
        activity.session.setAlertSound(option);
    }
}
