/*
 * Broadcast receiver that routes three chat actions to BTChatActivity: the send result, the rate
 * result, and the arrival of a new message. Intents with no action or an empty action are ignored,
 * and so is any other action.
 */
package com.midador.practice;

import android.content.Context;
import android.content.Intent;

import com.midador.common.EventReceiver;

class ChatReceiver extends EventReceiver {

	final BTChatActivity activity;

	ChatReceiver(BTChatActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		if (action == null || action.length() == 0) {
			return;
		}

		if (action.equals("com.midador.practice.intent.action.CMDREQSENDMSG")) {
			activity.handleSendResult(intent);
		} else if (action.equals("com.midador.practice.intent.action.CMDREQRATE")) {
			activity.handleRateResult(intent);
		} else if (action.equals("com.midador.practice.intent.action.BNEWMSGARRIVED")) {
			// A new message is marked unread first and then bumps the session's retry counter.
			activity.markUnread(intent);
			activity.session.incrementRetryCount();
		}
	}

}
