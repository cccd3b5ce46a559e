package com.midador.practice;

import java.util.TimerTask;

import com.midador.common.WakeLockManager;

class ReceiverRefreshTask extends TimerTask {

    final BTReceiver receiver;

    ReceiverRefreshTask(final BTReceiver receiver){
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
