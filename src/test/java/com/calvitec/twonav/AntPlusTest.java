/*
 * Drives AntPlusManager through TwoNavJNI calls made via onEngine, then feeds readings and states
 * straight into the receivers and listeners the manager registered. setUp installs an enabled
 * plugin package, which pluginCheck shows is enough for JNI_IsANTPlus to answer true, and clears
 * e1.devices, which inRange fills. Engine messages are read back from the recorded
 * PDAUIEnginePostMessageString calls, filtered to updateANTServiceStatus. Work posted to the UI
 * thread runs only when idle() drains the main looper, so tests call it before checking results.
 */
package com.calvitec.twonav;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.calvitec.twonav.app.TwoNavActivity;
import com.calvitec.twonav.app.TwoNavJNI;
import com.calvitec.twonav.engine.ShadowTwoNavActivity;
import com.dsi.ant.plugins.antplus.pcc.e1;
import com.dsi.ant.plugins.antplus.pcc.f1.b_2;
import com.dsi.ant.plugins.antplus.pcc.f1.c_2;
import com.dsi.ant.plugins.antplus.pcc.f1.e;
import com.dsi.ant.plugins.antplus.pcc.w;
import com.dsi.ant.plugins.antplus.pcc.y;
import com.dsi.ant.plugins.antplus.pccbase.MultiDeviceSearch$MultiDeviceSearchResult;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.calvitec.twonav.TwoNavStart.onEngine;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// ANT+ sensors on the plugin stand-in: the sensors' readings and states are fed as a sensor would.
@RunWith(RobolectricTestRunner.class)
public class AntPlusTest {

	static final String PLUGIN = "com.dsi.ant.plugins.antplus";

	TwoNavActivity activity;
	TwoNavJNI jni;
	AntPlusManager ant;

	@Before
	public void setUp() throws Exception {
		// devices is a static list that outlives each test, so it is emptied first.
		e1.devices.clear();
		PackageInfo plugin = new PackageInfo();
		plugin.packageName = PLUGIN;
		plugin.versionCode = 30000;
		plugin.applicationInfo = new ApplicationInfo();
		plugin.applicationInfo.packageName = PLUGIN;
		plugin.applicationInfo.enabled = true;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(plugin);
		activity = TwoNavStart.launch();
		jni = activity.jni;
		ant = activity.antPlusManager;
	}

	static void idle() {
		// Runs every task queued on the main looper, including the listeners' runOnUiThread posts;
		// without it, values and device fields stay unchanged.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static List<String> engine() {
		List<String> values = new ArrayList<String>();
		for (ShadowTwoNavActivity.Call c : ShadowTwoNavActivity.calls("PDAUIEnginePostMessageString")) {
			// Keeps the third argument, the parameter string, of each updateANTServiceStatus
			// message, in call order.
			if ("updateANTServiceStatus".equals(c.args[1])) values.add((String) c.args[2]);
		}
		return values;
	}

	static MultiDeviceSearch$MultiDeviceSearchResult inRange(int number, c_2 type) {
		// The type's name also serves as the device name.
		MultiDeviceSearch$MultiDeviceSearchResult device = new MultiDeviceSearch$MultiDeviceSearchResult(number, type, type.name());
		e1.devices.add(device);
		return device;
	}

	// heart rate 100, cadence 101, speed 102 and power 104, as the engine asks for them
	void connectAll() throws Exception {
		// Code 3, the combined speed and cadence type, is left out, and each connect passes false
		// as the third argument.
		for (int type : new int[] {0, 1, 2, 4}) onEngine(() -> jni.JNI_ConnectANTDevice(type, 100 + type, false));
		idle();
	}

	@Test
	public void pluginCheck() throws Exception {
		assertTrue(onEngine(() -> jni.JNI_IsANTPlus()));
	}

	@Test
	public void scan() throws Exception {
		inRange(12345, c_2.HEARTRATE);
		inRange(222, c_2.BIKE_POWER);
		// Code 0 searches heart rate only, so the power device 222 in range is left out of the
		// result.
		assertTrue(onEngine(() -> jni.JNI_ScanANTDevices(0)));
		idle();
		// Each found device is listed as number|type code followed by ';'.
		assertEquals("12345|0;", onEngine(() -> jni.JNI_GetANTScannedDevices()));
		// Reads the private closed field by reflection to check that the scanner was closed once
		// the results were gathered.
		Field closed = e1.class.getDeclaredField("closed");
		closed.setAccessible(true);
		assertTrue((Boolean) closed.get(ant.scanner));
	}

