package com.midador.practice;

class RequestAction implements ConfirmAction {

	final BTChatActivity activity;

	RequestAction(BTChatActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onConfirm() {
		// Starts a ChatTask with code 29 and no input text.
		new ChatTask(activity, 29).execute(new String[0]);
	}
}
