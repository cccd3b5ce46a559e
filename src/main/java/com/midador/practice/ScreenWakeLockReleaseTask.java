/*
 * One-shot timer task for GcmService: releases the screen wake lock and cancels the Timer it was
 * given, so that timer runs no further tasks after this one.
 */
package com.midador.practice;

import java.util.Timer;
import java.util.TimerTask;

import com.midador.common.WakeLockManager;

class ScreenWakeLockReleaseTask extends TimerTask {

    final GcmService service;
    final Timer timer;

    ScreenWakeLockReleaseTask(final GcmService service, final Timer timer){
        this.service = service;
        this.timer = timer;
    }

    /**
     * Runs on the Timer's thread; releases the screen wake lock, then ends the Timer's thread.
     */
    @Override
    public void run() {
        WakeLockManager.releaseScreenWakeLock();
        timer.cancel();
    }
}
