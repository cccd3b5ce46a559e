/*
 * Handles a pick in the filter's country list. It closes the dialog and, when a row other than
 * position is chosen, saves that item as countryCode and passes it to updateCountry.
 */
package com.midador.practice;

import android.view.View;
import android.widget.AdapterView;

import com.midador.adapter.RadioAdapter;

class FilterCountryClickListener implements AdapterView.OnItemClickListener {
    final BTFilterActivity activity;
    final int position;
    final RadioAdapter adapter;

    FilterCountryClickListener(final BTFilterActivity activity, final int position, final RadioAdapter adapter){
        this.activity = activity;
        this.position = position;
        this.adapter = adapter;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int which, long id) {
        activity.dialog.dismiss();
        if(position != which) {
            // The adapter item is cast to String, so the adapter must hold country code strings.
            activity.countryCode = (String)adapter.getItem(which);
            activity.updateCountry(activity.countryCode);
        }
    }
}
