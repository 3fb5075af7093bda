/*
 * Holds the helpers the other tests start from. launch and grant act as the host and the user.
 * engine and onEngine act as the engine: they call a method by name on a fresh thread while the
 * test thread keeps idling the main looper, so a callback that posts work to the UI thread and
 * waits for it can finish.
 */
package com.calvitec.twonav;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.os.Looper;

import com.calvitec.twonav.app.TwoNavActivity;
import com.calvitec.twonav.engine.ShadowTwoNavActivity;

import java.lang.reflect.Method;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

// The start: does the host's part only. Builds the activity, answers the storage permission
// request as the user would, gives the raster view's surface a size, lets the engine thread
// reach TwoNavAppRun and prints what the engine stand-in received.
// Run with: mvn -q test -Dtest=TwoNavStart
@RunWith(RobolectricTestRunner.class)
public class TwoNavStart {

	@Test
	public void start() throws Exception {
		launch();
		// Locks the shared list while iterating, since the engine thread can still be recording
		// calls.
		synchronized (ShadowTwoNavActivity.calls) {
			for (ShadowTwoNavActivity.Call call : ShadowTwoNavActivity.calls) {
				System.out.println("engine: " + call);
			}
		}
	}

	// the host's part of a start; tests begin from here too
	public static TwoNavActivity launch() throws Exception {
		ShadowTwoNavActivity.reset();
		TwoNavActivity activity = Robolectric.buildActivity(TwoNavActivity.class).setup().get();
		// One deadline covers both waits: twenty seconds in all, not each. When it passes, launch
		// carries on and returns without failing.
		long end = System.currentTimeMillis() + 20000;
		while (shadowOf(activity).getLastRequestedPermission() == null && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		grant(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		TwoNavActivity.rasterView.surfaceChanged(TwoNavActivity.rasterView.getHolder(), PixelFormat.RGBA_8888, 480, 800);
		while (ShadowTwoNavActivity.calls("TwoNavAppRun").isEmpty() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		// Runs whatever is still queued once TwoNavAppRun has been recorded.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	// the user grants the activity's pending request (code 0), delivered as Android delivers the answer
	public static void grant(TwoNavActivity activity, String permission) throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission);
		Intent answer = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, new String[] {permission})
				.putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[] {PackageManager.PERMISSION_GRANTED});
		// Uses the framework's own delivery path, found by reflection, so the activity receives
		// the result for request code 0 as Android hands it over.
		Method dispatch = Activity.class.getDeclaredMethod("dispatchRequestPermissionsResult", int.class, Intent.class);
		dispatch.setAccessible(true);
		dispatch.invoke(activity, 0, answer);
	}

	// a call made as the engine makes it: from a thread of its own, while the main looper runs
	public static <T> T onEngine(Callable<T> call) throws Exception {
		FutureTask<T> task = new FutureTask<T>(call);
		new Thread(task).start();
		for (long end = System.currentTimeMillis() + 10000; !task.isDone() && System.currentTimeMillis() < end; Thread.sleep(10))
			shadowOf(Looper.getMainLooper()).idle();
		shadowOf(Looper.getMainLooper()).idle();
		// Gives one more second after the polling. A failure inside the call comes back wrapped in
		// an ExecutionException, and through engine() also in an InvocationTargetException.
		return task.get(1, TimeUnit.SECONDS);
	}

	// a JNI_ method of target (private ones too) called by name, as the engine calls it
	public static Object engine(Object target, String name, Object... args) throws Exception {
		// Only methods declared on the target's own class are searched, and the first one with
		// that name is called, whatever its parameters.
		for (Method m : target.getClass().getDeclaredMethods()) {
			if (m.getName().equals(name)) {
				m.setAccessible(true);
				return onEngine(() -> m.invoke(target, args));
			}
		}
		throw new NoSuchMethodException(name);
	}
}
