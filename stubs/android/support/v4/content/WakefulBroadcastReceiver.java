// Stand-in for the support library's WakefulBroadcastReceiver: a partial wake lock, keyed by an
// int extra of the intent, is held from startWakefulService until completeWakefulIntent.
package android.support.v4.content;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.util.SparseArray;

public abstract class WakefulBroadcastReceiver extends BroadcastReceiver {
	private static final String EXTRA = "android.support.content.wakelockid";
	private static final SparseArray<PowerManager.WakeLock> LOCKS = new SparseArray<PowerManager.WakeLock>();
	private static int nextId = 1;

	public static void startWakefulService(Context context, Intent intent) {
		synchronized (LOCKS) {
			int id = nextId++;
			intent.putExtra(EXTRA, id);
			if (context.startService(intent) == null)
				return;
			PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			PowerManager.WakeLock lock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "wake:" + id);
			lock.acquire();
			LOCKS.put(id, lock);
		}
	}

	public static void completeWakefulIntent(Intent intent) {
		int id = intent.getIntExtra(EXTRA, 0);
		synchronized (LOCKS) {
			PowerManager.WakeLock lock = LOCKS.get(id);
			if (lock != null) {
				lock.release();
				LOCKS.remove(id);
			}
		}
	}
}
