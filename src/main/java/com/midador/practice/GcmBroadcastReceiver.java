/*
 * Forwards each GCM broadcast to GcmService by re-targeting the same intent under a wake lock,
 * which GcmService releases via completeWakefulIntent, and reports RESULT_OK.
 */
package com.midador.practice;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        startWakefulService(context, intent.setComponent(
                new ComponentName(context.getPackageName(), GcmService.class.getName())));
        setResultCode(Activity.RESULT_OK);
    }
}
