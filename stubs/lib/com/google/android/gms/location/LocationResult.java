// Stand-in for the Google Play services location result (the fixes of one update).
package com.google.android.gms.location;

import android.location.Location;

public class LocationResult {
	private final Location location;

	public LocationResult(Location location) {
		this.location = location;
	}

	/** The last location. */
	public Location m() {
		return location;
	}
}
