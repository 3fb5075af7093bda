// Stand-in for the C2DM client's base receiver service: turns registration and message intents
// into calls of its subclass.
package com.google.android.c2dm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public abstract class C2DMBaseReceiver extends IntentService {
	private final String senderId;

	public C2DMBaseReceiver(String senderId) {
		super(senderId);
		this.senderId = senderId;
	}

	/** Registered: the id is stored (a.a(context) reads it). */
	public abstract void a(Context context);

	/** A message arrived. */
	public abstract void a(Intent intent);

	/** Registration error. */
	public abstract void a(String errorId);

	/** Unregistered. */
	public abstract void b(Context context);

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null)
			return;
		if ("com.google.android.c2dm.intent.REGISTRATION".equals(intent.getAction())) {
			String registrationId = intent.getStringExtra("registration_id");
			String error = intent.getStringExtra("error");
			if (error != null) {
				Log.w("twonav", "C2DM registration error " + error + " (sender " + senderId + ")");
				a(error);
			} else if (intent.getStringExtra("unregistered") != null) {
				com.google.android.c2dm.a.b(this, null);
				b(this);
			} else if (registrationId != null) {
				com.google.android.c2dm.a.b(this, registrationId);
				a(this);
			}
		} else if ("com.google.android.c2dm.intent.RECEIVE".equals(intent.getAction())) {
			a(intent);
		}
	}
}
