/*
 * Launches TwoNavActivity under Robolectric and plays the engine's part. Callbacks into
 * activity.jni and utilities run on a separate thread through TwoNavStart.onEngine, while touches,
 * keys and text edits go to the views on the test thread. Everything the app sends the engine
 * lands in the shared calls list of ShadowTwoNavActivity. posted() drains that list, so a test
 * calls it once to discard launch traffic, acts, then calls it again to read what the action sent.
 * The activity field lets the @After hook cancel the timer each launch starts.
 */
package com.calvitec.twonav.app;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.Looper;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import com.calvitec.twonav.StoragePaths;
import com.calvitec.twonav.TouchSurfaceView;
import com.calvitec.twonav.TwoNavStart;
import com.calvitec.twonav.engine.ShadowTwoNavActivity.Call;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static android.view.KeyEvent.*;
import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_MOVE;
import static android.view.MotionEvent.ACTION_POINTER_DOWN;
import static android.view.MotionEvent.ACTION_POINTER_INDEX_SHIFT;
import static android.view.MotionEvent.ACTION_POINTER_UP;
import static android.view.MotionEvent.ACTION_UP;
import static org.junit.Assert.*;
import static com.calvitec.twonav.engine.ShadowTwoNavActivity.*;
import static org.robolectric.Shadows.shadowOf;

// Issue 5: the activity drives the engine: start, screen, touch, keys, text box, overlays, clipboard, shutdown.
@RunWith(RobolectricTestRunner.class)
public class ScreenInputTest {

	private TwoNavActivity activity;

	@After
	public void stopTimer() {
		// Cancelled so its ticks do not keep posting into the calls list of later tests.
		if (activity != null && activity.timer != null) activity.timer.cancel();
	}

	// runs call on a thread of its own, as the engine calls the app, idling the main looper meanwhile
	private static <T> T engine(Callable<T> call) throws Exception {
		return TwoNavStart.onEngine(call);
	}

	private static void engine(Runnable call) throws Exception {
		// Adapts a Runnable to the Callable form by returning null.
		engine(() -> { call.run(); return null; });
	}

	// the messages posted to the engine since the last look, as "msg in hex[args]", timer ticks left out
	private static List<String> posted() {
		List<String> out = new ArrayList<String>();
		// The timer and engine threads append to calls, so it is read and cleared under one lock,
		// and no entry can slip in between the two.
		synchronized (calls) {
			for (Call c : calls) {
				// A call (0x201, 10, 20) becomes "201[10, 20]": the message in hex followed by the
				// remaining arguments.
				if (c.name.startsWith("PDAUIEnginePostMessage") && !c.args[0].equals(275))
					out.add(Integer.toHexString((Integer) c.args[0]) + Arrays.asList(c.args).subList(1, c.args.length));
			}
			calls.clear();
		}
		return out;
	}

	private static List<Call> waitFor(String name) throws InterruptedException {
		// Polls every 20 ms for up to ten seconds, because the calls come from other threads; an
		// empty list means the wait timed out.
		long end = System.currentTimeMillis() + 10000;
		while (calls(name).isEmpty() && System.currentTimeMillis() < end) Thread.sleep(20);
		return calls(name);
	}

	@Test
	public void startShowsRasterViewAndRunsEngine() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		int version = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode;
		// Storing the id under the current versionCode makes the launch reuse "push-42" instead of
		// registering again.
		app.getSharedPreferences("TwoNavActivity", 0).edit().putString("registration_id", "push-42").putInt("appVersion", version).commit();
		TwoNavActivity.gcmPushEnabled = true; // as the class's first load leaves it
		activity = TwoNavStart.launch();

