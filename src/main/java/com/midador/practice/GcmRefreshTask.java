package com.midador.practice;

import java.util.TimerTask;

import com.midador.common.WakeLockManager;

class GcmRefreshTask extends TimerTask {

    final GcmService service;

    GcmRefreshTask(final GcmService service){
        this.service = service;
    }

    /**
     * Runs on the Timer's thread; only releases the screen wake lock.
     */
    @Override
    public void run() {
        WakeLockManager.releaseScreenWakeLock();
    }
}
