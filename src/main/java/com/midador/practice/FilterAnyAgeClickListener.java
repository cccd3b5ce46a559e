/*
 * Any-age button for BTFilterActivity: closes the activity's dialog, sets the birth year to the
 * wildcard and has updateAgeView redraw the age label.
 */
package com.midador.practice;

import android.view.View;

class FilterAnyAgeClickListener implements View.OnClickListener {
    final BTFilterActivity activity;

    FilterAnyAgeClickListener(final BTFilterActivity activity){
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
