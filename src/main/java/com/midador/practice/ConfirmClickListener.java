/*
 * Confirm-button handler: it dismisses the current dialog before running the callback. If the
 * callback opens a new dialog, activity.dialog then points to that new one, so dismissing
 * afterwards would close it.
 */
package com.midador.practice;

import android.view.View;

class ConfirmClickListener implements View.OnClickListener {

	final BaseActivity activity;
	final ConfirmAction callback;

	ConfirmClickListener(BaseActivity activity, ConfirmAction callback) {
		this.activity = activity;
		this.callback = callback;
	}

	@Override
	public void onClick(View view) {
		activity.dialog.dismiss();

		if (callback != null) {
			callback.onConfirm();
		}
	}

}
