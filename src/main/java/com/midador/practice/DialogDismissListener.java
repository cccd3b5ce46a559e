/*
 * Cancel-button handler for any BaseActivity that just dismisses its current dialog.
 */
package com.midador.practice;

import android.view.View;

class DialogDismissListener implements View.OnClickListener {

	final BaseActivity activity;

	DialogDismissListener(BaseActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		activity.dialog.dismiss();
	}

}
