// Stand-in for the Google Play services fused location client: it hands on to the platform's GPS
// provider, so the fixes come from android.location.LocationManager.
package com.google.android.gms.location;

import android.content.Context;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.internal.q;

import java.util.HashMap;
import java.util.Map;

public class b_2 {
	/** Like the real client's registrations, these outlive one client object. */
	private static final Map<c_2, LocationListener> listeners = new HashMap<c_2, LocationListener>();
	private final LocationManager locationManager;

	public b_2(Context context) {
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	/** Requests updates; each GPS fix reaches the callback as a LocationResult. */
	public void h(LocationRequest request, final c_2 callback, Looper looper) {
		LocationListener old = listeners.remove(callback);
		if (old != null)
			locationManager.removeUpdates(old);
		LocationListener listener = location -> callback.a(new LocationResult(location));
		listeners.put(callback, listener);
		// Priority is ignored and only the GPS provider is used, whereas the fused client picks
		// sources by the request's priority.
		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, request.interval, 0f, listener,
				looper != null ? looper : Looper.getMainLooper());
	}

	/** Removes the updates of the callback the key holds; the answer (done at once) is whether it had any. */
	public Boolean c(q key) {
		LocationListener listener = listeners.remove(key.listener);
		if (listener != null)
			locationManager.removeUpdates(listener);
		return listener != null;
	}
}
