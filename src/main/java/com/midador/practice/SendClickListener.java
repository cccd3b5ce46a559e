/*
 * Click handler for a rating dialog whose layout tag holds an Integer flag. Flag -2 requires typed
 * details and hands them to a ChatTask with code 30. Any other flag dismisses the dialog and sends
 * the rating directly with no text.
 */
package com.midador.practice;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

class SendClickListener implements View.OnClickListener {

	final BTChatActivity activity;
	final LinearLayout layout;
	final EditText input;

	SendClickListener(BTChatActivity activity, LinearLayout layout, EditText input) {
		this.activity = activity;
		this.layout = layout;
		this.input = input;
	}

	@Override
	public void onClick(View view) {
		// The tag must be set to an Integer before the click, or this unboxing cast fails.
		int flag = (Integer) layout.getTag();
		String text = null;

		// -2 means a custom report with details typed by the user
		if (flag == -2) {
			text = input.getText().toString().trim();

			// Whitespace-only input counts as empty; the dialog stays open so the user can type.
			if (text.length() == 0) {
				Toast.makeText(activity.getApplicationContext(), R.string.input_details, Toast.LENGTH_LONG).show();
				return;
			}
		}

		activity.dialog.dismiss();

		if (flag == -2) {
			new ChatTask(activity, 30, text).execute(new String[0]);
		} else {
			// For flags other than -2, text is still null here.
			activity.sendRateRequest(flag, text, null);
		}
	}
}
