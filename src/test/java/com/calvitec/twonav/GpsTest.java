/*
 * Checks, under Robolectric, how the running app answers the engine's GPS, satellite and sensor
 * callbacks and what it sends back to the engine. Each test starts from TwoNavStart.launch, which
 * clears the recorded engine calls. engine() then invokes JNI_ methods by name, and last() reads
 * the newest recorded call. Location tests grant FINE before startedService, which builds
 * LocationService from the intent the app queued, so fixes and satellite statuses can be simulated
 * on the service's own location manager. Sensor tests add their sensors before launching.
 */
package com.calvitec.twonav;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.GnssStatus;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;

import com.calvitec.twonav.app.TwoNavActivity;
import com.calvitec.twonav.engine.ShadowTwoNavActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.time.Duration;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GpsTest {

	static final String FINE = Manifest.permission.ACCESS_FINE_LOCATION;
	final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Queues every service the app starts or stops; getNextStartedService and
	 * getNextStoppedService pop them in order and return null when none is left.
	 */
	final ShadowApplication host = shadowOf(app);

	// calls a JNI_ callback by name from a thread of its own, as the engine does
	public static Object engine(TwoNavActivity activity, String name, Object... args) throws Exception {
		return TwoNavStart.engine(activity.jni, name, args);
	}

	public static Object[] last(String name) {
		List<ShadowTwoNavActivity.Call> calls = ShadowTwoNavActivity.calls(name);
		// Null when no call of that name has been recorded since launch cleared the list;
		// otherwise the arguments of the newest such call, so older calls are ignored.
		return calls.isEmpty() ? null : calls.get(calls.size() - 1).args;
	}

	// the GPS switched on with the permission held: the host runs the service it was asked to start
	ServiceController<LocationService> startedService(TwoNavActivity activity) throws Exception {
		// With FINE already held, the app starts the service at once, so its intent is waiting in
		// the queue for the next line.
		engine(activity, "JNI_GPSConnectionCallBack", true);
		ServiceController<LocationService> service = Robolectric.buildService(LocationService.class,
				host.getNextStartedService()).create().startCommand(0, 1);
		// Moves the main-looper clock on by CONNECT_DELAY_MS, so whatever that delay holds back
		// has run before the caller simulates fixes.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(com.google.android.gms.common.api.s.CONNECT_DELAY_MS));
		return service;
	}

	@Test
	public void gpsOnAsksForThePermissionStartsAndStopsTheService() throws Exception {
		TwoNavActivity activity = TwoNavStart.launch();
		// Without the permission the callback still answers true, but it starts nothing and asks
		// for FINE instead.
		assertEquals(true, engine(activity, "JNI_GPSConnectionCallBack", true));
		assertNull(host.getNextStartedService());
		assertEquals(FINE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
		host.grantPermissions(FINE);
		activity.onRequestPermissionsResult(0, new String[] {FINE}, new int[] {PackageManager.PERMISSION_GRANTED});
		assertEquals(LocationService.class.getName(), host.getNextStartedService().getComponent().getClassName());
		assertEquals(true, engine(activity, "JNI_GPSConnectionCallBack", false));
		assertEquals(LocationService.class.getName(), host.getNextStoppedService().getComponent().getClassName());
		// After shutdown both switches answer false and neither starts nor stops a service, so
		// both queues stay empty.
		activity.jni.JNI_ShutdownCallBack();
		assertEquals(false, engine(activity, "JNI_GPSConnectionCallBack", true));
		assertEquals(false, engine(activity, "JNI_GPSConnectionCallBack", false));
		assertNull(host.getNextStartedService());
		assertNull(host.getNextStoppedService());
	}

	// a fix of the platform's GPS provider; the next comes a second later, as the service asks
	static void fix(LocationService service, Location location) {
		// Stamped with the current elapsed-realtime clock before the shadow location manager hands
		// the fix to the registered listeners.
		location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf(service.locationManager).simulateLocation(location);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	@Test
	public void fixesReachTheEngineWhileTheServiceRuns() throws Exception {
		host.grantPermissions(FINE);
		ServiceController<LocationService> controller = startedService(TwoNavStart.launch());
		LocationService service = controller.get();
		// The service runs in the foreground under notification id 100.
		assertEquals(100, shadowOf(service).getLastForegroundNotificationId());
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(41.5);
		fix.setLongitude(2.25);
		fix.setAltitude(120);
		fix.setSpeed(3.5f);
		fix.setTime(1700000123456L);
		fix.setBearing(90);
		fix.setAccuracy(4);
		fix(service, fix);
		// The engine receives latitude, longitude, altitude, speed, time, bearing and accuracy.
		// Time 1700000123456 ms arrives as 1700000123.0 seconds, so the 456 ms are dropped. The
		// three coordinates stay doubles, and speed, bearing and accuracy stay floats.
		assertArrayEquals(new Object[] {41.5, 2.25, 120.0, 3.5f, 1700000123.0, 90f, 4f}, last("UpdateLocation"));
		// no speed, bearing or accuracy: each goes as -1
		Location bare = new Location(LocationManager.GPS_PROVIDER);
		bare.setLatitude(41.6);
		bare.setTime(1700000125000L);
		fix(service, bare);
		// Unset longitude and altitude arrive as 0.0, and 1700000125000 ms arrives as 1700000125.0
		// seconds.
		assertArrayEquals(new Object[] {41.6, 0.0, 0.0, -1f, 1700000125.0, -1f, -1f}, last("UpdateLocation"));
		controller.destroy();
		fix(service, fix);
		// Once the service is destroyed, a fix is no longer forwarded, so the count stays at the
		// two fixes sent while it ran.
		assertEquals(2, ShadowTwoNavActivity.calls("UpdateLocation").size());
	}

	@Test
	public void satellitesReachTheEngineAsRecords() throws Exception {
		host.grantPermissions(FINE);
		TwoNavActivity activity = TwoNavStart.launch();
		ServiceController<LocationService> controller = startedService(activity);
		LocationService service = controller.get();
		// values are cut, not rounded; an unused satellite ends in 0
		shadowOf(service.locationManager).simulateGnssStatus(new GnssStatus.Builder()
				.addSatellite(GnssStatus.CONSTELLATION_GPS, 7, 32.9f, 45.8f, 180.2f, true, true, true, false, 0, false, 0)
				.addSatellite(GnssStatus.CONSTELLATION_GPS, 112, 8f, 5f, 9.99f, true, true, false, false, 0, false, 0).build());
		shadowOf(Looper.getMainLooper()).idle();
		// Each record is svid, elevation, azimuth and signal strength, each padded to three
		// digits, then 1 or 0 for used in the fix, ended by a semicolon. Satellite 112 with signal
		// 8, elevation 5 and azimuth 9.99 gives 112,005,009,008,0.
		assertEquals("007,045,180,032,1;112,005,009,008,0;", last("UpdateSatellites")[0]);
		// When the engine pulls the string itself, it gets the same records that were pushed.
		assertEquals("007,045,180,032,1;112,005,009,008,0;", engine(activity, "JNI_GetGpsTrama"));
		shadowOf(service.locationManager).simulateGnssStatus(new GnssStatus.Builder().build());
		shadowOf(Looper.getMainLooper()).idle();
		// A status with no satellites sends an empty string rather than no call at all.
		assertEquals("", last("UpdateSatellites")[0]);
		// a stopped service hands on no more satellites
		controller.destroy();
		shadowOf(service.locationManager).simulateGnssStatus(new GnssStatus.Builder()
				.addSatellite(GnssStatus.CONSTELLATION_GPS, 7, 32.9f, 45.8f, 180.2f, true, true, true, false, 0, false, 0).build());
		shadowOf(Looper.getMainLooper()).idle();
		// The last string sent is still the empty one from before the destroy.
		assertEquals("", last("UpdateSatellites")[0]);
	}

	@Test
	public void checksAnswerFromThePlatform() throws Exception {
		TwoNavActivity activity = TwoNavStart.launch();
		LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		assertEquals(false, engine(activity, "JNI_IsGPSEnabledCallBack"));
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		assertEquals(true, engine(activity, "JNI_IsGPSEnabledCallBack"));
		assertEquals(false, engine(activity, "JNI_IsLocationPermissionAllowed"));
		host.grantPermissions(FINE);
		// The answer follows the application's granted permissions at the moment of the call.
		assertEquals(true, engine(activity, "JNI_IsLocationPermissionAllowed"));
		engine(activity, "JNI_CheckBackgroundLocationPermission");
		assertEquals(Manifest.permission.ACCESS_BACKGROUND_LOCATION,
				shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
		engine(activity, "JNI_OpenLocationSettings");
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
	}

	static ShadowSensorManager sensors() {
		// Read from the current application on every call, so it is the sensor manager of the
		// application Robolectric set up for the running test.
		return shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE));
	}

	static Sensor add(int type) {
		Sensor sensor = ShadowSensor.newInstance(type);
		sensors().addSensor(sensor);
		return sensor;
	}

	static void read(Sensor sensor, float value) {
		// Delivers one reading, with the value in values[0] and zeros after it, only to listeners
		// registered for this sensor.
		sensors().sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor)
				.setValues(new float[] {value, 0, 0}).build(), sensor);
	}

	@Test
	public void compassReadingsReachTheEngine() throws Exception {
		Sensor orientation = add(Sensor.TYPE_ORIENTATION);
		TwoNavStart.launch();
		read(orientation, 123.5f);
		assertArrayEquals(new Object[] {123.5f}, last("UpdateMagneticBearing"));
	}

	@Test
	public void environmentSensorsAnswerTheEngine() throws Exception {
		Sensor pressure = add(Sensor.TYPE_PRESSURE);
		TwoNavActivity activity = TwoNavStart.launch();
		read(pressure, 1013.25f);
		// A pressure reading of 1013.25 comes back as 101325, a factor of 100.
		assertEquals(101325f, (float) engine(activity, "JNI_GetSensorValue", Sensor.TYPE_PRESSURE), 0.01f);
		assertEquals(true, engine(activity, "JNI_HasSensorValue", Sensor.TYPE_PRESSURE));
		// A type with no sensor answers -1 for its value and false for having one.
		assertEquals(-1f, (float) engine(activity, "JNI_GetSensorValue", Sensor.TYPE_RELATIVE_HUMIDITY), 0f);
		assertEquals(false, engine(activity, "JNI_HasSensorValue", Sensor.TYPE_RELATIVE_HUMIDITY));
	}

	@Test
	public void sensorReadingsAreConverted() throws Exception {
		Sensor temperature = add(Sensor.TYPE_AMBIENT_TEMPERATURE), proximity = add(Sensor.TYPE_PROXIMITY);
		Sensor humidity = add(Sensor.TYPE_RELATIVE_HUMIDITY), light = add(Sensor.TYPE_LIGHT);
		add(Sensor.TYPE_ACCELEROMETER);
		SensorRegistry registry = TwoNavStart.launch().sensorRegistry;
		read(temperature, 20f);
		read(proximity, 5f);
		read(humidity, 55f);
		read(light, 300f);
		// An ambient temperature of 20 is stored as 293.15, that is, plus 273.15.
		assertEquals(293.15f, registry.getValue(Sensor.TYPE_AMBIENT_TEMPERATURE), 0.001f);
		// A proximity of 5 is stored as 0.05, divided by 100.
		assertEquals(0.05f, registry.getValue(Sensor.TYPE_PROXIMITY), 0.0001f);
		assertEquals(55f, registry.getValue(Sensor.TYPE_RELATIVE_HUMIDITY), 0f);
		assertEquals(300f, registry.getValue(Sensor.TYPE_LIGHT), 0f);
		// a sensor the registry does not track
		assertFalse(registry.hasSensor(Sensor.TYPE_ACCELEROMETER));
		// An untracked type answers -1, the same as a type with no sensor at all.
		assertEquals(-1f, registry.getValue(Sensor.TYPE_ACCELEROMETER), 0f);
	}
}
