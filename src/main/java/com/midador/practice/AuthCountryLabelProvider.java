/*
 * Supplies country names for BTAuthActivity's country radio list, resolving each code through
 * CountryUtils with the activity's application context every time a label is requested.
 */
package com.midador.practice;

import com.midador.adapter.RadioLabelProvider;
import com.midador.locale.CountryUtils;

class AuthCountryLabelProvider implements RadioLabelProvider {
    final BTAuthActivity activity;

    AuthCountryLabelProvider(final BTAuthActivity activity){
        this.activity = activity;
    }

    /**
     * Country label depends on the code alone; the position argument is ignored.
     */
    @Override
    public String formatRadioLabel(String code, int position) {
        return CountryUtils.getCountryName(activity.getApplicationContext(), code);
    }
}
