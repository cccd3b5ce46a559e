/*
 * Sex picker row handler for BTFilterActivity: maps the tapped row to the wildcard or a sex code
 * string, stores it in sex and redraws through updateSexView, doing nothing beyond the dismiss
 * when the row was already selected.
 */
package com.midador.practice;

import android.view.View;
import android.widget.AdapterView;

class FilterSexClickListener implements AdapterView.OnItemClickListener {
    final BTFilterActivity activity;
    /**
     * Row that was selected when the dialog opened.
     */
    final int position;

    FilterSexClickListener(final BTFilterActivity activity, final int position){
        this.activity = activity;
        this.position = position;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int which, long id) {
        activity.dialog.dismiss();
        if(position != which) {
            // Index 0 means any ("*"); later rows shift down by one, so row 1 gives "0" and row 2
            // gives "1".
            if(which == 0) {
                activity.sex = "*";
            }
            else {
                activity.sex = String.valueOf(which - 1);
            }
            activity.updateSexView(activity.sex);
        }
    }
}
