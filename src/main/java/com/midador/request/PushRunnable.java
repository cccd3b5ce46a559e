/*
 * Runs a push request off the calling thread: runRequest first, then, if a push key is stored, a
 * new Sender and sendPushMessage, otherwise code -201; broadcastResult always follows.
 */
package com.midador.request;

import com.midador.common.AppUtils;
import com.google.android.gcm.server.Sender;

class PushRunnable implements Runnable {

	final PushRequest owner;

	PushRunnable(PushRequest owner) {
		this.owner = owner;
	}

	@Override
	public void run() {

		if (owner.runRequest()) {

			if (AppUtils.isNullOrEmpty(owner.settings.getPushKey())) {
				owner.resultCode = -201;				
			} else {
				owner.sender = new Sender(owner.settings.getPushKey());
				owner.sendPushMessage();
			}
		}
		owner.broadcastResult();
	}
}
