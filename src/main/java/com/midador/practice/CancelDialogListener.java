/*
 * Cancel-button handler for BTChatActivity that only dismisses the activity's current dialog.
 */
package com.midador.practice;

import android.view.View;

class CancelDialogListener implements View.OnClickListener {

	final BTChatActivity activity;

	CancelDialogListener(BTChatActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.dialog.dismiss();
	}
}
