/*
 * Timer task that releases the partial wake lock through WakeLockManager when its timer fires and
 * touches no other state.
 */
package com.midador.practice;

import java.util.TimerTask;

import com.midador.common.WakeLockManager;

class PartialWakeLockReleaseTask extends TimerTask {

    final BTReceiver receiver;

    PartialWakeLockReleaseTask(final BTReceiver receiver){
        this.receiver = receiver;
    }

    /**
     * Runs on the Timer's thread; only releases the partial wake lock.
     */
    @Override
    public void run() {
        WakeLockManager.releasePartialWakeLock();
    }
}
