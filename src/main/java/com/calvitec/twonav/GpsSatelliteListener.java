/*
 * This is the counterpart of GnssSatelliteCallback for API levels below 24. On each satellite
 * status event it reads the current GpsStatus from the service's LocationManager and sends the
 * same kind of formatted satellite string to TwoNavActivity.UpdateSatellites.
 */
package com.calvitec.twonav;

import android.location.GpsSatellite;
import android.location.GpsStatus;

import com.calvitec.twonav.app.TwoNavActivity;

class GpsSatelliteListener implements GpsStatus.Listener
{
	final LocationService service;

	GpsSatelliteListener(LocationService locationService)
	{
		service = locationService;
	}

	@Override
	public void onGpsStatusChanged(int event)
	{
		// Other events are ignored.
		if(event==GpsStatus.GPS_EVENT_SATELLITE_STATUS)
		{
			String str = "";
			// Passing null makes getGpsStatus allocate a new GpsStatus. If the call returns null,
			// an empty string is still sent.
			GpsStatus gpsStatus = service.locationManager.getGpsStatus(null);
			if(gpsStatus!=null)
			{
				for(GpsSatellite gpsSatellite : gpsStatus.getSatellites())
				{
					str = str + LocationService.formatSatellite(service, gpsSatellite.getPrn(), gpsSatellite.getElevation(), gpsSatellite.getAzimuth(), gpsSatellite.getSnr(), gpsSatellite.usedInFix());
				}
			}

			TwoNavActivity.UpdateSatellites(str);
		}
	}
}
