/*
 * On API 24 and later, LocationService registers this callback. Each satellite status update is
 * turned into one string of per-satellite records through LocationService.formatSatellite, and
 * that string is passed to TwoNavActivity.UpdateSatellites. The first-fix, start and stop events
 * are ignored.
 */
package com.calvitec.twonav;

import android.location.GnssStatus;

import com.calvitec.twonav.app.TwoNavActivity;

class GnssSatelliteCallback extends GnssStatus.Callback
{
	final LocationService service;

	GnssSatelliteCallback(LocationService locationService)
	{
		service = locationService;
	}

	@Override
	public void onFirstFix(int i)
	{
	}

	@Override
	public void onSatelliteStatusChanged(GnssStatus status)
	{
		String str = "";

		int satelliteCount = status.getSatelliteCount();
		for(int i = 0; i<satelliteCount; i++)
		{
			float cn0 = status.getCn0DbHz(i);
			float elev = status.getElevationDegrees(i);
			float az = status.getAzimuthDegrees(i);
			int id = status.getSvid(i);
			boolean iFix = status.usedInFix(i);

			// Records are appended in the order GnssStatus indexes the satellites, and the signal
			// field is the C/N0 value in dB-Hz.
			str = str + LocationService.formatSatellite(service, id, elev, az, cn0, iFix);
		}

		TwoNavActivity.UpdateSatellites(str);
	}

	@Override
	public void onStarted()
	{
	}

	@Override
	public void onStopped()
	{
	}
}
