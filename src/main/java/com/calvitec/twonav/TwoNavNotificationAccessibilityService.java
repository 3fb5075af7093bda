/*
 * Accessibility service that turns notification state changes from any app into POSTED events for
 * NotificationAccessHelper. These are the same event type that TwoNavNotificationListenerService
 * produces, but they carry only the package name and the first text item. onServiceConnected
 * records the instance and limits the delivered events to notification state changes.
 * onAccessibilityEvent then filters again by class name and event type before forwarding.
 */
package com.calvitec.twonav;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.content.Intent;
import android.util.Log;
import android.view.accessibility.AccessibilityEvent;

import com.calvitec.twonav.app.TwoNavActivity;

public class TwoNavNotificationAccessibilityService extends AccessibilityService
{
	/**
	 * Set in onServiceConnected and not cleared on destroy, so getInstance returns null only
	 * before the first connection.
	 */
	private static TwoNavNotificationAccessibilityService instance;
	public static TwoNavActivity activity;

	public static TwoNavNotificationAccessibilityService getInstance()
	{
		return instance;
	}

	@Override
	public void onAccessibilityEvent(AccessibilityEvent event)
	{
		String eventCategory = event.getClassName().toString();
		// Events whose source class name does not mention android.app.Notification are dropped
		// before the event type is checked.
		if(!eventCategory.contains("android.app.Notification"))
			return;

		if(event.getEventType()==AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED)
		{
			String packageName = event.getPackageName().toString();
			// Only the first text item is forwarded, as the event's data ("" when the event has no
			// text). The remaining fields are sent empty.
			String data = event.getText().isEmpty() ? "" : event.getText().get(0).toString();

			// The data goes into the same argument slot that TwoNavNotificationListenerService
			// fills with the notification's main text, and the title and the other texts stay
			// empty.
			NotificationAccessHelper.broadcastEvent(new TwoNavNotificationEvent(NotificationEventType.POSTED, packageName, "", data, "", "", ""));
		}

	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		Log.d("twonav", "XYZ TwoNavNotificationAccessibilityService onCreate");
	}

	@Override
	public void onDestroy()
	{
		Log.d("twonav", "XYZ TwoNavNotificationAccessibilityService onDestroy");

		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		Log.d("twonav", "XYZ TwoNavNotificationAccessibilityService onStartCommand");

		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onInterrupt()
	{
		Log.e("twonav", "XYZ onInterrupt");
	}

	@Override
	protected void onServiceConnected()
	{
		Log.d("twonav", "XYZ TwoNavNotificationAccessibilityService onServiceConnected");

		instance = this;

		// A fresh info object replaces the service's configuration. Only notification state
		// changes are delivered, with a 100 ms notification timeout.
		AccessibilityServiceInfo info = new AccessibilityServiceInfo();
		info.eventTypes = AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED;
		info.feedbackType = AccessibilityServiceInfo.FEEDBACK_ALL_MASK;
		info.notificationTimeout = 100;

		this.setServiceInfo(info);
	}
}
