// Stand-in for the Google Play services API client: connects at once, reporting on the main looper.
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

import java.util.List;

public class s {
	private final List<q> connectionCallbacks;
	private boolean connecting;
	private boolean connected;

	s(List<q> connectionCallbacks) {
		this.connectionCallbacks = connectionCallbacks;
	}

	/** Connect: the callbacks hear h(null) later, from the main looper, as from the real service. */
	public void d() {
		connecting = true;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (!connecting)
					return;
				connecting = false;
				connected = true;
				for (q callbacks : connectionCallbacks)
					callbacks.h(null);
			}
		});
	}

	public boolean f() {
		return connected;
	}

	/** Disconnect. */
	public void e() {
		connecting = false;
		connected = false;
	}
}
