/*
 * Sends the broadcasts the app listens for, each action being ACTION plus a suffix, and checks
 * that the matching hook posted its command to the engine. send idles the main looper so the
 * receiver has run before the assertion. assertReached accepts a matching call anywhere in the
 * recorded list, so order and extra calls do not matter. The restart case clears the list first
 * and polls, because the engine starts again on a thread of its own.
 */
package com.calvitec.twonav.app;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import com.calvitec.twonav.TwoNavStart;
import com.calvitec.twonav.engine.ShadowTwoNavActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// The device's power, battery and update broadcasts reach the running activity's hooks and the engine.
@RunWith(RobolectricTestRunner.class)
public class DeviceBroadcastTest {

	static final String ACTION = "com.calvitec.twonav.app.TwoNav.";

	// the hook's command with its value reached the engine (TwoNavCommand)
	static void assertReached(String command, String value) {
		for (ShadowTwoNavActivity.Call c : ShadowTwoNavActivity.calls("PDAUIEnginePostMessageString")) {
			// A match needs the first argument to be 0x405 and both the command and the value to
			// be equal.
			if (c.args[0].equals(0x405) && command.equals(c.args[1]) && value.equals(c.args[2])) return;
		}
		// The message lists every recorded call, to show what did arrive.
		throw new AssertionError(command + " " + value + " not in " + ShadowTwoNavActivity.calls);
	}

	static void send(Intent intent) {
		RuntimeEnvironment.getApplication().sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
	}

	static Intent update(String action) {
		// The available actions send VersionNumber, VersionName, Url, FileSize and File joined by
		// |. The install actions send only the version number, the version name and File, as in
		// 42|4.2|/sdcard/u.apk.
		return new Intent(ACTION + action).putExtra("VersionNumber", 42).putExtra("VersionName", "4.2")
				.putExtra("Url", "http://127.0.0.1/u.apk").putExtra("FileSize", 1024).putExtra("File", "/sdcard/u.apk");
	}

	@Test
	public void powerAndBatteryReachTheEngine() throws Exception {
		TwoNavStart.launch();
		String[][] cases = {{"powerconnected", "onTertiaryAction"}, {"powerdisconnected", "onQuaternaryAction"},
				{"batterylow", "onPrimaryAction"}, {"batteryok", "onSecondaryAction"}};
		for (String[] c : cases) {
			send(new Intent(ACTION + c[0]));
			assertReached(c[1], "");
		}
	}

	@Test
	public void updatesReachTheEngineWithTheirExtras() throws Exception {
		TwoNavActivity activity = TwoNavStart.launch();
		send(update("appupdateavailable"));
		assertReached("onCommandB", "42|4.2|http://127.0.0.1/u.apk|1024|/sdcard/u.apk");
		send(update("appupdate"));
		assertReached("onCommandA", "42|4.2|/sdcard/u.apk");
		send(update("appupdateerror"));
		assertReached("onEngineStop", "");
		send(update("romupdateavailable"));
		assertReached("onMessageB", "42|4.2|http://127.0.0.1/u.apk|1024|/sdcard/u.apk");
		send(update("romupdate"));
		assertReached("onMessageA", "42|4.2|/sdcard/u.apk");
		// romupdateerror starts the engine again on its own thread, which asks for storage again: the
		// broadcast returns at once, before the user answers (2 s later, on the user's own thread)
		ShadowTwoNavActivity.calls.clear();
		new Thread(() -> {
			try {
				Thread.sleep(2000);
				TwoNavStart.grant(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}).start();
		send(update("romupdateerror"));
		// Right after the broadcast the engine has not been initialised again, because that waits
		// for the storage grant.
		assertTrue(ShadowTwoNavActivity.calls("TwoNavAppInitialize").isEmpty());
		// Polls for up to ten seconds while the granting thread runs.
		for (long end = System.currentTimeMillis() + 10000; ShadowTwoNavActivity.calls("TwoNavAppRun").isEmpty()
				&& System.currentTimeMillis() < end; Thread.sleep(50));
		assertEquals(1, ShadowTwoNavActivity.calls("TwoNavAppInitialize").size());
		// The restart initialises and runs the engine exactly once.
		assertEquals(1, ShadowTwoNavActivity.calls("TwoNavAppRun").size());
	}

	@Test
	public void powerKeyReachesTheEngine() throws Exception {
		TwoNavActivity activity = TwoNavStart.launch();
		// A long-pressed power key is consumed, which dispatchKeyEvent reports by returning true.
		assertTrue(activity.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_POWER, 1, 0, 0, 0, KeyEvent.FLAG_LONG_PRESS)));
		assertReached("handlePowerLongPress", "");
	}
}
