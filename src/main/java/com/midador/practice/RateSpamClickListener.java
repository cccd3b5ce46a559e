/*
 * Spam option of the rate dialog, the mirror of RateBlockClickListener: spam radio on, block radio
 * off, details input shown and -2 stored in the layout's tag.
 */
package com.midador.practice;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * Selects the spam option and shows the details layout. Tag -2 marks a report that needs typed
 * details.
 */
class RateSpamClickListener implements View.OnClickListener {

	final BTChatActivity activity;
	final ImageView blockRadio;
	final ImageView spamRadio;
	final LinearLayout spamInputLayout;

	RateSpamClickListener(BTChatActivity activity, ImageView blockRadio, ImageView spamRadio, LinearLayout spamInputLayout) {
		this.activity = activity;
		this.blockRadio = blockRadio;
		this.spamRadio = spamRadio;
		this.spamInputLayout = spamInputLayout;
	}

	@Override
	public void onClick(View v) {
		blockRadio.setImageResource(R.drawable.ic_radio_off);
		spamRadio.setImageResource(R.drawable.ic_radio_on);
		// VISIBLE gives back the space that GONE took away when block was picked.
		spamInputLayout.setVisibility(View.VISIBLE);
		spamInputLayout.setTag(Integer.valueOf(-2));
	}

}
