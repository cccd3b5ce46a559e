/*
 * Acts as a launch gate that opens MainActivity only when Google Play services are available. The
 * check runs in onResume, so it repeats each time the screen returns, for instance after the user
 * acts on the error dialog. A non-recoverable status shows a toast and finishes the screen.
 */
package com.midador.practice;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.widget.Toast;

import com.midador.common.AppUtils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

public class BTStartup extends Activity {

	private boolean checkPlayServices() {
		final int statusCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		if (statusCode != ConnectionResult.SUCCESS) {
			// Recoverable statuses get the library's error dialog, with StartupCancelListener as
			// its cancel listener; false is returned either way.
			if (GooglePlayServicesUtil.isUserRecoverableError(statusCode)) {
				GooglePlayServicesUtil.getErrorDialog(statusCode, this, 13, new StartupCancelListener(this)).show();
			} else {
				Toast.makeText(getApplicationContext(), "No Google Play Service.", Toast.LENGTH_LONG).show();
				finish();
			}
			return false;
		}
		return true;
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if (AppUtils.isEmulator()) {
			Toast.makeText(getApplicationContext(), "emulator!", Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (checkPlayServices()) {
			final Intent intent = new Intent(getApplicationContext(), MainActivity.class);
			// Reorder-to-front and clear-top reuse an existing MainActivity and drop any
			// activities above it, and then this screen finishes.
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		}
	}
}
