/*
 * Drives the app under Robolectric the way the Android host would: a list of activity controllers
 * stands in for the back stack, paired index by index with the request code each one was started
 * with. run() calls step() over and over; each step drains the main looper, turns the activities
 * and services the app asked for into live controllers, and closes finishing activities after
 * handing their results to the one below. It returns once nothing has been busy for 150 ms, or
 * after 30 s. Test helpers act on the top screen and then call run(). The constructor clears the
 * app's singletons and starts a ChatServer, which stop() must end.
 */
package com.midador.practice;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.IntentService;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gcm.server.Message;
import com.google.android.gcm.server.Sender;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.midador.common.AppPrefs;
import com.midador.common.PracticeDbHelper;
import com.midador.common.Smileys;
import com.midador.server.ChatServer;

import java.io.Closeable;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Does the Android host's part under Robolectric: starts what the app asks for, hands results
 * back and idles the main looper until the app waits for the user.
 */
public class AppHost {
	/**
	 * The in-process server the app talks to; tests seed users into its users map and inspect them
	 * there.
	 */
	public final ChatServer server;
	/**
	 * When set, open and close print the texts of each screen that comes to the top.
	 */
	public boolean print;
	/**
	 * Back stack, bottom first; it and requestCodes are always added to and removed from together,
	 * so index i means the same activity in both.
	 */
	final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
	/**
	 * -1 marks an activity that was started without asking for a result, so close delivers no
	 * result for it.
	 */
	final List<Integer> requestCodes = new ArrayList<>();
	/**
	 * One controller shared by every service that is not an IntentService: it is created on the
	 * first start and afterwards only gets further start commands.
	 */
	ServiceController<? extends Service> btService;
	/**
	 * Pre-incremented for each start command, so the ids run 1, 2, 3 and so on.
	 */
	int startId;

	/**
	 * The resets must come before ChatServer.start() and any launch; otherwise app code would
	 * reuse the previous test's prefs, database handle and open count.
	 */
	public AppHost() throws Exception {
		// the app's singletons outlive a test in Robolectric's class loader: start each test anew
		ReflectionHelpers.setStaticField(AppPrefs.class, "instance", null);
		ReflectionHelpers.setStaticField(PracticeDbHelper.class, "instance", null);
		ReflectionHelpers.setStaticField(PracticeDbHelper.class, "database", null);
		ReflectionHelpers.setStaticField(PracticeDbHelper.class, "openCount", 0);
		ReflectionHelpers.setStaticField(Smileys.class, "instance", null);
		// Drops push registrations left over from an earlier test, so only this test's
		// registrations reach the server.
		GoogleCloudMessaging.REGISTERED.clear();
		BTChatActivity.setCurrentActivity(null);
		MainActivity.setActivity(null);
		server = ChatServer.start();
	}

	/** Starts an activity as the launcher would, then runs until the app is idle. */
	public Activity launch(Class<? extends Activity> cls, Intent intent) {
		// -1 because a launcher asks for no result.
		open(cls, intent, -1);
		run();
		// The top after run may be another class than cls if the app moved on; for example,
		// launching BTStartup ends on the login screen.
		return top();
	}

