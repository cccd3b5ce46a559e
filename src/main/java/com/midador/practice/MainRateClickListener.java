/*
 * Rate button handler: closes MainActivity's dialog, opens the market and records -2 as the rr
 * timestamp, the same value MainRateAppClickListener writes.
 */
package com.midador.practice;

import android.view.View;

class MainRateClickListener implements View.OnClickListener {
    final MainActivity activity;

    MainRateClickListener(final MainActivity activity){
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.dialog.dismiss();
        activity.openMarket();
        // Set to -2 after opening the market, whatever happens there.
        activity.session.setRrTimestamp(-2L);
    }
}
