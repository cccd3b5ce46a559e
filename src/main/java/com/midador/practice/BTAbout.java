/*
 * About screen: inflates its layout and fills the version text view from AppUtils.getVersionName;
 * it keeps no state of its own.
 */
package com.midador.practice;

import android.os.Bundle;
import android.widget.TextView;

import com.midador.common.AppUtils;

/**
 * Shows the app name and its version name.
 */
public class BTAbout extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		((TextView) findViewById(R.id.tv_version)).setText(AppUtils.getVersionName(getApplicationContext()));
	}

}
