/*
 * Broadcast receiver whose onReceive does nothing, so every delivered intent is ignored.
 */
package com.midador.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class EventReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
