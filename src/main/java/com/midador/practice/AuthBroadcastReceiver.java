/*
 * Routes broadcast intents to the BTAuthActivity it was built with, choosing a handler from the
 * intent's action string and ignoring any action it does not know.
 */
package com.midador.practice;

import android.content.Context;
import android.content.Intent;

import com.midador.common.EventReceiver;

class AuthBroadcastReceiver extends EventReceiver {
    final BTAuthActivity activity;

    AuthBroadcastReceiver(final BTAuthActivity activity){
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // A missing or empty action returns before any comparison, so equals is never called on a
        // null action.
        if (action == null || action.length() == 0) return;
        if (action.equals("com.midador.practice.intent.action.CMDREQREG")) {
            // The REG and LOGIN actions share handleAuthResult, told apart only by 100 and 101.
            activity.handleAuthResult(100, intent);
        } else if (action.equals("com.midador.practice.intent.action.CMDREQLOGIN")) {
            activity.handleAuthResult(101, intent);
        } else if (action.equals("com.midador.practice.intent.action.CMDREQRATELIST")) {
            // The rate-list action goes to its own handler and passes no code number.
            activity.handleRateList(intent);
        }
    }

}
