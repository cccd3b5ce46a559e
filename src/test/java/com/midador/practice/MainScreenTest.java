/*
 * Robolectric tests of MainActivity and the screens it opens, run through AppHost against the
 * in-memory ChatServer in host.server. A fresh AppHost is built before each test and stopped after
 * it. Most tests log in with login(), then change host.server fields so that the next refresh
 * click gets the answer under test. After each click or broadcast, host.run() runs the queued work
 * before the test reads the top activity, the latest dialog, a toast or AppPrefs.
 */
package com.midador.practice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.midador.common.AppPrefs;
import com.midador.server.ChatServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** The main screen's jobs after a login, through BTService and the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
	/**
	 * Store page that the rate, update and review buttons must open.
	 */
	static final String MARKET = "market://details?id=com.midador.practice";
	AppHost host;
	Context app = RuntimeEnvironment.getApplication();
	AppPrefs prefs;

	@Before
	public void start() throws Exception {
		host = new AppHost();
		prefs = AppPrefs.getInstance(app);
	}

	@After
	public void stop() {
		host.stop();
	}

	/** ann logs in from a new install and lands on the main screen. */
	MainActivity login() {
		// ann starts offline; the login request sets her status to 1 on the server.
		host.member("ann@x.org", "ann", "kr", 0, 1990, "ko", "en").status = 0;
		host.launch(BTStartup.class, null);
		host.login("ann@x.org", "secret1");
		return host.top(MainActivity.class);
	}

	static int year() {
		return java.util.Calendar.getInstance().get(java.util.Calendar.YEAR);
	}

	ChatServer.User bo() {
		return host.member("bo@x.org", "bo", "kr", 1, 1990, "ko", "en");
	}

	ListView list() {
		return (ListView) host.top().findViewById(R.id.lv_member);
	}

	/**
	 * A footer makes ListView wrap the adapter and count the footer views too, so they are
	 * subtracted to count member rows only.
	 */
	int rows() {
		return list().getAdapter().getCount() - list().getFooterViewsCount();
	}

	boolean shown(int id) {
		return host.top().findViewById(id).getVisibility() == View.VISIBLE;
	}

	/** Clicks v and gives the address of the page it opened. */
	String opens(View v) {
		// The click must be handled or the assertion fails; the result is null when no activity
		// was started.
		assertTrue(v.performClick());
		Intent i = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
		host.run();
		return i == null ? null : i.getDataString();
	}

	static boolean showing(int rootId) {
		// Only the latest dialog is checked; rootId tells which dialog it is, and a dismissed one
		// counts as not showing.
		Dialog d = ShadowDialog.getLatestDialog();
		return d != null && d.isShowing() && d.findViewById(rootId) != null;
	}

	static View inDialog(int id) {
		return AppHost.dialog().findViewById(id);
	}

	void refocus() {
		// Sends focus loss and then focus gain to the newest controller; the review tests use it
		// to make the main screen check its prompt again.
		host.stack.get(host.stack.size() - 1).windowFocusChanged(false).windowFocusChanged(true);
		host.run();
	}

	void back() {
		host.top().onBackPressed();
		host.run();
	}

	/** The server's answer as BTService broadcasts it for a main-list request. */
	void answer(int rc, String sysArg) {
		// Injects codes the in-memory server never sends, such as -13 or -302.
		app.sendBroadcast(new Intent("com.midador.practice.intent.action.CMDREQMAINLIST")
				.addCategory(Intent.CATEGORY_DEFAULT).putExtra("rc", rc).putExtra("sys_arg", sysArg));
		host.run();
	}

	/** Opens a filter dialog and picks the row showing or holding value. */
	void choose(int layout, String value) {
		host.click(layout);
		ListView lv = (ListView) inDialog(R.id.lv_list);
		int i = 0;
		while (!value.equals(lv.getAdapter().getItem(i))) i++;
		host.pick(R.id.lv_list, i);
	}

	@Test
	public void memberListShowsRefreshesAndEmpties() {
		bo().greeting = "hi";
		login();
		// The server leaves the asker out of the list, so bo is the only row.
		assertEquals(1, rows());
		View row = list().getAdapter().getView(0, null, list());
		assertTrue(AppHost.texts(row).containsAll(java.util.Arrays.asList(
				"bo", "hi", String.valueOf(year() - 1990), "Korean", "English")));
		assertFalse(((TextView) row.findViewById(R.id.tv_timeinfo)).getText().toString().isEmpty());
		// bo goes offline and online cy is added: after the refresh the one row must be cy, so the
		// list is fetched again rather than kept.
		host.server.users.get("bo@x.org").status = 0;
		host.member("cy@x.org", "cy", "jp", 0, 1995, "ja", "en");
		host.click(R.id.iv_refresh);
		assertEquals(1, rows());
		assertTrue(AppHost.texts(list().getAdapter().getView(0, null, list())).contains("cy"));
		assertFalse(shown(R.id.tv_no_user));
		host.server.users.get("cy@x.org").status = 0;
		host.click(R.id.iv_refresh);
		assertEquals(0, rows());
		assertTrue(shown(R.id.tv_no_user));
	}

	@Test
	public void loadMoreFetchesTheNextPage() {
		// Page size 1 with two others online: page 0 holds one row and next_page is 1; page 1 ends
		// the list, so next_page becomes 0 and the footer must hide.
		host.server.pageSize = 1;
		bo();
		host.member("cy@x.org", "cy", "jp", 0, 1995, "ja", "en");
		MainActivity main = login();
		View footer = ReflectionHelpers.getField(main, "footerView");
		assertEquals(1, rows());
		assertEquals(View.VISIBLE, footer.getVisibility());
		host.click(footer.findViewById(R.id.tv_loadmore));
		assertEquals(2, rows());
		assertTrue(footer.getVisibility() != View.VISIBLE);
	}

	@Test
	public void filterNarrowsTheListAndAllOptionsWidenIt() {
		bo();
		// Each c member differs from bo in one field (c1 country, c2 sex, c3 birth year, c4 native
		// language, c5 target language), so all five filters together leave bo alone.
		host.member("c1@x.org", "c1", "jp", 1, 1990, "ko", "en");
		host.member("c2@x.org", "c2", "kr", 0, 1990, "ko", "en");
		host.member("c3@x.org", "c3", "kr", 1, 1995, "ko", "en");
		host.member("c4@x.org", "c4", "kr", 1, 1990, "ja", "en");
		host.member("c5@x.org", "c5", "kr", 1, 1990, "ko", "ja");
		login();
		assertEquals(6, rows());
		host.click(R.id.iv_filter);
		host.top(BTFilterActivity.class);
		assertFalse(host.top().findViewById(R.id.iv_ok).isEnabled());
		choose(R.id.layout_country, "kr");
		choose(R.id.layout_sex, "Male");
		choose(R.id.layout_age, String.valueOf(year() - 1990));
		choose(R.id.layout_nl, "ko");
		choose(R.id.layout_tl, "en");
		assertTrue(host.top().findViewById(R.id.iv_ok).isEnabled());
		host.click(R.id.iv_ok);
		assertEquals(1, rows());
		assertTrue(AppHost.texts(list().getAdapter().getView(0, null, list())).contains("bo"));
		// The chosen age is stored as the birth year 1990.
		assertEquals("1990", prefs.getTargeting().yearOfBirth);

		host.click(R.id.iv_filter);
		// Clearing every filter must show All everywhere and bring back all six rows.
		for (int layout : new int[] { R.id.layout_country, R.id.layout_age, R.id.layout_nl, R.id.layout_tl }) {
			host.click(layout);
			host.click(inDialog(R.id.layout_all_option));
		}
		choose(R.id.layout_sex, "All");
		for (int tv : new int[] { R.id.tv_country, R.id.tv_sex, R.id.tv_age, R.id.tv_nl, R.id.tv_tl })
			assertEquals("All", ((TextView) host.top().findViewById(tv)).getText().toString());
		host.click(R.id.iv_ok);
		assertEquals(6, rows());
	}

	@Test
	public void filterWithoutLoginAsksToLogIn() {
		host.launch(BTStartup.class, null);
		// Backing out of the first startup screen must reach MainActivity with nobody logged in.
		back();
		host.top(MainActivity.class);
		host.click(R.id.iv_filter);
		host.top(BTAuthActivity.class);
		assertEquals(app.getString(R.string.please_login), AppHost.toast());
	}

	@Test
	public void moreDialogStoresTheAlertSoundAndOpensAbout() throws Exception {
		login();
		host.click(R.id.iv_more);
		host.click(inDialog(R.id.layout_rings));
		assertTrue(((CheckBox) inDialog(R.id.cb_vib)).isChecked());
		// Unchecking vibration must store 5: Notification.DEFAULT_SOUND (1) plus DEFAULT_LIGHTS
		// (4), without DEFAULT_VIBRATE (2).
		inDialog(R.id.cb_vib).performClick();
		host.click(inDialog(R.id.bt_ok));
		assertEquals(5, prefs.getAlertSound());
		// A push from bo must raise a notification that uses that value as its defaults.
		host.push(host.member("bo@x.org", "bo", "kr", 1, 1990, "ko", "en"), "ann@x.org", "hello", "hello");
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(5, shadowOf(nm).getAllNotifications().get(0).defaults);
		host.click(R.id.iv_more);
		host.click(inDialog(R.id.layout_info));
		host.top(BTAbout.class);
	}

	@Test
	public void logoutAndExitSetsOfflineAndCloses() {
		login();
		back();
		host.click(inDialog(R.id.bt_logout_exit));
		// Logout must set ann offline on the server and clear auth flag 2; a null top means every
		// activity has finished.
		assertEquals(0, host.server.users.get("ann@x.org").status);
		assertFalse(prefs.hasAuthFlag(2));
		assertNull(host.top());
	}

	@Test
	public void exitCloses() {
		login();
		back();
		host.click(inDialog(R.id.bt_exit));
		assertNull(host.top());
		// Unlike logout, a plain exit leaves auth flag 2 set.
		assertTrue(prefs.hasAuthFlag(2));
	}

	@Test
	public void rateAppOpensTheStoreAndIsNotOfferedAgain() {
		login();
		back();
		assertEquals(MARKET, opens(inDialog(R.id.bt_rate_app)));
		// After the store opens, the review timestamp must be -2 and the exit dialog must hide its
		// rate button.
		assertEquals(-2L, prefs.getRrTimestamp());
		back();
		assertEquals(View.GONE, inDialog(R.id.bt_rate_app).getVisibility());
	}

	@Test
	public void dataRateNoticeAfterFirstLoadKeepsDontShowAgain() {
		login();
		assertTrue(showing(R.id.dlg_data_rate_notice));
		// The notice shows after the first list load; ticking the box before closing turns it off
		// in prefs.
		inDialog(R.id.cb_not_show).performClick();
		host.click(inDialog(R.id.bt_close));
		assertFalse(showing(R.id.dlg_data_rate_notice));
		assertFalse(prefs.isDrnEnabled());
	}

	@Test
	public void reviewPromptAtTenCloseAndRate() {
		login();
		host.click(inDialog(R.id.bt_close));
		// The L keeps the product long: 30 × 86,400,000 = 2,592,000,000 ms, which exceeds the int
		// range.
		prefs.setRrTimestamp(System.currentTimeMillis() - 30 * 86400000L);
		for (int i = 0; i < 9; i++) prefs.incrementRetryCount();
		refocus();
		assertFalse(showing(R.id.dlg_req_review));
		// Nine increments must not bring up the prompt; the tenth must bring it up on the next
		// refocus.
		prefs.incrementRetryCount();
		refocus();
		// Closing holds the prompt back until the timestamp is again 30 days old, and rating keeps
		// it away.
		host.click(inDialog(R.id.bt_close));
		refocus();
		assertFalse(showing(R.id.dlg_req_review));
		prefs.setRrTimestamp(System.currentTimeMillis() - 30 * 86400000L);
		refocus();
		assertEquals(MARKET, opens(inDialog(R.id.bt_rate)));
		assertFalse(showing(R.id.dlg_req_review));
		refocus();
		assertFalse(showing(R.id.dlg_req_review));
	}

	@Test
	public void serviceNoticeBannerWithinSevenDays() {
		// A notice 8 days old must stay hidden and one 1 day old must show; opening it must hide
		// the banner.
		host.server.noti = System.currentTimeMillis() - 8 * 86400000L;
		login();
		assertFalse(shown(R.id.layout_service_noti));
		host.server.noti = System.currentTimeMillis() - 86400000L;
		host.click(R.id.iv_refresh);
		assertTrue(shown(R.id.layout_service_noti));
		assertEquals(app.getString(R.string.notice_url), opens(host.top().findViewById(R.id.layout_service_noti)));
		assertFalse(shown(R.id.layout_service_noti));
	}

	@Test
	public void updateBannerWhenServerVersionIsNewer() {
		// vc goes in every answer's cdata: 1 shows no banner, and 2 shows one that opens the
		// store.
		host.server.vc = 1;
		login();
		assertFalse(shown(R.id.layout_update_version));
		host.server.vc = 2;
		host.click(R.id.iv_refresh);
		assertEquals(MARKET, opens(host.top().findViewById(R.id.layout_update_version)));
	}

	@Test
	public void newMessageBadgeWhileUnread() throws Exception {
		ChatServer.User bo = bo();
		login();
		assertFalse(shown(R.id.iv_has_new));
		// A push from bo raises the badge; opening his chat and coming back must clear it.
		host.push(bo, "ann@x.org", "hello", "hello");
		assertTrue(shown(R.id.iv_has_new));
		list().performItemClick(null, 0, list().getAdapter().getItemId(0));
		host.run();
		host.click(R.id.bt_chat);
		back();
		host.top(MainActivity.class);
		assertFalse(shown(R.id.iv_has_new));
	}

	@Test
	public void adBannerLoadsWhenServerFlagsBit2() {
		bo();
		// flags goes in every answer's cdata: 1 keeps the ad hidden, and 2 must show it in both
		// the chat and the main screen.
		host.server.flags = 1;
		login();
		assertFalse(shown(R.id.layout_ad));
		host.server.flags = 2;
		host.click(R.id.iv_refresh);
		list().performItemClick(null, 0, list().getAdapter().getItemId(0));
		host.run();
		host.top(BTChatActivity.class);
		assertTrue(shown(R.id.layout_ad));
		back();
		host.top(MainActivity.class);
		assertTrue(shown(R.id.layout_ad));
	}

	@Test
	public void authErrorsReopenLoginWithTheirToast() {
		bo();
		login();
		// A stale token makes the server answer -9, which must reopen login with api_login set and
		// the token-mismatch toast.
		host.server.users.get("ann@x.org").token = "old";
		host.click(R.id.iv_refresh);
		assertTrue(host.top(BTAuthActivity.class).getIntent().getBooleanExtra("api_login", false));
		assertEquals(app.getString(R.string.auth_token_not_match), AppHost.toast());
		host.login("ann@x.org", "secret1");
		host.top(MainActivity.class);
		assertEquals(1, rows());
		// codes and texts are parallel: each injected rc needs its toast at the same index.
		int[] codes = { -8, -13, -14, -15 };
		int[] texts = { R.string.auth_no_user, R.string.auth_expired_gcmid, R.string.auth_not_login_user, R.string.auth_not_verified_yet };
		for (int i = 0; i < codes.length; i++) {
			answer(codes[i], null);
			host.top(BTAuthActivity.class);
			assertEquals(app.getString(texts[i]), AppHost.toast());
		}
	}

	@Test
	public void oldVersionOpensSystemScreenWithUpdate() {
		login();
		// The server answers -300 to any vcode below 2, which must open the system screen with the
		// not-supported text.
		host.server.minVersion = 2;
		host.click(R.id.iv_refresh);
		BTSystemCmdActivity sys = host.top(BTSystemCmdActivity.class);
		assertEquals(app.getString(R.string.not_support_version), ((TextView) sys.findViewById(R.id.tv_msg)).getText().toString());
		assertEquals(MARKET, opens(sys.findViewById(R.id.bt_update)));
	}

	@Test
	public void maintenanceAndServerTextOpenSystemScreen() {
		login();
		long until = System.currentTimeMillis() + 3600000L;
		// Every request now gets -301 with the end time in ms as sys_arg, and the screen shows
		// that time formatted with etc_format.
		host.server.maintenanceUntil = until;
		host.click(R.id.iv_refresh);
		Activity sys = host.top(BTSystemCmdActivity.class);
		assertEquals(app.getString(R.string.server_maintenance, DateFormat.format(app.getString(R.string.etc_format), until)),
				((TextView) sys.findViewById(R.id.tv_msg)).getText().toString());
		// -302 shows the server's text verbatim; -301 without sys_arg still arrives as sys_status.
		answer(-302, "Closed today");
		assertEquals("Closed today", ((TextView) host.top(BTSystemCmdActivity.class).findViewById(R.id.tv_msg)).getText().toString());
		answer(-301, null);
		assertEquals(-301, host.top(BTSystemCmdActivity.class).getIntent().getIntExtra("sys_status", 0));
	}
}
