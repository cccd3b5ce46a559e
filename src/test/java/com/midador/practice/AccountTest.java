/*
 * Robolectric tests that drive the app through AppHost, which holds the activity stack, the shown
 * dialog and toast, and an in-process ChatServer whose users map is keyed by e-mail and edited
 * directly. A fresh host is built before each test and stopped after it. The tests cover the chat
 * list, profile editing, account removal, refetching one member, the wake-locked receiver and the
 * startup renewal notice, checking screens, server users, preferences and the database.
 */
package com.midador.practice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.PowerManager;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.midador.common.AppPrefs;
import com.midador.common.AppUtils;
import com.midador.common.ChatMessage;
import com.midador.common.PracticeDbHelper;
import com.midador.server.ChatServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	AppHost host;
	Application app = RuntimeEnvironment.getApplication();

	@Before
	public void start() throws Exception {
		host = new AppHost();
	}

	@After
	public void stop() {
		host.stop();
	}

	/** ann logs in while bo is online. */
	MainActivity loggedIn() {
		// Members must exist before launch; the member-refetch test expects this first member as
		// row 0 of the main list.
		host.member("bo@x.org", "bo", "kr", 1, 1990, "ko", "en");
		// The greeting is set on the server user; the profile test expects to see it.
		host.member("ann@x.org", "ann", "jp", 0, 1990, "ko", "en").greeting = "hi all";
		host.launch(BTStartup.class, null);
		host.login("ann@x.org", "secret1");
		return host.top(MainActivity.class);
	}

	/** The broadcasts of one action that arrive from now on. */
	List<Intent> listen(String action) {
		final List<Intent> got = new ArrayList<>();
		IntentFilter filter = new IntentFilter("com.midador.practice.intent.action." + action);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				got.add(intent);
			}
		}, filter);
		return got;
	}

	/**
	 * Writes into the dialog AppHost currently shows, so that dialog must be open first.
	 */
	static void setText(int id, String text) {
		((TextView) AppHost.dialog().findViewById(id)).setText(text);
	}

	String str(int id) {
		return app.getString(id);
	}

	@Test
	public void chatListShowsRefreshesDeletesAndOpensChats() throws Exception {
		loggedIn();
		host.click(R.id.iv_chat_list);
		BTChatListActivity list = host.top(BTChatListActivity.class);
		assertEquals(View.VISIBLE, list.findViewById(R.id.tv_nohistory).getVisibility());
		ChatServer.User cy = host.member("cy@x.org", "cy", "kr", 1, 1990, "ko", "en");
		// Three pushes from two senders; the asserts below expect one row per partner, with the
		// sender of the newest message in row 0 showing that message.
		host.push(cy, "ann@x.org", "yo", "2");
		host.push(host.server.users.get("bo@x.org"), "ann@x.org", "hello :-)", "1");
		host.push(cy, "ann@x.org", "free today?", "3");
		ListView lv = (ListView) list.findViewById(R.id.lv_chat);
		assertEquals(2, lv.getAdapter().getCount());
		assertTrue(AppHost.texts(lv.getAdapter().getView(0, null, lv)).containsAll(Arrays.asList("cy", "free today?")));
		assertEquals(View.GONE, list.findViewById(R.id.tv_nohistory).getVisibility());
		View bo = lv.getAdapter().getView(1, null, lv);
		assertTrue(AppHost.texts(bo).containsAll(Arrays.asList("bo", "hello :-)")));
		TextView msg = (TextView) bo.findViewById(R.id.tv_msg);
		// The :-) in that message must render as exactly one ImageSpan.
		assertEquals(1, ((Spanned) msg.getText()).getSpans(0, msg.length(), ImageSpan.class).length);
		assertEquals(View.VISIBLE, bo.findViewById(R.id.iv_has_new).getVisibility());

		// Checking a row reveals the delete icon; confirming the dialog removes that partner's
		// chat.
		bo.findViewById(R.id.cb_select).performClick();
		assertEquals(View.VISIBLE, list.findViewById(R.id.iv_delete).getVisibility());
		host.click(R.id.iv_delete);
		host.click(AppHost.dialog().findViewById(R.id.bt_ok));
		// the closed dialog hands the window focus back to the list, as on Android
		host.stack.get(host.stack.size() - 1).windowFocusChanged(true);
		// One partner remains and, with nothing checked, the delete icon is hidden again.
		assertEquals(1, lv.getAdapter().getCount());
		assertEquals(View.GONE, list.findViewById(R.id.iv_delete).getVisibility());
		assertTrue(AppHost.texts(lv.getAdapter().getView(0, null, lv)).contains("cy"));

		// Opening the remaining row shows the chat screen with the partner's name and both of its
		// messages.
		lv.performItemClick(null, 0, lv.getAdapter().getItemId(0));
		host.run();
		assertTrue(AppHost.texts(host.top(BTChatActivity.class).getWindow().getDecorView()).containsAll(Arrays.asList("cy", "yo", "free today?")));
	}

	@Test
	public void chatListAsksToLogInFirst() {
		// Without a stored login, startup opens the auth screen; finishing it leaves the screen
		// underneath.
		host.launch(BTStartup.class, null);
		host.top(BTAuthActivity.class).finish();
		host.run();
		host.click(R.id.iv_chat_list);
		// The chat list is refused with please_login and the auth screen comes back on top.
		assertEquals(str(R.string.please_login), AppHost.toast());
		host.top(BTAuthActivity.class);
	}

	@Test
	public void myInfoSendsOnlyTheChangedFields() {
		loggedIn();
		host.click(R.id.iv_myinfo);
		BTMyInfoActivity info = host.top(BTMyInfoActivity.class);
		// Age is shown as the current year minus 1990, and the ko and en codes as language names.
		assertTrue(AppHost.texts(info.getWindow().getDecorView()).containsAll(Arrays.asList("ann@x.org",
				String.valueOf(AppUtils.getCurrentYear() - 1990), "ann", "hi all", "Korean", "English")));
		assertEquals(0xFFFFC0CB, ((ColorDrawable) info.findViewById(R.id.layout_person).getBackground()).getColor());
		ChatServer.User ann = host.server.users.get("ann@x.org");
		// The server greeting changes behind the client's back; resending the client's copy would
		// overwrite it, so keeping it proves only changed fields are sent.
		ann.greeting = "set elsewhere";
		host.type(R.id.et_screen_name, "annie");
		host.click(R.id.layout_native_lang);
		// Checking row 2 adds en to ko; the server ends with en, ko.
		host.check(2);
		host.click(R.id.iv_ok);
		assertEquals("annie", ann.sname);
		assertEquals(Arrays.asList("en", "ko"), ann.nls);
		assertEquals("set elsewhere", ann.greeting);
		// On success the screen closes back to main and the new name becomes the stored sender
		// name.
		assertEquals(str(R.string.completed), AppHost.toast());
		host.top(MainActivity.class);
		assertEquals("annie", AppPrefs.getInstance(app).getSenderName());
	}

	@Test
	public void userWithoutLanguagesIsSentToMyInfoWhichRefusesIncompleteInput() {
		host.member("ann@x.org", "ann", "jp", 0, 1990, "ko", "en").nls.clear();
		host.launch(BTStartup.class, null);
		host.login("ann@x.org", "secret1");
		// Finishing main and launching startup again routes to MyInfo, since the profile lacks
		// languages.
		host.top(MainActivity.class).finish();
		host.run();
		host.launch(BTStartup.class, null);
		host.top(BTMyInfoActivity.class);
		host.click(R.id.iv_ok);
		assertEquals(str(R.string.select_native), AppHost.toast());
		host.click(R.id.layout_native_lang);
		// Six rows are one over the limit of five, so a refusal toast appears.
		host.check(0, 1, 3, 4, 5, 6);
		assertEquals(str(R.string.cant_more_than_5), AppHost.toast());
		// A lone space counts as no screen name.
		host.type(R.id.et_screen_name, " ");
		host.click(R.id.iv_ok);
		assertEquals(str(R.string.input_screen_name), AppHost.toast());
		// Nothing was sent: still on MyInfo and the server list is still empty.
		host.top(BTMyInfoActivity.class);
		assertEquals(0, host.server.users.get("ann@x.org").nls.size());
	}

	@Test
	public void removingTheAccountClearsEverythingAndClosesMain() {
		loggedIn();
		host.click(R.id.iv_myinfo);
		host.click(R.id.bt_rm_account);
		assertEquals("ann@x.org", ((TextView) AppHost.dialog().findViewById(R.id.et_email)).getText().toString());
		setText(R.id.et_password, "secret1");
		host.click(AppHost.dialog().findViewById(R.id.bt_ok));
		// Success removes the server user, leaves no activity, clears the stored credentials and
		// deletes every person row with tag 1.
		assertNull(host.server.users.get("ann@x.org"));
		assertEquals(str(R.string.account_removed), AppHost.toast());
		assertNull(host.top());
		assertEquals("", AppPrefs.getInstance(app).getCredentials());
		assertEquals(0, PracticeDbHelper.getInstance(app).queryPersonsByTag(1).getCount());
	}

	@Test
	public void removingTheAccountRefusesWrongInput() {
		loggedIn();
		host.click(R.id.iv_myinfo);
		// The first case fails locally on length, 5 characters, while the other two are refused by
		// the server as a wrong password and an unknown e-mail.
		Object[][] cases = { { "ann@x.org", "12345", R.string.invalid_password },
				{ "ann@x.org", "wrong12", R.string.auth_wrong_password },
				{ "nobody@x.org", "secret1", R.string.auth_wrong_email } };
		for (Object[] k : cases) {
			host.click(R.id.bt_rm_account);
			setText(R.id.et_email, (String) k[0]);
			setText(R.id.et_password, (String) k[1]);
			host.click(AppHost.dialog().findViewById(R.id.bt_ok));
			assertEquals(str((Integer) k[2]), AppHost.toast());
		}
		host.top(BTMyInfoActivity.class);
		assertTrue(host.server.users.containsKey("ann@x.org"));
	}

	@Test
	public void memberRequestRefetchesOneMember() {
		MainActivity main = loggedIn();
		String rui = ((ChatMessage) main.memberAdapter.getItem(0)).rui;
		ChatServer.User bo = host.server.users.get("bo@x.org");
		bo.sname = "bob";
		bo.status = 0;
		List<Intent> got = listen("CMDREQMEMBER");
		app.startService(new Intent(app, BTService.class).putExtra("svc_cmd", 108).putExtra("rui", rui));
		host.run();
		assertEquals(0, got.get(0).getIntExtra("status", -1));
		PracticeDbHelper db = PracticeDbHelper.getInstance(app);
		assertEquals("bob", db.findPersonByRowId(got.get(0).getLongExtra("rowid", -1), 1).screenName);
		// Still one tag-1 row: the refetch updated the stored person rather than adding another.
		assertEquals(1, db.queryPersonsByTag(1).getCount());
	}

	@Test
	public void receiverHandsTheCommandToTheServiceUnderAWakeLock() throws Exception {
		loggedIn();
		app.sendBroadcast(new Intent(app, BTReceiver.class).putExtra("svc_cmd", 122).putExtra("status", 0));
		host.run();
		assertEquals(0, host.server.users.get("ann@x.org").status);
		PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		// The lock is held right after the command ran and released later.
		assertTrue(lock.isHeld());
		// Polls up to 80 times every 100 ms, about 8 seconds, for the release.
		for (int i = 0; i < 80 && lock.isHeld(); i++)
			Thread.sleep(100);
		assertFalse(lock.isHeld());
	}

	@Test
	public void renewalNoticeComesFirstAndTheSessionStartsAfterIt() {
		// A stored uid in the Prefs file makes startup show the renewal notice first.
		app.getSharedPreferences("Prefs", Context.MODE_PRIVATE).edit().putLong("uid", 7).commit();
		host.launch(BTStartup.class, null);
		BTSystemCmdActivity notice = host.top(BTSystemCmdActivity.class);
		assertTrue(AppHost.texts(notice.getWindow().getDecorView()).contains(str(R.string.renewal_notice)));
		assertEquals(2, host.stack.size());
		// Only after backing out of the notice does auth open, with main at the bottom of the
		// stack.
		notice.onBackPressed();
		host.run();
		host.top(BTAuthActivity.class);
		assertEquals(MainActivity.class, host.stack.get(0).get().getClass());
	}
}
