/*
 * Label source for BTFilterActivity's country radio list; it holds only the activity, and every
 * label comes from CountryUtils with that activity's application context.
 */
package com.midador.practice;

import com.midador.adapter.RadioLabelProvider;
import com.midador.locale.CountryUtils;

class FilterCountryLabelProvider implements RadioLabelProvider {
	
	final BTFilterActivity filterActivity;
	
	FilterCountryLabelProvider(BTFilterActivity activity) {
		filterActivity = activity;
	}
	
	/**
	 * The index is ignored. The label is the country name for the code, looked up in the app
	 * context.
	 */
	@Override
	public String formatRadioLabel(String country, int index) {
		return CountryUtils.getCountryName(filterActivity.getApplicationContext(), country);
	}
	
}
