package com.midador.practice;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * Selects the "no" radio and hides the details layout. The layout's tag records the choice: -1
 * here, -2 for the custom option.
 */
class RadioNoneClickListener implements View.OnClickListener {

	final BTChatActivity activity;
	final ImageView noRadio;
	final ImageView yesRadio;
	final LinearLayout extraLayout;

	RadioNoneClickListener(BTChatActivity activity, ImageView noRadio, ImageView yesRadio, LinearLayout extraLayout) {
		this.activity = activity;
		this.noRadio = noRadio;
		this.yesRadio = yesRadio;
		this.extraLayout = extraLayout;
	}

	@Override
	public void onClick(View view) {
		noRadio.setImageResource(R.drawable.ic_radio_on);
		yesRadio.setImageResource(R.drawable.ic_radio_off);
		extraLayout.setVisibility(View.GONE);
		extraLayout.setTag(Integer.valueOf(-1));
	}
}
