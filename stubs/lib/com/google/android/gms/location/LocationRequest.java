// Stand-in for the Google Play services location request (priority and interval).
package com.google.android.gms.location;

public class LocationRequest {
	int priority = 102;
	long interval = 3600000L;

	public LocationRequest n(int priority) {
		this.priority = priority;
		return this;
	}

	public LocationRequest m(long interval) {
		this.interval = interval;
		return this;
	}
}
