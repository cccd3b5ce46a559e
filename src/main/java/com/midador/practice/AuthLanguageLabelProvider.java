/*
 * Gives the registration language dialog its row labels by resolving each code through
 * LanguageUtils with the activity's application context.
 */
package com.midador.practice;

import com.midador.adapter.LanguageLabelProvider;
import com.midador.locale.LanguageUtils;

class AuthLanguageLabelProvider implements LanguageLabelProvider {
	final BTAuthActivity activity;

	AuthLanguageLabelProvider(final BTAuthActivity activity){
		this.activity = activity;
	}

	/**
	 * Language label depends on the code alone; position is ignored.
	 */
	@Override
	public String formatLabel(String code, int position) {
		return LanguageUtils.getLanguageName(activity.getApplicationContext(), code);
	}
}
