/*
 * Tests the path from launch to the login screen, plus registering and logging in against the
 * in-process ChatServer. Each test gets a fresh AppHost in @Before, whose server is stopped in
 * @After, and checks both the screen on top and the user the server stored.
 */
package com.midador.practice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.midador.common.AppPrefs;

import java.io.Closeable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AuthTest {
	AppHost host;

	@Before
	public void start() throws Exception {
		host = new AppHost();
	}

	@After
	public void stop() {
		host.stop();
	}

	@Test
	public void launchReachesLoginThroughMain() {
		host.launch(BTStartup.class, null);
		// BTStartup has already finished and been closed, leaving MainActivity at the bottom with
		// the login screen above it.
		assertEquals(MainActivity.class, host.stack.get(0).get().getClass());
		host.top(BTAuthActivity.class);
	}

	@Test
	public void registeringLandsOnTheMemberList() {
		host.member("bo@x.org", "bo", "kr", 1, 1990, "ko", "en");
		host.launch(BTStartup.class, null);
		host.register("ann@x.org", "secret1");
		MainActivity main = host.top(MainActivity.class);
		ListView members = (ListView) main.findViewById(R.id.lv_member);
		// Footer rows are subtracted, so the count is just the one seeded member.
		assertEquals(1, members.getAdapter().getCount() - members.getFooterViewsCount());
		assertTrue(AppHost.texts(members.getAdapter().getView(0, null, members)).contains("bo"));
		// register never types a screen name, yet the stored one equals the local part of the
		// email.
		assertEquals("ann", host.server.users.get("ann@x.org").sname);
		assertEquals(1, host.server.users.get("ann@x.org").status);
	}

	@Test
	public void loggingInToAnExistingAccount() {
		// The member is seeded offline, so the final assert shows that logging in set the status
		// to 1.
		host.member("ann@x.org", "ann", "kr", 0, 1990, "ko", "en").status = 0;
		host.launch(BTStartup.class, null);
		host.login("ann@x.org", "secret1");
		host.top(MainActivity.class);
		assertTrue(AppPrefs.getInstance(RuntimeEnvironment.getApplication()).hasAuthFlag(2));
		assertEquals(1, host.server.users.get("ann@x.org").status);
	}

	@Test
	public void wrongPasswordStaysOnLogin() {
		host.member("ann@x.org", "ann", "kr", 0, 1990, "ko", "en");
		host.launch(BTStartup.class, null);
		host.login("ann@x.org", "wrong12");
		host.top(BTAuthActivity.class);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.auth_wrong_password), AppHost.toast());
	}

	@Test
	public void anAnswerWhoseBodyStallsEndsInAnErrorToast() throws Exception {
		host.member("ann@x.org", "ann", "kr", 0, 1990, "ko", "en");
		host.launch(BTStartup.class, null);
		// The stalled server is closed only after login has returned, that is, after run went
		// quiet or hit its deadline.
		try (Closeable stalled = AppHost.stallAnswers()) {
			host.login("ann@x.org", "secret1");
		}
		host.top(BTAuthActivity.class);
		assertEquals("-1", AppHost.toast());
	}
}
