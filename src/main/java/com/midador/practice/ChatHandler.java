/*
 * Runs chat work on the thread that owns this Handler, dispatching on msg.what to BTChatActivity
 * methods. It holds the activity only weakly, so a pending message does not keep a destroyed
 * activity alive; once the activity is collected, messages are dropped.
 */
package com.midador.practice;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

class ChatHandler extends Handler {

	private final WeakReference activityRef;

	public ChatHandler(Activity activity) {
		this.activityRef = new WeakReference(activity);
	}

	@Override
	public void handleMessage(Message msg) {

		if (activityRef == null) {
			return;
		}

		// The cast requires that the handler was built with a BTChatActivity.
		BTChatActivity activity = (BTChatActivity) activityRef.get();

		if (activity == null) {
			return;
		}

		switch (msg.what) {
			case 29:
				ChatResult result = (ChatResult) msg.obj;
				activity.sendEmail(result.chatText);
				break;
			case 30:
				result = (ChatResult) msg.obj;
				// Code 30 is the same one SendClickListener passes to ChatTask; here it always
				// reports with flag -2.
				activity.sendRateRequest(-2, result.description, result.chatText);
				break;
			case 28:
				activity.refreshAds();
				break;
			case 31:
				// Uses the current time as the cutoff for the expiry, then refreshes the adapter
				// so the list shows the change.
				long expiryTime = System.currentTimeMillis();
				String rui = (String) msg.obj;
				activity.database.expireOldEntries(rui, expiryTime);
				activity.chatAdapter.refresh();
				break;
			default:
				break;
		}
	}
}
