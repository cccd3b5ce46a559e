package com.midador.practice;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.midador.server.ChatServer;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;

/**
 * Does the Android host's part under Robolectric: starts what the app asks for, hands results
 * back and idles the main looper until the app waits for the user.
 */
public class AppHost {
	public final ChatServer server;
	public boolean print;
	final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
	final List<Integer> requestCodes = new ArrayList<>();
	ServiceController<? extends Service> btService;
	int startId;

	public AppHost() throws Exception {
		server = ChatServer.start();
	}

	/** Starts an activity as the launcher would, then runs until the app is idle. */
	public Activity launch(Class<? extends Activity> cls, Intent intent) {
		open(cls, intent, -1);
		run();
		return top();
	}

	public Activity top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
	}

	@SuppressWarnings("unchecked")
	public <T extends Activity> T top(Class<T> cls) {
		Activity a = top();
		if (!cls.isInstance(a)) throw new AssertionError("on top: " + a);
		return (T) a;
	}

	/** Runs what the app started until nothing is left to do. */
	public void run() {
		long deadline = System.currentTimeMillis() + 30000;
		long quietSince = System.currentTimeMillis();
		while (System.currentTimeMillis() - quietSince < 150 && System.currentTimeMillis() < deadline) {
			if (step() || workerBusy()) {
				quietSince = System.currentTimeMillis();
			} else {
				try { Thread.sleep(10); } catch (InterruptedException e) { return; }
			}
		}
	}

	boolean step() {
		boolean busy = !shadowOf(Looper.getMainLooper()).isIdle();
		shadowOf(Looper.getMainLooper()).idle();
		Application app = RuntimeEnvironment.getApplication();
		ShadowActivity.IntentForResult started;
		while ((started = shadowOf(app).getNextStartedActivityForResult()) != null) {
			shadowOf(app).getNextStartedActivity();
			busy = true;
			startActivity(started.intent, started.requestCode);
		}
		Intent service;
		while ((service = shadowOf(app).getNextStartedService()) != null) {
			busy = true;
			startService(service);
		}
		for (int i = stack.size() - 1; i >= 0; i--) {
			if (stack.get(i).get().isFinishing()) {
				busy = true;
				close(i);
			}
		}
		return busy;
	}

	static boolean workerBusy() {
		for (java.util.Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
			if (e.getKey() == Looper.getMainLooper().getThread()) continue;
			for (StackTraceElement f : e.getValue()) {
				if (f.getClassName().startsWith("com.midador.") || f.getClassName().startsWith("com.google.android.")) return true;
			}
		}
		return false;
	}

	void startActivity(Intent intent, int requestCode) {
		if (intent.getComponent() == null) return;	// a view of a web or store page: nothing to run here
		try {
			Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			Activity top = top();
			if (top != null && top.getClass() == cls && (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0) {
				stack.get(stack.size() - 1).newIntent(intent);
				return;
			}
			open(cls, intent, requestCode);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	void open(Class<? extends Activity> cls, Intent intent, int requestCode) {
		if (!stack.isEmpty()) stack.get(stack.size() - 1).windowFocusChanged(false).pause();
		ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent);
		stack.add(c);
		requestCodes.add(requestCode);
		c.setup().windowFocusChanged(true);
		if (print) printScreen(c.get());
	}

	void close(int i) {
		ActivityController<? extends Activity> c = stack.remove(i);
		int requestCode = requestCodes.remove(i);
		boolean wasTop = i == stack.size();
		if (i > 0 && requestCode >= 0) {
			ShadowActivity child = shadowOf(c.get());
			shadowOf(stack.get(i - 1).get()).callOnActivityResult(requestCode, child.getResultCode(), child.getResultIntent());
		}
		c.windowFocusChanged(false).pause().stop().destroy();
		if (wasTop && !stack.isEmpty() && !top().isFinishing()) {
			stack.get(stack.size() - 1).resume().windowFocusChanged(true);
			if (print) printScreen(top());
		}
	}

	void startService(Intent intent) {
		try {
			Class<? extends Service> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
			if (IntentService.class.isAssignableFrom(cls)) {
				Robolectric.buildIntentService(cls.asSubclass(IntentService.class), intent).create().handleIntent().destroy();
			} else {
				if (btService == null) btService = Robolectric.buildService(cls, intent).create();
				btService.withIntent(intent).startCommand(0, ++startId);
			}
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** The texts a screen shows. */
	public static List<String> texts(View v) {
		List<String> out = new ArrayList<>();
		collect(v, out);
		return out;
	}

	static void collect(View v, List<String> out) {
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
		}
	}

	void printScreen(Activity a) {
		System.out.println("== " + a.getClass().getSimpleName() + " " + texts(a.getWindow().getDecorView()));
	}

	public void stop() {
		server.stop();
	}
}
