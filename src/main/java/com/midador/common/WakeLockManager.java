/*
 * Holds at most one partial and one screen wake lock in static fields. Each acquire method creates
 * and acquires a lock only when none is held, so repeated calls are no-ops and one release frees
 * it. Each release method releases the lock and clears the field so a later acquire starts fresh.
 * createWakeLock returns a new, unheld partial lock on every call and stores nothing.
 */
package com.midador.common;

import android.content.Context;
import android.os.PowerManager;

public class WakeLockManager {

    private static PowerManager.WakeLock screenWakeLock;
    private static PowerManager.WakeLock partialWakeLock;

    public static PowerManager.WakeLock createWakeLock(Context context) {

        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);

        return pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "BTWakeLock");
    }

    public static void releaseScreenWakeLock() {

        if (screenWakeLock != null) {
            screenWakeLock.release();
            // Clearing the field is what lets the next acquireScreenWakeLock create a new lock.
            screenWakeLock = null;
        }
    }

    public static void releasePartialWakeLock() {

        if (partialWakeLock != null) {
            partialWakeLock.release();
            partialWakeLock = null;
        }
    }

    public static void acquirePartialWakeLock(Context ctx) {

        if (partialWakeLock == null) {
            partialWakeLock = createWakeLock(ctx);
            partialWakeLock.acquire();
        }
    }

    public static void acquireScreenWakeLock(Context context) {

        if (screenWakeLock == null) {

            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);

            // The flags turn the screen on when the lock is acquired and keep it lit briefly after
            // release.
            screenWakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
                    | PowerManager.ACQUIRE_CAUSES_WAKEUP
                    | PowerManager.ON_AFTER_RELEASE,
                    "BTWakeLock");

            screenWakeLock.acquire();
        }
    }
}