		// The first permission the launch requests is write access to external storage.
		assertEquals("android.permission.WRITE_EXTERNAL_STORAGE", shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
		ViewGroup content = activity.findViewById(android.R.id.content);
		assertSame(TwoNavActivity.rasterView, content.getChildAt(0));
		assertSame(content, activity.sandClockView.getParent()); // the sand clock, hidden
		assertEquals(View.INVISIBLE, activity.sandClockView.getVisibility());

		List<String> names = new ArrayList<String>();
		for (Call c : new ArrayList<Call>(calls)) names.add(c.name);
		// The engine is initialised before it is run.
		assertTrue(names.indexOf("TwoNavAppRun") > names.indexOf("TwoNavAppInitialize"));
		assertSame(activity.jni, jni);
		assertNotNull(utilities);
		assertNotNull(internet);
		StoragePaths p = activity.storagePaths;
		// The activity's storage paths reach the engine in this order: apk, data, primary files,
		// secondary files, external storage, native libraries, TwoNav data.
		assertArrayEquals(new String[] { p.getApkPath(), p.getDataPath(), p.getPrimaryFilesPath(), p.getSecondaryFilesPath(),
				p.getExternalStoragePath(), p.getNativeLibraryPath(), p.getTwoNavDataPath() }, paths);
		assertArrayEquals(new Object[] { 3219, "push-42" }, waitFor("PDAUIEngineRunCommand").get(0).args);

		// the receivers: battery level and a mounted card
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 57));
		app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file:///sdcard")));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(57, activity.batteryLevel);
		List<Call> storage = calls("UpdateExternalStorageState");
		assertArrayEquals(new Object[] { true, true }, storage.get(storage.size() - 1).args);

		// the timer ticks on
		calls.clear();
		assertArrayEquals(new Object[] { 275, 0, 0 }, waitFor("PDAUIEnginePostMessage").get(0).args);
	}

	@Test
	public void repaintDrawsEnginePixelsAndSurfaceChangesArePosted() throws Exception {
		activity = TwoNavStart.launch();
		TouchSurfaceView view = TwoNavActivity.rasterView;
		// the surface hands out a canvas, as a device's does (Robolectric's gives none)
		int[] drawn = new int[4];
		Canvas canvas = new Canvas() {
			@Override
			public void drawBitmap(int[] colors, int offset, int stride, int x, int y, int width, int height, boolean alpha, Paint paint) {
				// colors[width * height - 1] is the last pixel of a buffer with no padding.
				drawn[0] = colors[width * height - 1]; drawn[1] = stride; drawn[2] = width; drawn[3] = height;
			}
		};
		Field field = TouchSurfaceView.class.getDeclaredField("holder");
		field.setAccessible(true);
		SurfaceHolder holder = (SurfaceHolder) field.get(view);
		// The proxy forwards every call to the original holder except lockCanvas, which returns
		// the recording canvas.
		field.set(view, Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { SurfaceHolder.class },
				(proxy, m, args) -> m.getName().equals("lockCanvas") ? canvas : m.invoke(holder, args)));

		calls.clear();
		// The callback returns true once it has painted.
		assertTrue(engine(() -> activity.jni.JNI_RepaintCallBack()));
		// The first two paint arguments are the 480 by 800 surface size.
		assertEquals(Arrays.asList(480, 800), Arrays.asList(calls("PDAUIEnginePaint").get(0).args).subList(0, 2));
		// The stride equals the width, 480, and the last pixel is the engine's PAINT_COLOR.
		assertArrayEquals(new int[] { PAINT_COLOR, 480, 480, 800 }, drawn);

		posted();
		// Rotation 90 with 800 by 480 posts "1c[90, 0]", then "404[0, 0]".
		shadowOf(activity.getWindowManager().getDefaultDisplay()).setRotation(Surface.ROTATION_90);
		view.surfaceChanged(holder, 1, 800, 480);
		assertEquals(Arrays.asList("1c[90, 0]", "404[0, 0]"), posted());
		// Only the height shrinks, to 300, and the app posts 0x402 with 1, the same message as a
		// keyboard shown.
		view.surfaceChanged(holder, 1, 800, 300);
		assertEquals(Arrays.asList("402[1, 0]", "404[0, 0]"), posted());

		// With no raster view the callback returns false; the finally block restores the view for
		// later tests.
		TwoNavActivity.rasterView = null;
		try {
			assertFalse(engine(() -> activity.jni.JNI_RepaintCallBack()));
		} finally {
			TwoNavActivity.rasterView = view;
		}
	}

	// a touch event with one (id, x, y) triple per finger; index moves a pointer action to that finger
	private static MotionEvent touch(int action, int index, int... f) {
		// f.length / 3 fingers; any values past the last full triple are ignored.
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[f.length / 3];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[f.length / 3];
		for (int i = 0; i < props.length; i++) {
			(props[i] = new MotionEvent.PointerProperties()).id = f[3 * i];
			(coords[i] = new MotionEvent.PointerCoords()).x = f[3 * i + 1];
			coords[i].y = f[3 * i + 2];
		}
		// The index is shifted into the action bits, so ACTION_POINTER_DOWN with index 1 refers to
		// the second triple.
		return MotionEvent.obtain(0, 0, action | (index << ACTION_POINTER_INDEX_SHIFT), props.length, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	@Test
	public void oneAndTwoFingerTouchesArePosted() throws Exception {
		activity = TwoNavStart.launch();
		TouchSurfaceView view = TwoNavActivity.rasterView;
		posted();
		view.onTouchEvent(touch(ACTION_DOWN, 0, 0, 10, 20));
		view.onTouchEvent(touch(ACTION_MOVE, 0, 0, 11, 21));
		view.onTouchEvent(touch(ACTION_POINTER_DOWN, 1, 0, 11, 21, 1, 100, 200));
		view.onTouchEvent(touch(ACTION_MOVE, 0, 0, 12, 22, 1, 101, 201));
		view.onTouchEvent(touch(ACTION_POINTER_UP, 1, 0, 12, 22, 1, 101, 201));
		view.onTouchEvent(touch(ACTION_UP, 0, 0, 13, 23));
		// The first finger posts 201, 200 and 202; the second posts 9204, 9206 and 9205. In the
		// two-finger move both fingers post, each under its own code.
		assertEquals(Arrays.asList("201[10, 20]", "200[11, 21]", "9204[100, 200]", "200[12, 22]", "9206[101, 201]",
				"9205[101, 201]", "202[13, 23]"), posted());
	}

	@Test
	public void touchRolesFollowTheFingers() throws Exception {
		activity = TwoNavStart.launch();
		TouchSurfaceView view = TwoNavActivity.rasterView;
		posted();
		// a third finger takes the active role; the first lifting is then a secondary release
		view.onTouchEvent(touch(ACTION_DOWN, 0, 0, 10, 10));
		view.onTouchEvent(touch(ACTION_POINTER_DOWN, 1, 0, 10, 10, 1, 50, 50));
		view.onTouchEvent(touch(ACTION_POINTER_DOWN, 2, 0, 10, 10, 1, 50, 50, 2, 90, 90));
		view.onTouchEvent(touch(ACTION_MOVE, 0, 0, 11, 11, 1, 51, 51, 2, 91, 91));
		view.onTouchEvent(touch(ACTION_POINTER_UP, 0, 0, 11, 11, 1, 51, 51, 2, 91, 91));
		view.onTouchEvent(touch(ACTION_POINTER_UP, 1, 1, 51, 51, 2, 92, 92));
		view.onTouchEvent(touch(ACTION_UP, 0, 1, 52, 52));
		// The third finger takes the primary role and posts 201[90, 90]; in the move fingers 0 and
		// 1 post 9206 and finger 2 posts 200. The primary lifting posts 202[92, 92], and finger 1
		// stays secondary to its 9205[52, 52].
		assertEquals(Arrays.asList("201[10, 10]", "9204[50, 50]", "201[90, 90]", "9206[11, 11]", "9206[51, 51]",
				"200[91, 91]", "9205[11, 11]", "202[92, 92]", "9205[52, 52]"), posted());
	}

	@Test
	public void cancelledTouchReleasesItsFingers() throws Exception {
		activity = TwoNavStart.launch();
		TouchSurfaceView view = TwoNavActivity.rasterView;
		posted();
		view.onTouchEvent(touch(ACTION_DOWN, 0, 0, 10, 20));
		view.onTouchEvent(touch(ACTION_POINTER_DOWN, 1, 0, 10, 20, 1, 100, 200));
		// The cancel releases both fingers at its own coordinates: 202 for the primary and 9205
		// for the secondary.
		view.onTouchEvent(touch(MotionEvent.ACTION_CANCEL, 0, 0, 11, 21, 1, 101, 201));
		// the next gesture starts afresh: its second finger is the secondary one
		view.onTouchEvent(touch(ACTION_DOWN, 0, 0, 30, 40));
		view.onTouchEvent(touch(ACTION_POINTER_DOWN, 1, 0, 30, 40, 1, 50, 60));
		assertEquals(Arrays.asList("201[10, 20]", "9204[100, 200]", "202[11, 21]", "9205[101, 201]", "201[30, 40]",
				"9204[50, 60]"), posted());
	}

	@Test
	public void glViewTouchesReadEachFingerAtItsIndex() throws Exception {
		activity = TwoNavStart.launch();
		// the GL view as its constructor leaves it: the host has no EGL to run the constructor with
		Class<?> unsafe = Class.forName("sun.misc.Unsafe");
		Field the = unsafe.getDeclaredField("theUnsafe");
		the.setAccessible(true);
		// allocateInstance builds the object without running any constructor, so the fields the
		// touch code reads are set by hand below.
		com.calvitec.twonav.TwoNavGlView view = (com.calvitec.twonav.TwoNavGlView) unsafe.getMethod("allocateInstance", Class.class)
				.invoke(the.get(null), com.calvitec.twonav.TwoNavGlView.class);
		for (Object[] f : new Object[][] { { "activity", activity }, { "debugConfig", TwoNavActivity.appConfig },
				{ "primaryPointerId", -1 }, { "secondaryPointerId", -1 } }) {
			Field field = view.getClass().getDeclaredField((String) f[0]);
			field.setAccessible(true);
			field.set(view, f[1]);
		}
		posted();
		view.onTouchEvent(touch(ACTION_DOWN, 0, 0, 10, 10));
		view.onTouchEvent(touch(ACTION_POINTER_DOWN, 1, 0, 10, 10, 1, 50, 50));
		view.onTouchEvent(touch(ACTION_POINTER_UP, 0, 0, 11, 11, 1, 51, 51));
		// finger 1 is now at index 0: finger 2 comes down at index 1, lifts, then finger 1 lifts
		view.onTouchEvent(touch(ACTION_POINTER_DOWN, 1, 1, 51, 51, 2, 90, 90));
		view.onTouchEvent(touch(ACTION_POINTER_UP, 1, 1, 51, 51, 2, 91, 91));
		view.onTouchEvent(touch(ACTION_UP, 0, 1, 52, 52));
		// a cancelled gesture releases its finger
		view.onTouchEvent(touch(ACTION_DOWN, 0, 0, 10, 10));
		view.onTouchEvent(touch(MotionEvent.ACTION_CANCEL, 0, 0, 12, 12));
		// When the primary lifts it posts 202, and finger 1 stays secondary. Finger 2 then becomes
		// primary with 201 and 202, finger 1's final lift is 9205, and the cancelled gesture posts
		// 202 at the cancel point.
		assertEquals(Arrays.asList("201[10, 10]", "9204[50, 50]", "202[11, 11]", "201[90, 90]", "202[91, 91]", "9205[52, 52]",
				"201[10, 10]", "202[12, 12]"), posted());
	}

	private boolean down(int key) {
		// Returns whether the activity handled the key.
		return activity.onKeyDown(key, new KeyEvent(KeyEvent.ACTION_DOWN, key));
	}

	private boolean up(int key) {
		return activity.onKeyUp(key, new KeyEvent(KeyEvent.ACTION_UP, key));
	}

	@Test
	public void keysArePostedAsVirtualKeys() throws Exception {
		activity = TwoNavStart.launch();
		posted();
		down(KEYCODE_A);
		up(KEYCODE_A);
		down(KEYCODE_BACK);
		up(KEYCODE_BACK);
		// A KEYCODE_UNKNOWN multiple event carries a character string; é arrives as a char post of
		// its code point, 233.
		activity.onKeyMultiple(KEYCODE_UNKNOWN, 1, new KeyEvent(0, "\u00e9", 0, 0));
		// 256 key down, 257 key up, 258 char
		assertEquals(Arrays.asList("100[97, 0]", "102[97, 0]", "101[97, 0]", "100[27, 0]", "101[27, 0]", "102[233, 0]"), posted());

		// the back key while the floating text box is shown is swallowed
		engine(() -> activity.jni.JNI_ShowFloatingEditTextCallBack("", 0, 0, 0, 100, 100, 200, InputType.TYPE_CLASS_TEXT));
		posted();
		// The non-short-circuit & runs both down and up, and both must report the key handled.
		assertTrue(down(KEYCODE_BACK) & up(KEYCODE_BACK));
		assertEquals(Arrays.asList(), posted());
	}

	@Test
	public void specialKeysMapToTheirVirtualKeys() throws Exception {
		activity = TwoNavStart.launch();
		posted();
		for (int key : new int[] { KEYCODE_ENTER, KEYCODE_DPAD_CENTER, KEYCODE_DPAD_UP, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_LEFT,
				KEYCODE_DPAD_RIGHT, KEYCODE_HOME, KEYCODE_MENU, KEYCODE_CALL, KEYCODE_SEARCH, KEYCODE_SHIFT_LEFT }) up(key);
		// Eleven keys give ten posts because SHIFT_LEFT posts nothing. ENTER and DPAD_CENTER share
		// 13, and MENU and CALL share 164.
		assertEquals(Arrays.asList("101[13, 0]", "101[13, 0]", "101[38, 0]", "101[40, 0]", "101[37, 0]", "101[39, 0]",
				"101[36, 0]", "101[164, 0]", "101[164, 0]", "101[170, 0]"), posted());

		// a back released with no press first is a backspace; a key kept in touch mode is dropped
		up(KEYCODE_BACK);
		down(KEYCODE_DEL);
		up(KEYCODE_DEL);
		// A key flagged FLAG_KEEP_TOUCH_MODE is refused, returns false and posts nothing.
		assertFalse(activity.onKeyDown(KEYCODE_A, new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KEYCODE_A, 0, 0, 0, 0, FLAG_KEEP_TOUCH_MODE)));
		assertEquals(Arrays.asList("100[8, 0]", "101[27, 0]", "100[8, 0]", "101[8, 0]"), posted());

		// with the soft keyboard up the first back is swallowed, the next one is posted
		engine(() -> activity.jni.JNI_ShowVirtualKeyboardCallBack());
		posted();
		down(KEYCODE_BACK);
		// Two presses, one post: the first press only dismisses the keyboard.
		down(KEYCODE_BACK);
		assertEquals(Arrays.asList("100[27, 0]"), posted());
	}

	@Test
	public void floatingTextBoxAndSoftKeyboard() throws Exception {
		activity = TwoNavStart.launch();
		engine(() -> activity.jni.JNI_ShowFloatingEditTextCallBack("abc", 10, 350, 10, 400, 210, 500, InputType.TYPE_CLASS_NUMBER));
		assertEquals(View.VISIBLE, activity.hiddenEditText.getVisibility());
		assertEquals("abc", activity.hiddenEditText.getText().toString());
		assertEquals(InputType.TYPE_CLASS_NUMBER, activity.hiddenEditText.getInputType());
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) activity.hiddenEditText.getLayoutParams();
		// 50 pixels between y and top: the height gives up 14 to keep 64
		assertEquals(Arrays.asList(10, 350, 200, 86), Arrays.asList(lp.leftMargin, lp.topMargin, lp.rightMargin, lp.bottomMargin));
		posted();
		activity.hiddenEditText.append("d");
		// The appended newline is not kept; it is turned into Enter down and up. Each edit posts
		// the text, so "abcd" is sent twice.
		activity.hiddenEditText.append("\n");
		assertEquals("abcd", activity.hiddenEditText.getText().toString());
		// 1029 the text, then Enter down and up for the newline
		assertEquals(Arrays.asList("405[compeEngine_modifyTextBoxValue, abcd]", "405[compeEngine_modifyTextBoxValue, abcd]",
				"100[13, 0]", "101[13, 0]"), posted());
		// 100 pixels between y and top: the height stands
		engine(() -> activity.jni.JNI_ShowFloatingEditTextCallBack("", 10, 300, 10, 400, 210, 500, InputType.TYPE_CLASS_TEXT));
		// The bottom margin keeps the full 100.
		assertEquals(100, ((FrameLayout.LayoutParams) activity.hiddenEditText.getLayoutParams()).bottomMargin);
		engine(() -> activity.jni.JNI_HideFloatingEditTextCallBack());
		// Hiding uses GONE, so the box takes no layout space, unlike the sand clock's INVISIBLE.
		assertEquals(View.GONE, activity.hiddenEditText.getVisibility());

		// the soft keyboard: message 1026 (0x402) says whether it is up
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		posted();
		engine(() -> activity.jni.JNI_ShowVirtualKeyboardCallBack());
		// The callback really raises the input method, not just the engine message.
		assertTrue(shadowOf(imm).isSoftInputVisible());
		assertEquals(Arrays.asList("402[1, 0]"), posted());
		engine(() -> activity.jni.JNI_HideVirtualKeyboardCallBack());
		assertFalse(shadowOf(imm).isSoftInputVisible());
		assertEquals(Arrays.asList("402[0, 0]"), posted());
	}

	@Test
	public void newlineInsideTextBox() throws Exception {
		activity = TwoNavStart.launch();
		engine(() -> activity.jni.JNI_ShowFloatingEditTextCallBack("abcd", 10, 300, 10, 400, 210, 500, InputType.TYPE_CLASS_TEXT));
		posted();
		// Enter typed with the cursor after "ab": the newline goes, the text and the cursor stay, one Enter
		activity.hiddenEditText.getText().insert(2, "\n");
		assertEquals(Arrays.asList("abcd", 2), Arrays.asList(activity.hiddenEditText.getText().toString(), activity.hiddenEditText.getSelectionStart()));
		assertEquals(Arrays.asList("405[compeEngine_modifyTextBoxValue, abcd]", "100[13, 0]", "101[13, 0]"), posted());
	}

	@Test
	public void sandClockAndErrorDialog() throws Exception {
		activity = TwoNavStart.launch();
		// The first flag shows or hides the clock and runs or stops its animation; the second
		// chooses the grey filter.
		engine(() -> activity.jni.JNI_ShowHideSandClock(true, true));
		assertEquals(View.VISIBLE, activity.sandClockView.getVisibility());
		assertTrue(activity.sandClockAnimation.isRunning());
		assertSame(activity.greyFilter, activity.sandClockView.getColorFilter());
		engine(() -> activity.jni.JNI_ShowHideSandClock(true, false));
		assertNull(activity.sandClockView.getColorFilter());
		engine(() -> activity.jni.JNI_ShowHideSandClock(false, false));
		assertEquals(View.INVISIBLE, activity.sandClockView.getVisibility());
		assertFalse(activity.sandClockAnimation.isRunning());

		// Returns true and shows the title and message in a dialog.
		assertTrue(engine(() -> activity.jni.JNI_ShowModalErrorMessageCallBack("Map", "File not found")));
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Map", shadowOf(dialog).getTitle().toString());
		assertEquals("File not found", shadowOf(dialog).getMessage().toString());
		// Cancelling the dialog clears the stored title and message on the jni object.
		dialog.cancel();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(activity.jni.errorTitle);
		assertNull(activity.jni.errorMessage);
	}

	@Test
	public void clipboardFromTheEngineThread() throws Exception {
		activity = TwoNavStart.launch();
		// JNI_SetTextBuf returns the clipboard's text to the engine, "" while the clipboard is
		// empty; JNI_GetTextBuf puts the engine's text on the clipboard.
		assertEquals("", engine(() -> utilities.JNI_SetTextBuf()));
		engine(() -> utilities.JNI_GetTextBuf("41.38 2.17"));
		ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("41.38 2.17", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		clipboard.setPrimaryClip(ClipData.newPlainText("text", "Route 7"));
		assertEquals("Route 7", engine(() -> utilities.JNI_SetTextBuf()));
	}

	@Test
	public void shutdownFinishesAndStopsCallbacks() throws Exception {
		activity = TwoNavStart.launch();
		// After shutdown the activity is finishing and its timer is null.
		engine(() -> activity.jni.JNI_ShutdownCallBack());
		assertTrue(activity.isFinishing());
		assertNull(activity.timer);
		// Cleared so that any paint after shutdown would show.
		calls.clear();
		assertFalse(engine(() -> activity.jni.JNI_RepaintCallBack()));
		// Repaint and GPS callbacks both return false once the activity has shut down.
		assertFalse(engine(() -> activity.jni.JNI_GPSConnectionCallBack(true)));
		assertTrue(calls("PDAUIEnginePaint").isEmpty());
	}
}
