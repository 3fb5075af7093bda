/*
 * Foreground service that delivers location fixes and satellite status to TwoNavActivity. onCreate
 * builds and starts the API client, posts the foreground notification, and creates the location
 * callback plus either a GNSS callback or a GPS status listener, depending on the API level.
 * onStartCommand creates the fused location client and fetches the LocationManager. h then
 * registers the callbacks, but only when fine location permission is granted, and onDestroy
 * removes the same registrations. The same API-level test against 24 appears in onCreate, h and
 * onDestroy, so the satellite object that is created is always the one registered and removed.
 */
package com.calvitec.twonav;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.GnssStatus;
import android.location.GpsStatus;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;

import androidx.core.content.ContextCompat;

import com.calvitec.twonav.app.TwoNavActivity;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.location.LocationRequest;

public class LocationService extends Service implements com.google.android.gms.common.api.q, com.google.android.gms.common.api.r
{
	private com.google.android.gms.common.api.s apiClient;
	private com.google.android.gms.location.b_2 fusedLocationClient;
	private com.google.android.gms.location.c_2 locationCallback;
	private GnssStatus.Callback gnssStatusCallback;
	private GpsStatus.Listener gpsStatusListener;
	private LocationRequest    locationRequest;
	LocationManager            locationManager;

	@Override
	public void e(ConnectionResult aConnectionResult)
	{
	}

	@Override
	public void f(int aCause)
	{
	}

	@Override
	public void h(Bundle aBundle)
	{
		// A new request is built on every call; it is kept in the field and handed to the fused
		// client below.
		this.locationRequest = new LocationRequest();
		this.locationRequest.n(100);
		this.locationRequest.m(1000L);
		// Without the fine location permission nothing is registered, so no fixes or satellite
		// updates arrive.
		if(ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_FINE_LOCATION")==PackageManager.PERMISSION_GRANTED)
		{
			// fusedLocationClient and locationManager are assigned only in onStartCommand, so this
			// step relies on that method having run first. Callbacks go to the looper of the
			// thread that calls h.
			this.fusedLocationClient.h(this.locationRequest, this.locationCallback, Looper.myLooper());
			if(Build.VERSION.SDK_INT>=24)
				this.locationManager.registerGnssStatusCallback(this.gnssStatusCallback);
			else
				this.locationManager.addGpsStatusListener(this.gpsStatusListener);
		}
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		synchronized(this)
		{
			com.google.android.gms.common.api.p builder = new com.google.android.gms.common.api.p(this);
			builder.a(com.google.android.gms.location.d.c);
			builder.b(this);
			builder.c(this);
			this.apiClient = builder.d();
			this.apiClient.d();
		}

		String CHANNEL_ID = "com.calvitec.twonav"+"_notification_id";
		String CHANNEL_NAME = "com.calvitec.twonav"+"_notification_name";
		// Notification channels exist only from API 26. The channel is created once, with
		// IMPORTANCE_NONE, and found and reused on later starts.
		if(Build.VERSION.SDK_INT>=26 && ((NotificationManager)getSystemService("notification")).getNotificationChannel(CHANNEL_ID)==null)
			((NotificationManager)getSystemService("notification")).createNotificationChannel(new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_NONE));

		Intent notificationIntent = new Intent(this, TwoNavActivity.class);
		PendingIntent pendingIntent = PendingIntent.getActivity( this, 0, notificationIntent, 0 | PendingIntent.FLAG_UPDATE_CURRENT);
		androidx.core.app.NotificationCompat.Builder notificationBuilder = new androidx.core.app.NotificationCompat.Builder(this, CHANNEL_ID);
		notificationBuilder.setSmallIcon(R.drawable.iconbar3);
		notificationBuilder.setContentIntent(pendingIntent);
		Notification notification = notificationBuilder.build();
		// The notification built here is what startForeground needs to keep the service in the
		// foreground while location updates run; tapping it opens TwoNavActivity.
		this.startForeground(100, notification);

		// These objects are created here, before h can register them. h and onDestroy pick the
		// same variant using the same API check.
		this.locationCallback = new LocationUpdateCallback(this);
		if(Build.VERSION.SDK_INT>=24)
			this.gnssStatusCallback = new GnssSatelliteCallback(this);
		else
			this.gpsStatusListener = new GpsSatelliteListener(this);
	}

	@Override
	public void onDestroy()
	{
		// The callback is set to null after removal, so a second onDestroy does not try to remove
		// it again.
		if(this.fusedLocationClient!=null && this.locationCallback!=null)
		{
			com.google.android.gms.common.api.internal.t.a(this.fusedLocationClient.c(com.google.android.gms.common.api.internal.q.b(this.locationCallback, com.google.android.gms.location.c_2.class.getSimpleName())));
			this.locationCallback = null;
		}

		// The satellite status callback or listener that h registered stops with the service.
		if(this.locationManager!=null)
		{
			if(Build.VERSION.SDK_INT>=24)
				this.locationManager.unregisterGnssStatusCallback(this.gnssStatusCallback);
			else
				this.locationManager.removeGpsStatusListener(this.gpsStatusListener);
		}

		if(this.apiClient!=null && this.apiClient.f())
			this.apiClient.e();

		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// Each start command replaces the fused client with a new instance. START_STICKY asks the
		// system to recreate the service if it is killed.
		this.fusedLocationClient = new com.google.android.gms.location.b_2(this);
		this.locationManager = (LocationManager)this.getSystemService("location");
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		// Returning null means the service cannot be bound; it works only as a started service.
		return null;
	}

	/**
	 * Builds one record per satellite as "id,elevation,azimuth,signal,fix;" with the floats
	 * truncated toward zero. For example, id 7, elevation 45.8, azimuth 123.4, signal 30.9 and in
	 * fix gives "007,045,123,030,1;". Values of 1000 or more simply take more digits.
	 */
	static String formatSatellite(LocationService svc, int id, float elev, float az, float snr, boolean inFix)
	{
		return String.format("%03d,%03d,%03d,%03d,%01d;", id, (int)elev, (int)az, (int)snr, inFix ? 1 : 0);
	}
}
