/*
 * Turns a pick in an age list into a birth year on BTFilterActivity and refreshes its age view;
 * picking the current row again is ignored.
 */
package com.midador.practice;

import android.view.View;
import android.widget.AdapterView;

class FilterAgeClickListener implements AdapterView.OnItemClickListener {
    final BTFilterActivity activity;
    final int position;

    FilterAgeClickListener(final BTFilterActivity activity, final int position){
        this.activity = activity;
        this.position = position;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int which, long id) {
        activity.dialog.dismiss();
        if(position != which) {
            // The row index plus 14 is the age, so with currentYear Y, row 6 gives age 20 and
            // birth year Y minus 20.
            activity.birthYear = String.valueOf(activity.currentYear - (which + 14));
            activity.updateAgeView(activity.birthYear);
        }
    }
}
