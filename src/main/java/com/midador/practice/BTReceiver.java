/*
 * Wakes on a broadcast, holds a partial wake lock, and forwards the same intent, extras included,
 * to BTService for command dispatch.
 */
package com.midador.practice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.midador.common.WakeLockManager;

import java.util.Timer;
import java.util.TimerTask;

public class BTReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		WakeLockManager.acquirePartialWakeLock(context);
		final TimerTask task = new PartialWakeLockReleaseTask(this);
		final Timer timer = new Timer();
		// The task runs once, 5000 ms later, on the Timer's own thread.
		timer.schedule(task, 5000L);

		intent.setClass(context, BTService.class);
		context.startService(intent);
	}

}
