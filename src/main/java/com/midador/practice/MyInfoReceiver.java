/*
 * Routes BTMyInfoActivity's service replies: the unregister result goes to handleUnregisterResult
 * and the my-info result to handleMyInfoResult, each with the whole intent; missing, empty or
 * other actions are dropped.
 */
package com.midador.practice;

import android.content.Context;
import android.content.Intent;

import com.midador.common.EventReceiver;

class MyInfoReceiver extends EventReceiver {
    final BTMyInfoActivity activity;

    MyInfoReceiver(final BTMyInfoActivity activity){
        this.activity = activity;
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if(action == null || action.length() == 0) return;
        if(action.equals("com.midador.practice.intent.action.CMDREQUNREG")) {
            activity.handleUnregisterResult(intent);
        }
        else if(action.equals("com.midador.practice.intent.action.CMDREQMYINFO")) {
            activity.handleMyInfoResult(intent);
        }
    }

}
