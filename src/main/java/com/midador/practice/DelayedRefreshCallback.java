/*
 * Ad fallback callback that asks the chat handler to run message 28 after 10 000 ms (10 × 1000).
 */
package com.midador.practice;

import com.midador.common.AdCallback;

class DelayedRefreshCallback implements AdCallback {

	final BTChatActivity activity;

	DelayedRefreshCallback(BTChatActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onFallback() {
		// message 28 refreshes the ads
		activity.handler.sendEmptyMessageDelayed(28, 10 * 1000L);
	}

}
