package com.midador.practice;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * Selects the custom option and shows the details layout. Tag -2 marks a report that needs typed
 * details.
 */
class RadioCustomClickListener implements View.OnClickListener {

	final BTChatActivity activity;
	final ImageView noRadio;
	final ImageView yesRadio;
	final LinearLayout extraLayout;

	RadioCustomClickListener(BTChatActivity activity, ImageView noRadio, ImageView yesRadio, LinearLayout extraLayout) {
		this.activity = activity;
		this.noRadio = noRadio;
		this.yesRadio = yesRadio;
		this.extraLayout = extraLayout;
	}

	@Override
	public void onClick(View v) {
		noRadio.setImageResource(R.drawable.ic_radio_off);
		yesRadio.setImageResource(R.drawable.ic_radio_on);
		extraLayout.setVisibility(View.VISIBLE);
		extraLayout.setTag(Integer.valueOf(-2));
	}

}
