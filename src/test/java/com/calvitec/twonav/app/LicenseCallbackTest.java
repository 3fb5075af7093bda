/*
 * Runs the engine's machine-id callback twice, each time on a thread of its own, and counts the
 * messages the activity then posts to the engine that have first argument 604 and a given sum for
 * the next two. FullPackageApp lets a test change the package name the app reports only after
 * launch, so the launch itself still sees the default name. Its static field outlives the test, so
 * the test that sets it also resets it in a finally block.
 */
package com.calvitec.twonav.app;

import android.os.Looper;

import com.calvitec.common.CompeApplication;
import com.calvitec.twonav.TwoNavStart;
import com.calvitec.twonav.engine.ShadowTwoNavActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// The licence check the engine starts through JNI_GetMachineIdCallBack, against the licence server
// stand-in, which always refuses.
@RunWith(RobolectricTestRunner.class)
public class LicenseCallbackTest {

	// the app context of a full package (named once the app has started)
	public static class FullPackageApp extends CompeApplication {
		/**
		 * Volatile because the test thread writes it and the callback thread reads it; null falls
		 * back to the real package name.
		 */
		static volatile String packageName;

		@Override
		public String getPackageName() {
			return packageName != null ? packageName : super.getPackageName();
		}
	}

	/**
	 * Each round waits up to ten seconds for the callback, then idles the main looper so anything
	 * it handed there has run. The list spans both rounds, so a message sent once per callback
	 * would appear twice.
	 */
	private static List<ShadowTwoNavActivity.Call> machineIdTwice(TwoNavActivity activity) throws Exception {
		for (int i = 0; i < 2; i++) {
			Thread engine = new Thread(() -> activity.jni.JNI_GetMachineIdCallBack());
			engine.start();
			engine.join(10000);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return ShadowTwoNavActivity.calls("PDAUIEnginePostMessage");
	}

	/**
	 * For sum 975 a call (604, 900, 75) counts and (604, 900, 74) does not; the casts throw if
	 * those arguments are not Integers.
	 */
	private static int licenceMessages(List<ShadowTwoNavActivity.Call> calls, int sum) {
		int n = 0;
		for (ShadowTwoNavActivity.Call c : calls)
			if ((Integer) c.args[0] == 604 && (Integer) c.args[1] + (Integer) c.args[2] == sum) n++;
		return n;
	}

	@Test
	@Config(application = FullPackageApp.class)
	public void fullPackageRefusalPostsLicenceMessageOnce() throws Exception {
		TwoNavActivity activity = TwoNavStart.launch();
		// Set after launch, so only the callbacks see the full package name.
		FullPackageApp.packageName = "com.calvitec.twonavfull";
		try {
			// Two callbacks yield exactly one matching message.
			assertEquals(1, licenceMessages(machineIdTwice(activity), 975));
		} finally {
			FullPackageApp.packageName = null;
		}
	}

	@Test
	public void thisBuildMakesNoCheck() throws Exception {
		TwoNavActivity activity = TwoNavStart.launch();
		for (ShadowTwoNavActivity.Call c : machineIdTwice(activity))
			assertTrue((Integer) c.args[0] != 604 && (Integer) c.args[0] != 602);
		assertTrue(activity.checkEnabled);
	}
}
