/*
 * Ad callback for MainActivity that never acts directly: a fallback only queues a delayed message,
 * leaving the reaction to messageHandler.
 */
package com.midador.practice;

import com.midador.common.AdCallback;

class MainAdFallbackCallback implements AdCallback {
    final MainActivity activity;

    MainAdFallbackCallback(final MainActivity activity){
        this.activity = activity;
    }

    /**
     * Posts message 28 to the activity's handler ten seconds later.
     */
    @Override
    public void onFallback() {
        activity.messageHandler.sendEmptyMessageDelayed(28, 10000L);
    }
}
