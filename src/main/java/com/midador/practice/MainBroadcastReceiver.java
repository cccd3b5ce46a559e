/*
 * Routes broadcast intents to the MainActivity it was built with. Every non-empty action first
 * refreshes the service notice; the action then selects search results, a member list refresh, a
 * logout result or a new-message badge update, and any other action stops after the notice.
 */
package com.midador.practice;

import android.content.Context;
import android.content.Intent;

import com.midador.common.EventReceiver;

class MainBroadcastReceiver extends EventReceiver {
    final MainActivity activity;

    MainBroadcastReceiver(final MainActivity activity){
        this.activity = activity;
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if(action == null || action.length() == 0) return;
        activity.updateServiceNotice();
        if(action.equals("com.midador.practice.intent.action.CMDREQMAINLIST")) {
            activity.handleSearchResult(intent);
        }
        else if(action.equals("com.midador.practice.intent.action.BRESETMAINADAPTER") || action.equals("com.midador.practice.intent.action.BRESETMAINLIST")) {
            activity.refreshMemberList();
        }
        else if(action.equals("com.midador.practice.intent.action.CMDREQLOGOUT")) {
            activity.handleLogoutResult(intent);
        }
        else if(action.equals("com.midador.practice.intent.action.BNEWMSGARRIVED")) {
            activity.updateNewBadge();
        }
    }

}
