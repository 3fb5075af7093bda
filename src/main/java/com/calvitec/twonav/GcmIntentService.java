/*
 * Handles incoming push message intents on the IntentService worker thread. It reads the message
 * text and payload from the extras, then either hands them straight to the running TwoNavActivity
 * or posts a status bar notification that opens the activity with both values as intent extras.
 * Only intents whose action is the C2DM RECEIVE action and whose message type is missing or "gcm"
 * lead to either result. The wake lock held by the starting receiver is released at the end of
 * each pass through onHandleIntent.
 */
package com.calvitec.twonav;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.legacy.content.WakefulBroadcastReceiver;

import com.calvitec.common.CompeApplication;
import com.calvitec.twonav.app.TwoNavActivity;

public class GcmIntentService extends IntentService
{
	public final int                  sdkVersion = Build.VERSION.SDK_INT;
	private NotificationManager       notificationManager;
	androidx.core.app.NotificationCompat.Builder notificationBuilder;

	public GcmIntentService()
	{
		super("GcmIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		Bundle extras = intent.getExtras();
		com.google.android.gms.gcm.d.a(this);
		String MessageType;
		// Any other action leaves MessageType null, so neither the error checks nor the "gcm"
		// branch below match and nothing is shown.
		if("com.google.android.c2dm.intent.RECEIVE".equals(intent.getAction()))
		{
			MessageType = intent.getStringExtra("message_type");
			// A RECEIVE intent without a message_type extra is treated as an ordinary "gcm"
			// message.
			if(MessageType==null)
				MessageType =  "gcm";
		}
		else
			MessageType = null;

		if(!extras.isEmpty())
		{
			String prData = extras.getString("prdata");
			// Missing prdata or message extras become empty strings, so the concatenation and the
			// intent extras below never carry null.
			if(prData==null)
				prData = "";
			String msg = extras.getString("message");
			if(msg==null)
				msg = "";

			if(!"send_error".equals(MessageType) && !"deleted_messages".equals(MessageType))
			{
				if("gcm".equals(MessageType))
				{
					// Both delivery paths get the payload with "|actv=1" appended, e.g. "id=5"
					// becomes "id=5|actv=1".
					prData = prData + "|actv=1";
					// The activity is called directly only when the application reports that it is
					// both ready and primary; in every other case a notification is posted
					// instead.
					if(CompeApplication.isReady() && CompeApplication.isPrimary())
					{
						((TwoNavActivity)CompeApplication.getDelegate()).showPushMessage(msg, prData);
					}
					else
					{
						androidx.core.app.NotificationCompat.Builder n = new androidx.core.app.NotificationCompat.Builder(GcmIntentService.this);
						n.setSmallIcon(R.drawable.icon_push);
						n.setContentTitle("TwoNav");
						n.setContentText(msg);
						n.setAutoCancel(true);
						Notification notification;
						this.notificationBuilder = n;
						Intent intentNotification = new Intent(GcmIntentService.this, TwoNavActivity.class);
						intentNotification.putExtra("AppIntentMsg", msg);
						intentNotification.putExtra("AppIntentPrData", prData);
						// From API 11 the pending intent is built through a TaskStackBuilder, so
						// that TwoNavActivity's declared parent activities sit beneath it in the
						// back stack.
						if(this.sdkVersion >= 11)
						{
							TaskStackBuilder stackBuilder = TaskStackBuilder.create(GcmIntentService.this);
							stackBuilder.addParentStack(TwoNavActivity.class);
							stackBuilder.addNextIntent(intentNotification);
							PendingIntent contentIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
							this.notificationBuilder.setContentIntent(contentIntent);
							notification = this.notificationBuilder.build();
						}
						else
						{
							PendingIntent.getActivity(GcmIntentService.this, 0, intentNotification, PendingIntent.FLAG_UPDATE_CURRENT);
							notification = new Notification(R.drawable.icon_push, "TwoNav", System.currentTimeMillis());
						}

						notification.defaults |= 0xffffffff;
						this.notificationManager = (NotificationManager)this.getSystemService("notification");
						// Because the id is fixed at 2, a newer push replaces the earlier
						// notification instead of adding another one.
						this.notificationManager.notify(2, notification);
					}
				}
			}
		}

		// Release the wake lock provided by the WakefulBroadcastReceiver.
		WakefulBroadcastReceiver.completeWakefulIntent(intent);
	}
}
