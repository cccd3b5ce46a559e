/*
 * Any-country button for BTFilterActivity: closes the open dialog, stores the wildcard in
 * countryCode and lets updateCountry redraw the label; the previous code is discarded.
 */
package com.midador.practice;

import android.view.View;

class FilterAnyCountryClickListener implements View.OnClickListener {
	
	final BTFilterActivity filterActivity;
	
	FilterAnyCountryClickListener(BTFilterActivity activity) {
		filterActivity = activity;
	}
	
    @Override
    public void onClick(View v) {
        filterActivity.dialog.dismiss();
        // "*" means any country. MainActivity's putFilterExtras leaves it out of service requests.
        filterActivity.countryCode = "*";
        filterActivity.updateCountry(filterActivity.countryCode);
    }
    
}
