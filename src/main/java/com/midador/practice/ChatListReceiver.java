/*
 * Broadcast receiver for BTChatListActivity: an adapter reset or a newly arrived message both make
 * the activity rebuild its list through refreshList, while a missing, empty or other action is
 * ignored.
 */
package com.midador.practice;

import android.content.Context;
import android.content.Intent;

import com.midador.common.EventReceiver;

class ChatListReceiver extends EventReceiver {
    final BTChatListActivity activity;

    ChatListReceiver(final BTChatListActivity activity){
        this.activity = activity;
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if(action == null || action.length() == 0) return;
        if(action.equals("com.midador.practice.intent.action.BRESETMAINADAPTER") || action.equals("com.midador.practice.intent.action.BNEWMSGARRIVED")) {
            activity.refreshList();
        }
    }

}
