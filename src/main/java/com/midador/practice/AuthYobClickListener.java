/*
 * Handles a pick from a year-of-birth list: years[which] is shown in tv_yob and saved to the
 * profile, then the dialog closes.
 */
package com.midador.practice;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

class AuthYobClickListener implements AdapterView.OnItemClickListener {
    final BTAuthActivity activity;
    final String[] years;

    AuthYobClickListener(final BTAuthActivity activity, final String[] years){
        this.activity = activity;
        this.years = years;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int which, long id) {
        ((TextView)activity.findViewById(R.id.tv_yob)).setText(years[which]);
        activity.profile.yearOfBirth = years[which];
        activity.dialog.dismiss();
    }
}
