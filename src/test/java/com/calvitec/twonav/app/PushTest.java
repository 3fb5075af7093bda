/*
 * Exercises push handling under Robolectric: registration at launch, messages that arrive as a
 * broadcast and are then handled by GcmIntentService, the older C2DMReceiver path, and other apps'
 * notifications forwarded by a listener service and an accessibility service. What reaches the
 * engine is read from the calls ShadowTwoNavActivity records, through the last and engine helpers
 * imported from GpsTest. Every test relies on newProcess having reset the static state first.
 * deliver replays the platform's sequence of broadcast, started service and wake lock.
 */
package com.calvitec.twonav.app;

import android.app.Application;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.view.accessibility.AccessibilityEvent;

import com.calvitec.twonav.C2DMReceiver;
import com.calvitec.twonav.GcmIntentService;
import com.calvitec.twonav.TwoNavNotificationAccessibilityService;
import com.calvitec.twonav.TwoNavNotificationListenerService;
import com.calvitec.twonav.TwoNavStart;
import com.calvitec.twonav.ble.BluetoothController;
import com.calvitec.twonav.engine.ShadowTwoNavActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPowerManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.List;

import static com.calvitec.twonav.GpsTest.engine;
import static com.calvitec.twonav.GpsTest.last;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

	/**
	 * Action of an incoming message, used by both the GCM and the C2DM path.
	 */
	static final String RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
	final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Shadow of the application, used to pull the services the app started.
	 */
	final ShadowApplication host = shadowOf(app);

	// each test is a new process: the statics a start finds unset
	@Before
	public void newProcess() throws Exception {
		// Static fields keep their values from earlier tests, so push is switched back on.
		TwoNavActivity.gcmPushEnabled = true;
		// The BluetoothController singleton is cleared by reflection so each launch builds a new
		// one.
		Field controller = BluetoothController.class.getDeclaredField("instance");
		controller.setAccessible(true);
		controller.set(null, null);
	}

	// what the host does with an intent for an IntentService: its worker runs onHandleIntent
	static void handle(IntentService service, Intent intent) throws Exception {
		// Reflection is needed because onHandleIntent is protected; calling it on the test thread
		// makes handling synchronous, with no worker thread.
		Method onHandleIntent = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
		onHandleIntent.setAccessible(true);
		onHandleIntent.invoke(service, intent);
	}

	// a push as Android delivers it: the broadcast, then the service the receiver started
	void deliver(Intent push) throws Exception {
		// The app's own package is added as the category, and idling the looper lets the receiver
		// run.
		app.sendBroadcast(push.addCategory(app.getPackageName()));
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = host.getNextStartedService();
		assertEquals(GcmIntentService.class.getName(), started.getComponent().getClassName());
		// The wake lock must be held while the service is pending, and released once
		// onHandleIntent returns.
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		handle(Robolectric.buildService(GcmIntentService.class, started).create().get(), started);
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
	}

	static Object[] await(String name) throws InterruptedException {
		// Registration reaches the engine from another thread, so this polls every 20 ms for up to
		// ten seconds. It returns null on timeout, which makes the caller's assertArrayEquals
		// fail.
		for (long end = System.currentTimeMillis() + 10000; last(name) == null && System.currentTimeMillis() < end; )
			Thread.sleep(20);
		return last(name);
	}

	Notification notification() {
		// Id 2 is the one the app's push notifications use; null when none was posted.
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(2);
	}

	@Test
	public void gcmIdIsRegisteredStoredAndHandedToTheEngine() throws Exception {
		TwoNavActivity activity = TwoNavStart.launch();
		SharedPreferences prefs = app.getSharedPreferences("TwoNavActivity", 0);
		String id = prefs.getString("registration_id", "");
		// The stored id must start with the sender id and a colon. The stored appVersion 1 is what
		// the next test's launch compares against.
		assertTrue(id, id.startsWith(activity.getSenderId() + ":"));
		assertEquals(1, prefs.getInt("appVersion", 0));
		// Command 3219 hands the same id to the engine.
		assertArrayEquals(new Object[] {3219, id}, await("PDAUIEngineRunCommand"));
	}

	@Test
	public void anIdStoredUnderAnotherVersionIsRenewed() throws Exception {
		// A stored version of 0 differs from the current 1, so the launch must register again
		// rather than reuse "old".
		app.getSharedPreferences("TwoNavActivity", 0).edit().putString("registration_id", "old").putInt("appVersion", 0).commit();
		TwoNavStart.launch();
		String id = app.getSharedPreferences("TwoNavActivity", 0).getString("registration_id", "");
		assertNotEquals("old", id);
		assertArrayEquals(new Object[] {3219, id}, await("PDAUIEngineRunCommand"));
	}

	@Test
	public void gcmMessageGoesToTheEngineOrToANotification() throws Exception {
		TwoNavActivity activity = TwoNavStart.launch();
		deliver(new Intent(RECEIVE).putExtra("message", "Road closed").putExtra("prdata", "42"));
		// In the foreground, prdata and text are folded into one command string under message
		// 1029. For "42" and "Road closed" this gives "CompeEngCommand:3221,42|actv=1,Road
		// closed|actv=1".
		assertArrayEquals(new Object[] {1029, "CompeEngCommand:3221,42|actv=1,Road closed|actv=1", ""},
				last("PDAUIEnginePostMessageString"));
		// the app in the background: a notification whose tap brings the message to the activity
		activity.onPause();
		// Clears the recorded calls so last sees only what the second push does.
		ShadowTwoNavActivity.reset();
		deliver(new Intent(RECEIVE).putExtra("message", "Road open").putExtra("prdata", "43"));
		assertNull(last("PDAUIEnginePostMessageString"));
		// The first intent the notification's pending intent would launch.
		Intent tap = shadowOf(notification().contentIntent).getSavedIntents()[0];
		assertEquals(TwoNavActivity.class.getName(), tap.getComponent().getClassName());
		// Replaying the tap produces the same post the foreground path made directly.
		activity.onNewIntent(tap);
		assertArrayEquals(new Object[] {1029, "CompeEngCommand:3221,43|actv=1,Road open|actv=1", ""},
				last("PDAUIEnginePostMessageString"));
	}

	@Test
	public void gcmMessagesOfOtherTypesAndEmptyOnesAreDropped() throws Exception {
		TwoNavStart.launch();
		// A message_type other than a plain message drops the push even though it has text.
		deliver(new Intent(RECEIVE).putExtra("message", "x").putExtra("message_type", "send_error"));
		deliver(new Intent(RECEIVE).putExtra("message", "x").putExtra("message_type", "deleted_messages"));
		GcmIntentService service = Robolectric.buildService(GcmIntentService.class).create().get();
		// Handled directly, with no broadcast: a receive with empty extras, then a registration
		// intent carrying a message.
		handle(service, new Intent(RECEIVE).putExtras(new Bundle()));
		handle(service, new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("message", "x"));
		assertNull(last("PDAUIEnginePostMessageString"));
		// Dropped pushes must not produce a notification either.
		assertNull(notification());
	}

	@Test
	public void c2dmHandsTheIdToTheAppAndNotifiesMessages() throws Exception {
		// No launch here: the C2DM receiver has to work without an activity.
		ShadowTwoNavActivity.reset();
		C2DMReceiver receiver = Robolectric.buildService(C2DMReceiver.class).create().get();
		// The registration id goes to the engine as command 3219, like the GCM id.
		handle(receiver, new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "c2dm-id"));
		assertArrayEquals(new Object[] {3219, "c2dm-id"}, await("PDAUIEngineRunCommand"));
		handle(receiver, new Intent(RECEIVE).putExtra("message", "Hello").putExtra("payload", "p=1"));
		// The tap intent carries the push's payload extra to the activity.
		Intent tap = shadowOf(notification().contentIntent).getSavedIntent();
		assertEquals(TwoNavActivity.class.getName(), tap.getComponent().getClassName());
		assertEquals("p=1", tap.getStringExtra("payload"));
		// A registration error is logged under the tag "twonav" with the error code appended.
		handle(receiver, new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("error", "SERVICE_NOT_AVAILABLE"));
		boolean logged = false;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("twonav"))
			logged |= item.msg.equals("GCM Push error SERVICE_NOT_AVAILABLE");
		assertTrue(logged);
	}

	@Test
	public void otherAppsNotificationsReachTheEngine() throws Exception {
		TwoNavStart.launch();
		TwoNavNotificationListenerService listener = Robolectric.buildService(TwoNavNotificationListenerService.class).create().get();
		TwoNavNotificationAccessibilityService service = Robolectric.buildService(TwoNavNotificationAccessibilityService.class).create().get();
		// Only this first event is forwarded; the next two are the ones the comment below drops.
		service.onAccessibilityEvent(event(AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED, Notification.class.getName()));
		// a toast and a window change are dropped
		service.onAccessibilityEvent(event(AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED, "android.widget.Toast$TN"));
		service.onAccessibilityEvent(event(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED, Notification.class.getName()));
		shadowOf(Looper.getMainLooper()).idle();
		// Each forwarded notification is one buffer message.
		List<ShadowTwoNavActivity.Call> sent = ShadowTwoNavActivity.calls("PDAUIEnginePostMessageBuffer");
		assertEquals(1, sent.size());
		byte[] bytes = "POSTED|org.example.chat||See you at 8|||".getBytes(StandardCharsets.UTF_8);
		// The buffer is message 0x407, name "Notification_Event", the UTF-8 bytes and their count.
		// The fields are POSTED, package, title, text, big text, subtext and content info. An
		// accessibility event supplies only package and text, so the rest are "".
		assertArrayEquals(new Object[] {0x407, "Notification_Event", bytes, bytes.length}, sent.get(0).args);
		// the notification listener hands on what other apps post, "" for what a notification lacks
		listener.onNotificationPosted(posted("org.example.mail", new Notification.Builder(app, "mail").setContentTitle("Ana")
				.setContentText("Lunch?").setStyle(new Notification.BigTextStyle().bigText("Lunch on Friday?"))
				.setSubText("Work").setContentInfo("2 new").build()));
		listener.onNotificationPosted(posted("org.example.news", new Notification.Builder(app, "news").setContentTitle("Rain").build()));
		shadowOf(Looper.getMainLooper()).idle();
		sent = ShadowTwoNavActivity.calls("PDAUIEnginePostMessageBuffer");
		// Three in all: the accessibility event's buffer plus one for each posted notification.
		assertEquals(3, sent.size());
		// The mail example fills every field: title Ana, text, big text, subtext Work and content
		// info "2 new".
		assertEquals("POSTED|org.example.mail|Ana|Lunch?|Lunch on Friday?|Work|2 new", new String((byte[]) sent.get(1).args[2], StandardCharsets.UTF_8));
		assertEquals("POSTED|org.example.news|Rain||||", new String((byte[]) sent.get(2).args[2], StandardCharsets.UTF_8));
		// a notification event with no text goes on with empty data
		AccessibilityEvent bare = event(AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED, Notification.class.getName());
		// Emptying the event's text list leaves only the package to forward.
		bare.getText().clear();
		service.onAccessibilityEvent(bare);
		shadowOf(Looper.getMainLooper()).idle();
		sent = ShadowTwoNavActivity.calls("PDAUIEnginePostMessageBuffer");
		// Index 3 is the fourth buffer, after the three above.
		assertEquals("POSTED|org.example.chat|||||", new String((byte[]) sent.get(3).args[2], StandardCharsets.UTF_8));
	}

	static StatusBarNotification posted(String packageName, Notification notification) {
		// Id 1, no tag, and the current process's user; the package is used as both package and op
		// package.
		return new StatusBarNotification(packageName, packageName, 1, null, 0, 0, notification, Process.myUserHandle(), null, 0);
	}

	/**
	 * Every event claims to come from org.example.chat and carries the text "See you at 8".
	 */
	static AccessibilityEvent event(int type, String className) {
		AccessibilityEvent event = AccessibilityEvent.obtain(type);
		event.setClassName(className);
		event.setPackageName("org.example.chat");
		event.getText().add("See you at 8");
		return event;
	}

	@Test
	public void notificationAccessIsAnsweredAndAsked() throws Exception {
		TwoNavActivity activity = TwoNavStart.launch();
		// Creating the service is not enough: the engine's answer follows the
		// enabled_notification_listeners setting.
		Robolectric.buildService(TwoNavNotificationListenerService.class).create();
		assertEquals(false, engine(activity, "JNI_IsNotificationListenerRunning"));
		// The flattened component name of the listener is what marks it as enabled.
		Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
				new ComponentName(app, TwoNavNotificationListenerService.class).flattenToString());
		assertEquals(true, engine(activity, "JNI_IsNotificationListenerRunning"));
		engine(activity, "JNI_NotificationAskUserPermission");
		// Asking for permission opens the notification-listener settings screen.
		assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
	}
}
