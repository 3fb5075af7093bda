/*
 * Chooses between two ways of reaching notifications by API level: the notification listener
 * service from Jelly Bean MR2 (API 18) upward, the accessibility service below it.
 * registerActivity records the level in sdkLevel and hands the activity to the chosen service's
 * static field, which the other methods then read.
 */
package com.calvitec.twonav;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.calvitec.twonav.app.TwoNavActivity;

public class NotificationAccessHelper {
	
	/**
	 * Stays -1 until registerActivity runs; being below every API level, it sends calls to the
	 * accessibility branch until then.
	 */
	private static int sdkLevel = -1;
	
	/**
	 * Opens the screen where the user grants access: notification listener settings on API 18 and
	 * up, otherwise accessibility settings, started for a result with request code 0.
	 */
	public static void openNotificationSettings(){		
		if (sdkLevel >= Build.VERSION_CODES.JELLY_BEAN_MR2){
			Activity activity = TwoNavNotificationListenerService.activity;
			Intent intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
			TwoNavNotificationListenerService.activity.startActivity(intent);
		} else {
			TwoNavActivity activity = TwoNavNotificationAccessibilityService.activity;	
			Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
			TwoNavNotificationAccessibilityService.activity.startActivityForResult(intent, 0);
		}		
	}

	public static boolean isNotificationAccessEnabled(){
		boolean accessEnabled = false;
		
		if (sdkLevel >= Build.VERSION_CODES.JELLY_BEAN_MR2){
			// On newer levels the answer comes wholly from the listener service; otherwise
			// accessEnabled stays false and only the early return can yield true.
			accessEnabled = TwoNavNotificationListenerService.isListenerEnabled();
		} else {
			// With no registered activity there is no content resolver to read settings from, so
			// the method returns false.
			if ((TwoNavActivity) TwoNavNotificationAccessibilityService.activity != null){
				
				int accessibilityEnabled = 0;
				final String service = "com.calvitec.twonav/com.calvitec.twonav.TwoNavNotificationAccessibilityService";
				try {
					// If the setting is missing, the failure is logged and accessibilityEnabled
					// stays 0, which reads as disabled.
					accessibilityEnabled = Settings.Secure.getInt(
				            ((TwoNavActivity) TwoNavNotificationAccessibilityService.activity).getContentResolver(),
				            android.provider.Settings.Secure.ACCESSIBILITY_ENABLED);
					Log.d("twonav", "ACCESSIBILITY: " + accessibilityEnabled); 
				} catch (Settings.SettingNotFoundException e) {
					Log.d("twonav", "Error finding setting, default accessibility to not found: " 
				        + e.getMessage());
				}
				TextUtils.SimpleStringSplitter mStringColonSplitter = new TextUtils.SimpleStringSplitter(':');

				if (accessibilityEnabled==1){
					Log.d("twonav", "***ACCESSIBILIY IS ENABLED***: ");

					String settingValue = Settings.Secure.getString(
						TwoNavNotificationAccessibilityService.activity.getContentResolver(),
							Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
					Log.d("twonav", "Setting: "+ settingValue);
					// ENABLED_ACCESSIBILITY_SERVICES is a colon-separated list of component names,
					// and each entry is compared to this app's service ignoring case. For example,
					// "a/b:com.calvitec.twonav/com.calvitec.twonav.TwoNavNotificationAccessibilityService"
					// matches on the second entry.
					if (settingValue != null) {            
			            mStringColonSplitter.setString(settingValue);
			            while (mStringColonSplitter.hasNext()) {
			                String accessibilityService = mStringColonSplitter.next();
			                Log.d("twonav", "Setting: " + accessibilityService);
			                if (accessibilityService.equalsIgnoreCase(service)){
			                    Log.d("twonav", "We've found the correct setting - accessibility is switched on!");
			                    return true;
			                }
			            }
			        }

			        Log.d("twonav", "***END***");
				} else {
					Log.d("twonav", "***ACCESSIBILIY IS DISABLED***");
				}
			}
			
		}				
			
		return accessEnabled;
	}
	
	/**
	 * Sends the event as the extra of a TN_NOTIFICATIONS_EVENTS broadcast, through the service
	 * instance that matches the API level; putExtra needs the event to be Parcelable or
	 * Serializable.
	 */
	public static void broadcastEvent(TwoNavNotificationEvent event){
		Intent broadcastIntent = new Intent("TN_NOTIFICATIONS_EVENTS");
		broadcastIntent.setAction("TN_NOTIFICATIONS_EVENTS");
		broadcastIntent.putExtra("TwoNavNotificationEvent", event);
		
		if (sdkLevel >= Build.VERSION_CODES.JELLY_BEAN_MR2){
			TwoNavNotificationListenerService.getInstance().sendBroadcast(broadcastIntent);
		} else {
			TwoNavNotificationAccessibilityService.getInstance().sendBroadcast(broadcastIntent);
		}
	}
	
	public static void registerActivity(TwoNavActivity activity){
		// The level comes from the activity's apiLevel field, not from Build.VERSION.SDK_INT.
		sdkLevel = activity.apiLevel;
		if (sdkLevel >= Build.VERSION_CODES.JELLY_BEAN_MR2){
			Log.w("twonav", "QRS Notifications will use NotificationsListener");
			TwoNavNotificationListenerService.activity = activity;
		} else {
			Log.w("twonav", "QRS Notifications will use AccessibilityService");
			TwoNavNotificationAccessibilityService.activity = activity;
		}
	}

}
