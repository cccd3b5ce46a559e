/*
 * Calls MainActivity.openMarket and then writes -2 through session.setRrTimestamp, in that order,
 * on every click; repeated clicks repeat both.
 */
package com.midador.practice;

import android.view.View;

class MainRateAppClickListener implements View.OnClickListener {
    final MainActivity activity;

    MainRateAppClickListener(final MainActivity activity){
        this.activity = activity;
    }

    /**
     * Same as the reset action, but the dialog is left open.
     */
    @Override
    public void onClick(View v) {
        activity.openMarket();
        activity.session.setRrTimestamp(-2L);
    }
}
