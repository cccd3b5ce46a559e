/*
 * A single test that launches BTStartup through AppHost with printing on, reports the class of the
 * activity then on top, and stops the host.
 */
package com.midador.practice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: runs the app from its launcher activity in Robolectric, against the chat server of
 * stubs/, and prints each screen that opens.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
	@Test
	public void launch() throws Exception {
		AppHost host = new AppHost();
		host.print = true;
		host.launch(BTStartup.class, null);
		System.out.println("Waiting for the user on " + host.top().getClass().getSimpleName());
		host.stop();
	}
}