	@Test
	public void connect() throws Exception {
		onEngine(() -> jni.JNI_ConnectANTDevice(0, 12345, false));
		idle();
		// Two messages: the access result with code 0, then the TRACKING status 2; the first has a
		// space before /sensorStatus and the second has none.
		assertEquals(Arrays.asList("/sensorType=0 /sensorStatus=2 /requestAccesResultCode=0 /deviceId=12345",
				"/sensorType=0/sensorStatus=2 /deviceId=12345"), engine());
		assertNotNull(ant.heartRatePcc.heartRateReceiver);
	}

	@Test
	public void values() throws Exception {
		connectAll();
		// Before any reading the heart-rate value is -1, the same answer as after a disconnect.
		assertEquals(-1f, onEngine(() -> jni.JNI_GetANTValue(0)), 0f);
		ant.heartRatePcc.heartRateReceiver.a(0, null, 72, 1, BigDecimal.ONE, null);
		ant.cadencePcc.cadenceReceiver.a(0, null, new BigDecimal("85.5"));
		// 4 revolutions of the 2.068 m wheel in 1 s
		ant.speedPcc.sense(0, new BigDecimal(10), 100);
		ant.speedPcc.sense(0, new BigDecimal(11), 104);
		w power = ant.powerPcc;
		power.powerReceiver.a(0, null, null, new BigDecimal(250));
		power.pedalSmoothnessReceiver.a(0, null, 0, false, new BigDecimal(30), new BigDecimal(28));
		power.instantaneousCadenceReceiver.a(0, null, null, 90);
		power.pedalPowerReceiver.a(0, null, true, 52);
		power.torqueEffectivenessReceiver.a(0, null, 0, new BigDecimal(40), new BigDecimal(38));
		power.rawPowerReceiver.a(0, null, 3, 260, 5000);
		power.crankCadenceReceiver.a(0, null, null, new BigDecimal(88));
		idle();
		// 8.272 is 4 × 2.068 from the speed readings; the rest come straight from the readings by
		// value type 0 to 12: heart rate, cadence, speed, power, torque left and right, smoothness
		// left and right, instantaneous cadence, pedal power, the raw reading's 5000 and then 260,
		// and crank cadence.
		float[] expected = {72, 85.5f, 8.272f, 250, 40, 38, 30, 28, 90, 52, 5000, 260, 88};
		for (int type = 0; type < expected.length; type++) {
			final int valueType = type;
			// The 1e-4 tolerance absorbs float rounding of the derived 8.272.
			assertEquals(expected[type], onEngine(() -> jni.JNI_GetANTValue(valueType)), 1e-4f);
		}
	}

	@Test
	public void stateChangesAndDisconnect() throws Exception {
		connectAll();
		// Clears the recorded calls so engine() returns only the messages from the state changes
		// below.
		ShadowTwoNavActivity.calls.clear();
		// the speed sensor loses the signal and finds it again; the heart-rate sensor dies
		ant.speedEventListener.a(b_2.SEARCHING);
		ant.speedEventListener.a(b_2.TRACKING);
		ant.heartRateEventListener.a(b_2.DEAD);
		idle();
		// The DEAD cleanup ran at idle(), so this SEARCHING report carries id -1 while the DEAD
		// report itself still carried 100.
		ant.heartRateEventListener.a(b_2.SEARCHING);
		// Speed messages add /isCombo and heart-rate ones do not; the status codes are DEAD 0,
		// SEARCHING 1 and TRACKING 2.
		assertEquals(Arrays.asList("/sensorType=2/sensorStatus=1 /isCombo=false /deviceId=102",
				"/sensorType=2/sensorStatus=2 /isCombo=false /deviceId=102",
				"/sensorType=0/sensorStatus=0 /deviceId=100", "/sensorType=0/sensorStatus=1 /deviceId=-1"), engine());

		w power = ant.powerPcc;
		y speed = ant.speedPcc;
		power.powerReceiver.a(0, null, null, new BigDecimal(250));
		ant.cadencePcc.cadenceReceiver.a(0, null, new BigDecimal("85.5"));
		idle();
		// Disconnecting power (code 4) closes its handle, makes power (value type 3) read -1 and
		// clears its receiver.
		assertTrue(onEngine(() -> jni.JNI_DisconnectANTDevice(4)));
		assertTrue(ant.powerHandle.closed);
		assertEquals(-1f, onEngine(() -> jni.JNI_GetANTValue(3)), 0f);
		assertNull(power.powerReceiver);
		// Speed (code 2) is handled the same way, while cadence and heart rate stay open and
		// cadence still answers its last reading, 85.5.
		assertTrue(onEngine(() -> jni.JNI_DisconnectANTDevice(2)));
		assertTrue(ant.speedHandle.closed);
		assertNull(speed.speedReceiver);
		assertFalse(ant.cadenceHandle.closed || ant.heartRateHandle.closed);
		assertEquals(85.5f, onEngine(() -> jni.JNI_GetANTValue(1)), 0f);
		// releaseHandles closes the handles that are still open.
		ant.releaseHandles();
		assertTrue(ant.cadenceHandle.closed && ant.heartRateHandle.closed);
	}

