/*
 * Confirm callback that starts a SaveChatTask with an empty String array.
 */
package com.midador.practice;

class SaveChatAction implements ConfirmAction {

	final BTChatActivity activity;

	SaveChatAction(BTChatActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onConfirm() {
		new SaveChatTask(activity).execute(new String[0]);
	}
}
