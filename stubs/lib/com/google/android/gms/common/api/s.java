// Stand-in for the Google Play services API client: connects, reporting on the main looper after
// CONNECT_DELAY_MS (the real client binds to the Play services first), so the report follows the
// service's onStartCommand even where the host runs the main looper between onCreate and it.
// Tests: let the main looper run for CONNECT_DELAY_MS (shadowOf(mainLooper).idleFor).
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

import java.util.List;

public class s {
	public static final long CONNECT_DELAY_MS = 100;
	private final List<q> connectionCallbacks;
	private boolean connecting;
	private boolean connected;

	s(List<q> connectionCallbacks) {
		this.connectionCallbacks = connectionCallbacks;
	}

	/** Connect: the callbacks hear h(null) CONNECT_DELAY_MS later, from the main looper, as from the real service. */
	public void d() {
		connecting = true;
		// No suspension (f) is ever reported in this stub, unlike the real client when the Play
		// services connection drops.
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				if (!connecting)
					return;
				connecting = false;
				connected = true;
				for (q callbacks : connectionCallbacks)
					callbacks.h(null);
			}
		}, CONNECT_DELAY_MS);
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