	public Activity top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
	}

	@SuppressWarnings("unchecked")
	public <T extends Activity> T top(Class<T> cls) {
		Activity a = top();
		// isInstance is false for null, so an empty stack also fails, with "on top: null".
		if (!cls.isInstance(a)) throw new AssertionError("on top: " + a);
		return (T) a;
	}

	/** Runs what the app started until nothing is left to do. */
	public void run() {
		// Two clocks run here: a hard 30 s deadline and a quiet window. Every busy round resets
		// quietSince. For example, if step is busy at t=0 and idle afterwards, the loop sleeps in
		// 10 ms slices and ends near t=150 ms.
		long deadline = System.currentTimeMillis() + 30000;
		long quietSince = System.currentTimeMillis();
		while (System.currentTimeMillis() - quietSince < 150 && System.currentTimeMillis() < deadline) {
			if (step() || workerBusy()) {
				quietSince = System.currentTimeMillis();
			} else {
				// An interrupt ends run at once and does not restore the interrupt flag.
				try { Thread.sleep(10); } catch (InterruptedException e) { return; }
			}
		}
	}

	boolean step() {
		// Idleness is read before idle() runs the queue, so work that was queued still counts as
		// busy even though idle() completes it.
		boolean busy = !shadowOf(Looper.getMainLooper()).isIdle();
		shadowOf(Looper.getMainLooper()).idle();
		Application app = RuntimeEnvironment.getApplication();
		ShadowActivity.IntentForResult started;
		// Every start is taken from the for-result queue, with -1 for plain starts; the matching
		// entry of the plain queue is popped too, so both queues move on together.
		while ((started = shadowOf(app).getNextStartedActivityForResult()) != null) {
			shadowOf(app).getNextStartedActivity();
			busy = true;
			startActivity(started.intent, started.requestCode);
		}
		Intent service;
		// An IntentService runs to completion inside startService; any other service gets a start
		// command.
		while ((service = shadowOf(app).getNextStartedService()) != null) {
			busy = true;
			startService(service);
		}
		// The loop walks back to front so that removing index i leaves the lower indexes valid. If
		// a newly exposed top is itself finishing, the next iteration of this loop closes it.
		for (int i = stack.size() - 1; i >= 0; i--) {
			if (stack.get(i).get().isFinishing()) {
				busy = true;
				close(i);
			}
		}
		return busy;
	}

	/**
	 * Any non-main thread with a frame from the app's or a Google library's package counts as work
	 * in progress, so run keeps waiting while network or push threads are running.
	 */
	static boolean workerBusy() {
		for (java.util.Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
			if (e.getKey() == Looper.getMainLooper().getThread()) continue;
			// an app thread just started has no frames yet (the JVM's own threads are in the system group)
			ThreadGroup group = e.getKey().getThreadGroup();
			// A RUNNABLE thread with no frames whose group has a parent is taken as an app thread
			// that has just started.
			if (e.getValue().length == 0 && group != null && group.getParent() != null && e.getKey().getState() == Thread.State.RUNNABLE) return true;
			for (StackTraceElement f : e.getValue()) {
				if (f.getClassName().startsWith("com.midador.") || f.getClassName().startsWith("com.google.android.")) return true;
			}
		}
		return false;
	}

	void startActivity(Intent intent, int requestCode) {
		// Intents with no component, such as map, mail or translate views, are only recorded;
		// tests read them with peeks.
		if (intent.getComponent() == null) return;	// a view of a web or store page: nothing to run here
		try {
			Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			Activity top = top();
			// A single-top start onto the same class delivers the intent to the existing top
			// through onNewIntent instead of stacking a second copy; the request code is dropped.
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
		// The outgoing top loses focus and pauses, but it is not stopped.
		if (!stack.isEmpty()) stack.get(stack.size() - 1).windowFocusChanged(false).pause();
		ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent);
		stack.add(c);
		requestCodes.add(requestCode);
		// setup() runs the lifecycle through resume and makes the activity visible; focus is given
		// after that.
		c.setup().windowFocusChanged(true);
		if (print) printScreen(c.get());
	}

	void close(int i) {
		ActivityController<? extends Activity> c = stack.remove(i);
		int requestCode = requestCodes.remove(i);
		// Computed after the removal, so it is true exactly when i was the last index.
		boolean wasTop = i == stack.size();
		// A result is delivered only when there is an activity below and the closed one was
		// started for a result.
		if (i > 0 && requestCode >= 0) {
			ShadowActivity child = shadowOf(c.get());
			shadowOf(stack.get(i - 1).get()).callOnActivityResult(requestCode, child.getResultCode(), child.getResultIntent());
		}
		c.windowFocusChanged(false).pause().stop().destroy();
		// Resumes only when the top was closed and the new top is not itself finishing; a
		// finishing one is closed by step's loop instead.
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
				// The controller is built with the first intent only; later intents are passed
				// through withIntent.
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
		// A subtree that is invisible or gone is skipped whole, and empty texts are left out. The
		// texts come in depth-first order, so tests can pick them by index.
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

	/** Clicks a view of the top screen and runs what follows. */
	public void click(int id) {
		click(top().findViewById(id));
	}

	public void click(View v) {
		// performClick returns false when the view has no click listener, which counts as a
		// failure here.
		if (v == null || !v.performClick()) throw new AssertionError("not clickable: " + v);
		run();
	}

	public void type(int id, String text) {
		((TextView) top().findViewById(id)).setText(text);
	}

	/** The dialog on screen. */
	public static Dialog dialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		// The latest dialog may already be dismissed, so it must also be showing.
		if (d == null || !d.isShowing()) throw new AssertionError("no dialog");
		return d;
	}

	/** Clicks a row of the list of the dialog on screen. */
	public void pick(int listId, int position) {
		ListView lv = (ListView) dialog().findViewById(listId);
		// The row view is freshly built by the adapter, and position is passed both as the
		// position and as the id.
		lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, position);
		run();
	}

	/** Checks rows of the dialog's check list, then presses its ok button. */
	public void check(int... positions) {
		ListView lv = (ListView) dialog().findViewById(R.id.lv_list);
		for (int p : positions) lv.getAdapter().getView(p, null, lv).findViewById(R.id.cb_select).performClick();
		// The dialog is looked up again, because the row clicks may have changed the latest
		// dialog.
		click(dialog().findViewById(R.id.bt_ok));
	}

	public static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Registers an account on the login screen (country, sex, year and languages from the dialogs) and logs in. */
	public void register(String email, String password) {
		// Each click opens a dialog, and pick or check answers it; the positions are row indexes
		// of those lists.
		type(R.id.et_email, email);
		type(R.id.et_password, password);
		click(R.id.tv_country);
		pick(R.id.lv_list, 1);
		click(R.id.rb_female);
		click(R.id.tv_yob);
		pick(R.id.lv_list, 10);
		click(R.id.tv_native_lang);
		check(0);
		click(R.id.tv_target_lang);
		check(1);
		click(R.id.bt_register);
	}

	public void login(String email, String password) {
		type(R.id.et_email, email);
		type(R.id.et_password, password);
		click(R.id.bt_login);
	}

	/** A chat message from one account to another, sent through the push service as the sender's app does. */
	public void push(ChatServer.User from, String to, String msg, String handle) throws Exception {
		// The message goes through the push library's Sender to the recipient's pushId taken from
		// the server, with one retry; run then lets the app handle the receive.
		new Sender("key").send(new Message.Builder().addData("signal", "9").addData("msg", msg).addData("callto", to)
				.addData("ru_row", ChatServer.row(from).toString()).addData("ses_handle", handle).build(), server.users.get(to).pushId, 1);
		run();
	}

	/** Points the app at a server that sends a 200 header and then nothing; closing it ends both sockets. */
	public static Closeable stallAnswers() throws IOException {
		// Port 0 picks a free port; the backlog of one and the loopback address keep the server to
		// a single local client.
		ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		Socket[] accepted = new Socket[1];
		new Thread(() -> {
			try {
				accepted[0] = server.accept();
				// The header promises 100 bytes but only one is written, so a reader blocks until
				// the socket closes or the client gives up.
				accepted[0].getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 100\r\n\r\n{".getBytes());
			} catch (IOException e) {
			}
		}).start();
		// Sets the practice.server system property to this socket's address.
		System.setProperty("practice.server", "http://127.0.0.1:" + server.getLocalPort());
		return () -> {
			server.close();
			// accepted[0] stays null if no client connected; closing the server socket then makes
			// accept throw, and the thread ignores that.
			if (accepted[0] != null) accepted[0].close();
		};
	}

	/** An account of the server that is online, as another device would leave it. */
	public ChatServer.User member(String email, String sname, String country, int sex, int yob, String nl, String tl) {
		// The password matches the one the tests log in with; status 1 plus a current latestTs is
		// the online state, and tests set status to 0 to make the account offline.
		ChatServer.User u = new ChatServer.User();
		u.email = email;
		u.password = "secret1";
		u.sname = sname;
		u.country = country;
		u.sex = sex;
		u.yob = yob;
		u.nls.add(nl);
		u.tls.add(tl);
		u.status = 1;
		u.latestTs = System.currentTimeMillis();
		server.users.put(email, u);
		return u;
	}
}
