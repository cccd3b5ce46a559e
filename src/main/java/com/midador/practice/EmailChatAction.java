/*
 * Confirm-dialog callback for BTChatActivity; each confirmation starts a fresh ChatTask for that
 * activity.
 */
package com.midador.practice;

class EmailChatAction implements ConfirmAction {

	final BTChatActivity activity;

	EmailChatAction(BTChatActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onConfirm() {
		// Starts a ChatTask with code 29 and no input text.
		new ChatTask(activity, 29).execute(new String[0]);
	}
}
