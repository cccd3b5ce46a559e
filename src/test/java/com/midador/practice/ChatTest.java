/*
 * Exercises the chat screen end to end. Every test starts from a fresh AppHost with one online
 * member who has a registered push id, a greeting and a time zone nine hours ahead of the default
 * raw offset, plus a newly registered account that lands on the member list. Helpers open that
 * member's chat, send text, read rows through freshly built adapter views, pick context-menu
 * entries and poll the looper for what the app starts. The tests cover the profile, delivery and
 * undelivered marks, stalls and expiry, incoming pushes, emoticons, the message menu, blocking,
 * spam reports and the data-rate notice.
 */
package com.midador.practice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.os.Environment;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.midador.server.ChatServer;

import java.io.Closeable;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {
	AppHost host;
	ChatServer.User bo;
	Application app = RuntimeEnvironment.getApplication();

	@Before
	public void start() throws Exception {
		host = new AppHost();
		bo = host.member("bo@x.org", "bo", "kr", 1, 1990, "ko", "en");
		// The member needs a push id so that sends to it reach the receiver under the test.
		bo.pushId = GoogleCloudMessaging.getInstance(app).register("x");
		bo.greeting = "hello all";
		// The raw default offset plus 9 h: with a default of 0 this is 32400000, so the profile
		// shows "(+9 hours)".
		bo.tzoffset = java.util.TimeZone.getDefault().getRawOffset() + 9 * 3600000;
		host.launch(BTStartup.class, null);
		host.register("ann@x.org", "secret1");
	}

	@After
	public void stop() {
		host.stop();
	}

	BTChatActivity open() {
		ListView lv = (ListView) host.top(MainActivity.class).findViewById(R.id.lv_member);
		// Position 0 is the only member row; no view is passed.
		lv.performItemClick(null, 0, 0);
		host.run();
		return host.top(BTChatActivity.class);
	}

	void send(String text) {
		host.type(R.id.et_message, text);
		host.click(R.id.bt_send);
	}

	/** A shown text of message row i: tv_message or tv_timestamp. */
	String text(BTChatActivity a, int i, int id) {
		return ((TextView) rowView(a, i).findViewById(id)).getText().toString();
	}

	static int rows(BTChatActivity a) {
		return ((ListView) a.findViewById(R.id.lv_chat)).getAdapter().getCount();
	}

	List<Notification> notifications() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	View rowView(BTChatActivity a, int i) {
		ListView lv = (ListView) a.findViewById(R.id.lv_chat);
		// getView builds a new view from the adapter's current data, whether or not that row is on
		// screen.
		return lv.getAdapter().getView(i, null, lv);
	}

	/** Opens the context menu of message i and picks entry n of it (save, e-mail, resend or translate). */
	void menu(BTChatActivity a, int i, int n) {
		ListView lv = (ListView) a.findViewById(R.id.lv_chat);
		host.run();
		// getChildAt takes an on-screen index, hence the subtraction; run first so that the list
		// is laid out.
		lv.showContextMenuForChild(lv.getChildAt(i - lv.getFirstVisiblePosition()));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(n);
	}

	/** Runs until the app starts an activity (or service); returns its intent. */
	Intent started(boolean service) {
		// Up to 500 rounds of 10 ms, about 5 s. Peeking leaves the intent queued, so host.run can
		// then consume it: it starts a service, or drops an implicit activity intent.
		for (int k = 0; k < 500; k++) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent i = service ? shadowOf(app).peekNextStartedService() : shadowOf(app).peekNextStartedActivity();
			if (i != null) {
				host.run();
				return i;
			}
			try { Thread.sleep(10); } catch (InterruptedException e) { break; }
		}
		throw new AssertionError("nothing started");
	}

	boolean notice() {
		Dialog d = ShadowDialog.getLatestDialog();
		// The cb_not_show checkbox tells the notice apart from other dialogs.
		return d != null && d.isShowing() && d.findViewById(R.id.cb_not_show) != null;
	}

	@Test
	public void openingAMemberShowsTheProfileAndSwitchesToChat() {
		BTChatActivity a = open();
		// Age is the current year minus the 1990 year of birth.
		String age = String.valueOf(java.util.Calendar.getInstance().get(java.util.Calendar.YEAR) - 1990);
		List<String> shown = AppHost.texts(a.findViewById(R.id.layout_body));
		// Indexes follow collect's depth-first order; 3 and 5 are not checked.
		assertEquals(age, shown.get(0));
		assertEquals("South Korea", shown.get(1));
		assertTrue(shown.get(2), shown.get(2).endsWith("(+9 hours)"));
		assertEquals(Arrays.asList("Korean", "English", "hello all"), Arrays.asList(shown.get(4), shown.get(6), shown.get(7)));
		assertEquals(R.drawable.f_none, shadowOf(((ImageView) a.findViewById(R.id.iv_flag)).getDrawable()).getCreatedFromResId());
		assertFalse(a.isChatVisible());
		host.click(R.id.bt_chat);
		assertTrue(a.isChatVisible());
		host.click(R.id.layout_person);
		assertFalse(a.isChatVisible());
		host.click(R.id.layout_person);
		assertTrue(a.isChatVisible());
		host.click(R.id.layout_person);
		a.findViewById(R.id.iv_country_map).performClick();
		// The map click starts an implicit view with no component, so the host records it and runs
		// nothing.
		assertEquals("http://maps.google.com/maps?q=South%20Korea", started(false).getDataString());
	}

	@Test
	public void sendingPushesToTheRecipientAndMarksDelivered() {
		final List<Intent> pushes = new ArrayList<>();
		// Catches the push broadcasts that reach this process, so the test can read the payload of
		// the send.
		app.registerReceiver(new BroadcastReceiver() {
			public void onReceive(Context c, Intent i) {
				pushes.add(i);
			}
		}, new IntentFilter("com.google.android.c2dm.intent.RECEIVE"));
		BTChatActivity a = open();
		host.click(R.id.bt_chat);
		host.type(R.id.et_message, " hi bo ");
		// performClick instead of host.click skips run, so the in-flight row and the cleared input
		// can be seen.
		a.findViewById(R.id.bt_send).performClick();
		assertEquals(View.VISIBLE, rowView(a, 0).findViewById(R.id.pb_progress).getVisibility());
		assertEquals("", ((TextView) a.findViewById(R.id.et_message)).getText().toString());
		host.run();
		assertEquals(1, rows(a));
		View r = rowView(a, 0);
		assertEquals(View.GONE, r.findViewById(R.id.pb_progress).getVisibility());
		assertTrue(AppHost.texts(r).toString(), ((TextView) r.findViewById(R.id.tv_timestamp)).getText().toString().matches("\\d\\d:\\d\\d"));
		assertEquals(1, pushes.size());
		assertEquals("bo@x.org", pushes.get(0).getStringExtra("callto"));
		// The padded input arrives trimmed.
		assertEquals("hi bo", pushes.get(0).getStringExtra("msg"));
		assertEquals(0, notifications().size());
		// A whitespace-only message adds no row and starts no service.
		host.type(R.id.et_message, "  ");
		a.findViewById(R.id.bt_send).performClick();
		assertEquals(1, rows(a));
		assertNull(shadowOf(app).peekNextStartedService());
	}

	@Test
	public void undeliveredMessagesShowXAndResendFromTheMenu() {
		bo.status = 0;
		BTChatActivity a = open();
		host.click(R.id.bt_chat);
		send("one");
		assertEquals(app.getString(R.string.not_online_user), AppHost.toast());
		assertTrue(text(a, 0, R.id.tv_timestamp).startsWith("X : "));
		bo.status = 1;
		String id = bo.pushId;
		// After this send the server holds no pushId for the member, and the row is still marked
		// undelivered.
		bo.pushId = "gone";
		// The reset makes sure the next assert sees the toast from this send, not the first one.
		ShadowToast.reset();
		send("two");
		assertNull(bo.pushId);
		assertEquals(app.getString(R.string.not_online_user), AppHost.toast());
		assertTrue(text(a, 1, R.id.tv_timestamp).startsWith("X : "));
		bo.pushId = id;
		// Entry 2 on an undelivered row resends it, and the resent "one" moves below "two".
		menu(a, 0, 2);
		host.run();
		assertEquals(2, rows(a));
		assertEquals("two", text(a, 0, R.id.tv_message));
		assertEquals("one", text(a, 1, R.id.tv_message));
		assertFalse(text(a, 1, R.id.tv_timestamp).startsWith("X"));
	}

	@Test
	public void aSendWhoseAnswerStallsIsMarkedUndelivered() throws Exception {
		BTChatActivity a = open();
		host.click(R.id.bt_chat);
		try (Closeable stalled = AppHost.stallAnswers()) {
			send("one");
		}
		assertTrue(text(a, 0, R.id.tv_timestamp).startsWith("X : "));
	}

	@Test
	public void aMessageLeftSendingExpiresAfterTenSeconds() throws Exception {
		BTChatActivity a = open();
		host.click(R.id.bt_chat);
		host.type(R.id.et_message, "lost");
		a.findViewById(R.id.bt_send).performClick();
		// Clearing the started services means the send never runs; finishing and reopening leaves
		// the row in progress.
		shadowOf(app).clearStartedServices();
		a.finish();
		host.run();
		a = open();
		host.click(R.id.bt_chat);
		assertEquals(View.VISIBLE, rowView(a, 0).findViewById(R.id.pb_progress).getVisibility());
		// Both the wall clock (real sleep) and the looper's clock (idleFor) must pass ten seconds
		// before the row is marked with X.
		Thread.sleep(10100);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertTrue(text(a, 0, R.id.tv_timestamp).startsWith("X : "));
	}

	@Test
	public void aPushForAClosedChatNotifiesAndOpensTheChat() throws Exception {
		host.push(bo, "ann@x.org", "hello ann", "bo_1");
		List<Notification> n = notifications();
		assertEquals(1, n.size());
		assertEquals(app.getString(R.string.new_message_x, 1), n.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(7, n.get(0).defaults);
		// The notification's saved intent is run as if it were tapped.
		host.startActivity(shadowOf(n.get(0).contentIntent).getSavedIntent(), -1);
		host.run();
		BTChatActivity a = host.top(BTChatActivity.class);
		assertTrue(a.isChatVisible());
		assertEquals("hello ann", text(a, 0, R.id.tv_message));
		assertEquals(0, notifications().size());
	}

	@Test
	public void aPushForTheOpenChatShowsAtOnceAndRepeatsOrBlockedSendersAreDropped() throws Exception {
		BTChatActivity a = open();
		host.push(bo, "ann@x.org", "first", "bo_1");
		// The chat screen is open but its chat pane is hidden, so a notification is still posted;
		// showing the chat clears it.
		assertEquals(1, notifications().size());
		host.click(R.id.bt_chat);
		assertEquals(0, notifications().size());
		assertEquals(1, rows(a));
		host.push(bo, "ann@x.org", "second", "bo_2");
		assertEquals(a, host.top());
		assertEquals(2, rows(a));
		assertEquals("second", text(a, 1, R.id.tv_message));
		assertEquals(0, notifications().size());
		// A repeat of handle bo_2 is dropped.
		host.push(bo, "ann@x.org", "second", "bo_2");
		assertEquals(2, rows(a));
		host.click(R.id.iv_rate);
		host.click(AppHost.dialog().findViewById(R.id.bt_ok));
		// After the block, the member's push adds no row and no notification.
		host.push(bo, "ann@x.org", "spam", "bo_3");
		assertEquals(2, rows(a));
		assertEquals(0, notifications().size());
	}

	@Test
	public void emoticonsGoInAtTheCursorAndShowAsImages() throws Exception {
		BTChatActivity a = open();
		host.click(R.id.bt_chat);
		EditText et = (EditText) a.findViewById(R.id.et_message);
		et.setText("ab");
		et.setSelection(1);
		host.click(R.id.bt_emoticon);
		GridView grid = (GridView) a.findViewById(R.id.grid_emo);
		assertEquals(13, grid.getAdapter().getCount());
		// Item 1 inserts ":-)" at the cursor, which is at 1, and closes the grid.
		grid.performItemClick(null, 1, 0);
		assertNull(a.findViewById(R.id.grid_emo));
		assertEquals("a:-)b", et.getText().toString());
		assertEquals(1, et.getText().getSpanStart(et.getText().getSpans(0, 5, ImageSpan.class)[0]));
		host.click(R.id.bt_emoticon);
		((GridView) a.findViewById(R.id.grid_emo)).performItemClick(null, 0, 0);
		assertNull(a.findViewById(R.id.grid_emo));
		assertEquals("a:-)b", et.getText().toString());
		host.click(R.id.bt_send);
		host.push(bo, "ann@x.org", "hey ;-)", "bo_1");
		for (int i = 0; i < 2; i++) {
			Spanned shown = (Spanned) ((TextView) rowView(a, i).findViewById(R.id.tv_message)).getText();
			// Both the sent row and the received row show one image span.
			assertEquals(1, shown.getSpans(0, shown.length(), ImageSpan.class).length);
		}
	}

	@Test
	public void theMessageMenuSavesMailsAndTranslatesTheChat() throws Exception {
		BTChatActivity a = open();
		host.click(R.id.bt_chat);
		send("hi bo");
		host.push(bo, "ann@x.org", "hola", "bo_1");
		// Entry 0 saves the chat under the Practice folder of external storage once the dialog is
		// confirmed.
		menu(a, 0, 0);
		host.click(AppHost.dialog().findViewById(R.id.bt_ok));
		File[] saved = new File(Environment.getExternalStorageDirectory(), "Practice").listFiles();
		assertEquals(1, saved.length);
		assertTrue(saved[0].getName().matches("Practice_[0-9.]+\\.txt"));
		assertEquals(app.getString(R.string.saved_as_x, saved[0].getName()), AppHost.toast());
		String text = new String(Files.readAllBytes(saved[0].toPath()));
		assertTrue(text, text.contains("\nhi bo\n") && text.contains("bo : ") && text.contains("\nhola\n"));
		menu(a, 0, 1);
		// performClick rather than host.click, so started() can catch the mail intent before run
		// drops it.
		AppHost.dialog().findViewById(R.id.bt_ok).performClick();
		Intent mail = started(false);
		assertEquals("mailto:ann@x.org", mail.getDataString());
		assertEquals(text, mail.getStringExtra(Intent.EXTRA_TEXT));
		// Row 1 is the received "hola"; on it, entry 2 translates.
		menu(a, 1, 2);
		assertEquals("https://translate.google.com/translate_t?q=hola", started(false).getDataString());
	}

	@Test
	public void blockingDisablesSendingUntilUnblocked() {
		BTChatActivity a = open();
		host.click(R.id.iv_rate);
		host.click(AppHost.dialog().findViewById(R.id.bt_ok));
		// The server records the block as type -1; the spam report below records -2.
		assertEquals(-1, host.server.users.get("ann@x.org").rates.get("bo@x.org").optInt("type"));
		assertFalse(a.findViewById(R.id.bt_send).isEnabled());
		assertEquals(View.VISIBLE, a.findViewById(R.id.iv_unblock).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.iv_rate).getVisibility());
		host.click(R.id.iv_unblock);
		host.click(AppHost.dialog().findViewById(R.id.bt_ok));
		assertTrue(host.server.users.get("ann@x.org").rates.isEmpty());
		assertTrue(a.findViewById(R.id.bt_send).isEnabled());
		assertEquals(View.GONE, a.findViewById(R.id.iv_unblock).getVisibility());
	}

	@Test
	public void aSpamReportNeedsDetailsAndCarriesTheChat() {
		BTChatActivity a = open();
		host.click(R.id.bt_chat);
		send("hi bo");
		host.click(R.id.iv_rate);
		host.click(AppHost.dialog().findViewById(R.id.layout_spam));
		host.click(AppHost.dialog().findViewById(R.id.bt_ok));
		// Without details the dialog stays open and a toast asks for them.
		assertEquals(app.getString(R.string.input_details), AppHost.toast());
		((TextView) AppHost.dialog().findViewById(R.id.et_desc)).setText("rude");
		AppHost.dialog().findViewById(R.id.bt_ok).performClick();
		// The report goes out as a service start that carries the description and a dump of the
		// chat.
		Intent report = started(true);
		assertEquals(124, report.getIntExtra("svc_cmd", 0));
		assertEquals("rude", report.getStringExtra("desc"));
		assertTrue(report.getStringExtra("dump").startsWith("## Reporter : "));
		assertEquals(-2, host.server.users.get("ann@x.org").rates.get("bo@x.org").optInt("type"));
		assertFalse(a.findViewById(R.id.bt_send).isEnabled());
	}

	@Test
	public void theDataRateNoticeShowsOnceAfterTheFirstSend() {
		BTChatActivity a = open();
		host.click(R.id.bt_chat);
		send("one");
		// The notice shows after the first send of a chat screen, does not show again on that
		// screen, shows again after reopening, and stops once cb_not_show is checked.
		assertTrue(notice());
		host.click(AppHost.dialog().findViewById(R.id.bt_close));
		send("two");
		assertFalse(notice());
		a.finish();
		host.run();
		open();
		host.click(R.id.bt_chat);
		send("three");
		assertTrue(notice());
		AppHost.dialog().findViewById(R.id.cb_not_show).performClick();
		host.click(AppHost.dialog().findViewById(R.id.bt_close));
		host.top().finish();
		host.run();
		open();
		host.click(R.id.bt_chat);
		send("four");
		assertFalse(notice());
	}
}