	@Test
	public void mappingRules() throws Exception {
		// sensor type codes: 0 heart rate, 1 cadence, 2 speed, 3 speed and cadence, 4 power
		c_2[] types = {c_2.HEARTRATE, c_2.BIKE_CADENCE, c_2.BIKE_SPD, c_2.BIKE_SPDCAD, c_2.BIKE_POWER};
		for (int code = 0; code < types.length; code++) {
			// getSensorType and sensorTypeCode invert each other for codes 0 to 4; a type outside
			// the list maps to -1.
			assertEquals(types[code], ant.getSensorType(code));
			assertEquals(code, ant.sensorTypeCode(types[code]));
		}
		assertEquals(-1, ant.sensorTypeCode(c_2.UNUSED_1));
		// a speed search finds combined sensors too
		inRange(12345, c_2.HEARTRATE);
		inRange(7, c_2.BIKE_SPD);
		inRange(8, c_2.BIKE_SPDCAD);
		// Scanning speed (code 2) reports the plain speed sensor 7 as type 2 and the combined
		// sensor 8 as type 3, and leaves out the heart-rate device.
		onEngine(() -> jni.JNI_ScanANTDevices(2));
		idle();
		assertEquals("7|2;8|3;", onEngine(() -> jni.JNI_GetANTScannedDevices()));
		// status codes: DEAD 0, SEARCHING 1, TRACKING 2, CLOSED none
		assertEquals(Arrays.asList(0, -1, 1, 2), Arrays.asList(ant.sensorStatusCode(b_2.DEAD), ant.sensorStatusCode(b_2.CLOSED),
				ant.sensorStatusCode(b_2.SEARCHING), ant.sensorStatusCode(b_2.TRACKING)));
		// request results: each stand-in result's name carries its engine code
		for (e result : e.values()) {
			// Sends each request result with a TRACKING state; the expected code is 0 for success,
			// otherwise the text after FAILURE_ in the result's name.
			AntPlusManager.notifyServiceStatus(ant, c_2.BIKE_POWER, result, b_2.TRACKING);
			String code = result == e.SUCCESS ? "0" : result.name().substring("FAILURE_".length());
			List<String> sent = engine();
			// The code is checked with a space on each side, so it must sit between other
			// parameters.
			assertTrue(sent.get(sent.size() - 1).contains(" /requestAccesResultCode=" + code + " "));
		}
		// the plugin counts only when installed and enabled
		PackageManager packages = activity.getPackageManager();
		// With the plugin disabled, a new manager is built before asking again, and the answer is
		// false.
		packages.setApplicationEnabledSetting(PLUGIN, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);
		activity.antPlusManager = new AntPlusManager(activity);
		assertFalse(onEngine(() -> jni.JNI_IsANTPlus()));
		// Removing the package entirely also gives false.
		shadowOf(packages).removePackage(PLUGIN);
		activity.antPlusManager = new AntPlusManager(activity);
		assertFalse(onEngine(() -> jni.JNI_IsANTPlus()));
	}
}
