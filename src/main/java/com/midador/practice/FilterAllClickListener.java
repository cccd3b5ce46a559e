package com.midador.practice;

import android.view.View;

class FilterAllClickListener implements View.OnClickListener {
    final BTFilterActivity activity;

    FilterAllClickListener(final BTFilterActivity activity){
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.dialog.dismiss();
        // Always resets to "*", whatever the current birth year is.
        activity.birthYear = "*";
        activity.updateAgeView(activity.birthYear);
    }
}
