/*
 * Handles a pick in a country list dialog. It closes the activity's dialog, then saves the picked
 * adapter item as the profile's country and shows that country's display name in tv_country.
 */
package com.midador.practice;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.midador.adapter.RadioAdapter;
import com.midador.locale.CountryUtils;

class AuthCountryClickListener implements AdapterView.OnItemClickListener {
    final BTAuthActivity activity;
    final int position;
    final RadioAdapter adapter;

    AuthCountryClickListener(final BTAuthActivity activity, final int position, final RadioAdapter adapter){
        this.activity = activity;
        this.position = position;
        this.adapter = adapter;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int which, long id) {
        activity.dialog.dismiss();
        // position is the row that was checked when the list opened, so picking that same row
        // changes nothing and only a different row is saved.
        if(position != which) {
            activity.profile.country = (String)adapter.getItem(which);
            ((TextView)activity.findViewById(R.id.tv_country)).setText(CountryUtils.getCountryName(activity.getApplicationContext(), activity.profile.country));
        }
    }
}
