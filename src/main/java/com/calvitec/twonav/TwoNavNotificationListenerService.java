/*
 * The static fields are filled in onCreate, so isListenerEnabled answers false until the system
 * has created the service. After that, it checks the secure enabled_notification_listeners setting
 * for this component. Each posted notification becomes one event for NotificationAccessHelper,
 * carrying the package name and five text extras.
 */
package com.calvitec.twonav;

import android.app.Activity;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.util.Log;

/**
 * Lets the app check whether notification access is granted, and hands posted notifications on
 * as POSTED events. Removed notifications are ignored.
 */
public class TwoNavNotificationListenerService extends NotificationListenerService
{
	private static TwoNavNotificationListenerService instance;
	private static Context context;
	/**
	 * Set in onCreate and never reset here, so it only records that the service was created at
	 * least once in this process.
	 */
	private static boolean listening;
	public static Activity activity;

	public static TwoNavNotificationListenerService getInstance()
	{
		return instance;
	}

	public static boolean isListenerEnabled()
	{
		// The listening check also ensures that context has been set before it is used below.
		if(listening)
		{
			ComponentName componentName = new ComponentName(context, TwoNavNotificationListenerService.class);
			String enabledListeners = Settings.Secure.getString(context.getContentResolver(), "enabled_notification_listeners");
			// A plain substring test of the setting against this component's flattened name
			// decides the result, and a missing setting counts as not enabled.
			return enabledListeners==null ? false : enabledListeners.contains(componentName.flattenToString());
		}
		else
			return false;
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		Log.d("twonav", "XYZ TwoNavNotificationListenerService onBind");

		return super.onBind(intent);
	}

	@Override
	public void onCreate()
	{
		super.onCreate();

		// context, listening and instance are static, so they outlive this object and are shared
		// with isListenerEnabled and getInstance.
		context = this.getApplicationContext();
		listening = true;
		instance = this;

		Log.d("twonav", "XYZ TwoNavNotificationListenerService onCreate");
	}

	@Override
	public void onDestroy()
	{
		Log.d("twonav", "XYZ TwoNavNotificationListenerService onDestroy");

		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		Log.d("twonav", "XYZ TwoNavNotificationListenerService onStartCommand");
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onNotificationPosted(StatusBarNotification sbn)
	{
		Bundle extras = sbn.getNotification().extras;
		// After the package name, the arguments are title, text, big text, sub text and info text,
		// in that order; each one is "" when absent.
		NotificationAccessHelper.broadcastEvent(new TwoNavNotificationEvent(NotificationEventType.POSTED, sbn.getPackageName(),
				text(extras, Notification.EXTRA_TITLE), text(extras, Notification.EXTRA_TEXT), text(extras, Notification.EXTRA_BIG_TEXT),
				text(extras, Notification.EXTRA_SUB_TEXT), text(extras, Notification.EXTRA_INFO_TEXT)));
	}

	// The extra's text, "" where the notification has none
	private static String text(Bundle extras, String key)
	{
		CharSequence value = extras.getCharSequence(key);
		// toString drops any styling spans, so only plain text is forwarded.
		return value==null ? "" : value.toString();
	}

	@Override
	public void onNotificationRemoved(StatusBarNotification sbn)
	{
		// Do nothing
	}
}
