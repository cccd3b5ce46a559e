/*
 * Confirm callback for unblocking in BTChatActivity; agreeing sends a rate request through
 * sendRateRequest.
 */
package com.midador.practice;

class UnblockAction implements ConfirmAction {

	final BTChatActivity activity;

	UnblockAction(BTChatActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onConfirm() {
		// Sends flag 0 with no text and no details.
		activity.sendRateRequest(0, null, null);
	}
}
