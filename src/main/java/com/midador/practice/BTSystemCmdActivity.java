/*
 * Shows a system status screen chosen by the "sys_status" int extra. It can be a renewal notice, a
 * text supplied by the caller, a maintenance end time, or an unsupported-version message with an
 * update button that opens the store listing.
 */
package com.midador.practice;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.TextView;

public class BTSystemCmdActivity extends BaseActivity {
	
	/**
	 * Shows the message for the "sys_status" code. A missing extra counts as -301, and codes not
	 * listed, or -301 without "sys_arg", leave tv_msg as the layout set it.
	 */
	private void showSystemStatus() {
		Intent callerIntent = getIntent();
		int systemStatus = callerIntent.getIntExtra("sys_status", -301);
		
		TextView tvMsg = (TextView)findViewById(R.id.tv_msg);
		switch(systemStatus) {
		case -500:
			tvMsg.setText(R.string.renewal_notice);
			break;
		case -302:
			tvMsg.setText(callerIntent.getStringExtra("sys_arg"));
			break;
		case -301: // SERVICE_MAINTENANCE
			if (callerIntent.getStringExtra("sys_arg") == null)
				break;
			// sys_arg carries the end time as a decimal string of epoch milliseconds, formatted
			// with the etc_format pattern; a non-numeric value makes Long.valueOf throw
			// NumberFormatException.
			long maintenanceEnds = Long.valueOf(callerIntent.getStringExtra("sys_arg"));
			tvMsg.setText(getString(R.string.server_maintenance, 
					DateFormat.format(getString(R.string.etc_format), maintenanceEnds)));
			break;
		case -300: // CMD_NOT_SUPPORT_VERSION
			// clear auth status
			session.setAuthFlag(2, false);
			tvMsg.setText(R.string.not_support_version);
			findViewById(R.id.bt_update).setVisibility(View.VISIBLE);
			break;
		}
	}
	
	public void onClicks(View view) {
		switch (view.getId()) {
		case R.id.bt_update:
			Uri uriUpdate = Uri.parse(getString(R.string.googleplay_market_url));
			startActivity(new Intent(Intent.ACTION_VIEW, uriUpdate));
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_syscmd);
		
		showSystemStatus();
	}

}
