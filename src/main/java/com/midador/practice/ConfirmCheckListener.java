/*
 * Click handler that closes BTChatActivity's dialog and, if the given checkbox is ticked, calls
 * disableDgn on the session.
 */
package com.midador.practice;

import android.view.View;
import android.widget.CheckBox;

class ConfirmCheckListener implements View.OnClickListener {

	final BTChatActivity activity;
	final CheckBox checkBox;

	ConfirmCheckListener(BTChatActivity activity, CheckBox checkBox) {
		this.activity = activity;
		this.checkBox = checkBox;
	}

	@Override
	public void onClick(View view) {
		activity.dialog.dismiss();

		if (checkBox.isChecked()) {
			activity.session.disableDgn();
		}
	}

}
