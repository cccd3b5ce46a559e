/*
 * Block option of BTChatActivity's rate dialog: turns the block radio image on and the spam one
 * off, collapses the details input and stores -1 in that layout's tag.
 */
package com.midador.practice;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * Selects the block radio and hides the details layout. The layout's tag records the choice: -1
 * here, -2 for the spam option.
 */
class RateBlockClickListener implements View.OnClickListener {

	final BTChatActivity activity;
	final ImageView blockRadio;
	final ImageView spamRadio;
	final LinearLayout spamInputLayout;

	RateBlockClickListener(BTChatActivity activity, ImageView blockRadio, ImageView spamRadio, LinearLayout spamInputLayout) {
		this.activity = activity;
		this.blockRadio = blockRadio;
		this.spamRadio = spamRadio;
		this.spamInputLayout = spamInputLayout;
	}

	@Override
	public void onClick(View view) {
		blockRadio.setImageResource(R.drawable.ic_radio_on);
		spamRadio.setImageResource(R.drawable.ic_radio_off);
		// GONE rather than INVISIBLE, so the hidden details take no space in the dialog.
		spamInputLayout.setVisibility(View.GONE);
		spamInputLayout.setTag(Integer.valueOf(-1));
	}
}
