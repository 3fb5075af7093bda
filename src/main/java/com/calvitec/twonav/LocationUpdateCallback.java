/*
 * Turns each location result into one call to TwoNavActivity.UpdateLocation, passing -1 for any
 * missing accuracy, bearing or speed.
 */
package com.calvitec.twonav;

import android.location.Location;

import com.calvitec.twonav.app.TwoNavActivity;
import com.google.android.gms.location.LocationResult;

class LocationUpdateCallback extends com.google.android.gms.location.c_2
{
	LocationUpdateCallback(LocationService aService)
	{
	}

	@Override
	public void a(LocationResult locationResult)
	{
		Location location = locationResult.m();
		float accuracy = location.hasAccuracy() ? location.getAccuracy() : -1f;
		float heading = location.hasBearing() ? location.getBearing() : -1f;
		// getTime is in milliseconds and is passed on as whole seconds, so for example 12500 ms
		// becomes 12.
		long utcTime = location.getTime();
		TwoNavActivity.UpdateLocation(location.getLatitude(), location.getLongitude(), location.getAltitude(),
				location.hasSpeed() ? location.getSpeed() : -1f, utcTime / 1000L, heading, accuracy);
	}
}
