/*
 * Turns each incoming push message into a status-bar notification that reopens TwoNavActivity with
 * the message and payload, then plays a sound named by the message from the app's assets. The
 * other overrides forward a value or an error id to static TwoNavActivity hooks, or broadcast a
 * UI-update intent. Every step swallows its exceptions, so failures end silently.
 */
package com.calvitec.twonav;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;

import com.calvitec.twonav.app.TwoNavActivity;
import com.google.android.c2dm.C2DMBaseReceiver;

public class C2DMReceiver extends C2DMBaseReceiver  { 

	/**
	 * Grows by one per message on this instance and is shown as the notification's number, so the
	 * third message shows 3.
	 */
	private int notificationCount; 

	public C2DMReceiver() { 
		super("push-sender@mail.example"); 

		try{		
			notificationCount = 0;
		} catch(Exception e){
		}
	} 

	@Override 
	public final void a(Context context) { 
		try{
			TwoNavActivity.onPushRegistered(com.google.android.c2dm.a.a(context));
		} catch(Exception e){
		}
	} 

	@Override 
	public final void a(Intent intent) { 
		String message = null, payload = null, rawSound = null;

		try{
			Bundle extras = intent.getExtras();
			// Without extras there is nothing to show, so neither a notification nor a sound
			// follows.
			if (extras == null) {
				return;
			}

			// A non-String extra makes the cast throw, and the catch then returns before any
			// notification or sound.
			message = (String) extras.get("message");
			payload = (String) extras.get("payload");
			rawSound = (String) extras.get("sound");

			CharSequence notificationTitle = this.getText(R.string.app_name_trial);
			Notification notification = new Notification(R.drawable.icon_push, notificationTitle, System.currentTimeMillis());
			notification.defaults |= Notification.DEFAULT_VIBRATE;
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			notificationCount++;
			notification.number = notificationCount;

			Intent n_intent = new Intent(this, TwoNavActivity.class);
			n_intent.putExtra("payload", payload);
			n_intent.putExtra("message", message);
			
			// These flags reuse a running TwoNavActivity instead of stacking a new copy on top of
			// it.
			n_intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

			// FLAG_CANCEL_CURRENT replaces the earlier pending intent, so tapping carries the
			// latest message's extras.
			notification.setLatestEventInfo(C2DMReceiver.this, notificationTitle, message, PendingIntent.getActivity(C2DMReceiver.this, 0, n_intent, PendingIntent.FLAG_CANCEL_CURRENT));

			final NotificationManager nm = (NotificationManager) C2DMReceiver.this.getSystemService(Context.NOTIFICATION_SERVICE);
			// The fixed id 2 makes each message replace the previous notification rather than add
			// another.
			nm.notify(2, notification);
		} catch(Exception e){
			return;
		}

		// Play the requested notification sound from the bundled assets
		try{
			AssetManager assetManager = getAssets();

			// A missing "sound" extra becomes "symbols/sounds/null". openFd then throws, and the
			// catch skips playback before any player is made.
			AssetFileDescriptor fd = assetManager.openFd("symbols/sounds/" + rawSound);
			MediaPlayer mp = new MediaPlayer();
			mp.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
			fd.close();
			mp.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
			mp.prepare();
			// wait needs the player's monitor; playback gets up to one second before release.
			synchronized(mp){
				mp.start();
				mp.wait(1000);
			}
			mp.release();

		} catch(Exception e){
		}			
	}

	@Override
	public final void a(String errid) {
		try{
			TwoNavActivity.onPushError(errid);			
		}catch(Exception e){};
	}

	@Override 
	public final void b(Context context) { 
		try{		
			Intent uiupdate = new Intent("com.google.ctp.UPDATE_UI");
			context.sendBroadcast(uiupdate);
		}catch(Exception e){};
	} 
}
