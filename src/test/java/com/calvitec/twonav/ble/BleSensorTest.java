/*
 * Tests the app's Bluetooth LE sensor code end to end under Robolectric. Each test launches the
 * activity and calls the JNI_BLE_ entry points as the engine would, while the test plays the
 * sensor through the shadowed adapter, device and GATT. The connect, offer and send helpers build
 * the sensor's service and push notification bytes through the GATT callback. The engine helper
 * reads back the strings the app posted to the engine stub, so tests can check those alongside
 * JNI_BLE_GetValue results and descriptor writes. setUp must run first, because it discards the
 * controller singleton and enables the adapter.
 */
package com.calvitec.twonav.ble;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.calvitec.twonav.TwoNavStart;
import com.calvitec.twonav.app.TwoNavActivity;
import com.calvitec.twonav.engine.ShadowTwoNavActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothAdapter;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// Bluetooth LE heart-rate and cadence/speed sensors: the host's Bluetooth stack stands in for the
// radio and the sensors, fed by the test as a sensor would.
@RunWith(RobolectricTestRunner.class)
public class BleSensorTest {

	static final String ADDR = "00:11:22:33:44:55";
	static final UUID HR = UUID.fromString("0000180d-0000-1000-8000-00805f9b34fb");
	static final UUID HR_MEASUREMENT = UUID.fromString("00002a37-0000-1000-8000-00805f9b34fb");
	static final UUID CSC = UUID.fromString("00001816-0000-1000-8000-00805f9b34fb");
	static final UUID CSC_MEASUREMENT = UUID.fromString("00002a5b-0000-1000-8000-00805f9b34fb");

	TwoNavActivity activity;
	BluetoothAdapter adapter;
	BluetoothDevice device;
	BluetoothGatt gatt;

	@Before
	public void setUp() throws Exception {
		// the controller is one per process (the app's process ends with its activity): a new one per test
		Field instance = BluetoothController.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		// The feature is declared before launch, so the app started there finds BLE; the adapter
		// is then taken from the new controller and switched on.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		activity = TwoNavStart.launch();
		adapter = activity.bluetoothController.getAdapter();
		shadowOf(adapter).setEnabled(true);
	}

	// a JNI_ method called as the engine does, from its own thread, while the main looper runs
	Object jni(String name, Object... args) throws Exception {
		return TwoNavStart.engine(activity.jni, name, args);
	}

	/**
	 * Collects, in call order, the third argument of every PDAUIEnginePostMessageString call whose
	 * second argument equals command; the call list is a static field of the shadow.
	 */
	static List<String> engine(String command) {
		List<String> values = new ArrayList<String>();
		for (ShadowTwoNavActivity.Call c : ShadowTwoNavActivity.calls("PDAUIEnginePostMessageString")) {
			if (command.equals(c.args[1])) values.add((String) c.args[2]);
		}
		return values;
	}

	/**
	 * Builds the text the app posts with updateBleServiceStatus: status(0, 2, ADDR) gives
	 * /BLEService=0 /serviceStatus=2 /deviceAddress=00:11:22:33:44:55.
	 */
	static String status(int service, int state, String address) {
		return "/BLEService=" + service + " /serviceStatus=" + state + " /deviceAddress=" + address;
	}

	// the sensor's service with its measurement characteristic and notification descriptor
	static BluetoothGattCharacteristic offer(BluetoothGatt gatt, UUID serviceUuid, UUID measurementUuid) {
		BluetoothGattService service = new BluetoothGattService(serviceUuid, BluetoothGattService.SERVICE_TYPE_PRIMARY);
		BluetoothGattCharacteristic measurement = new BluetoothGattCharacteristic(measurementUuid,
				BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
		// The descriptor carries the client configuration UUID the app writes to, so enabling or
		// disabling notifications shows up in the shadow GATT's latest written bytes.
		measurement.addDescriptor(new BluetoothGattDescriptor(BleDeviceClient.clientConfigUuid, BluetoothGattDescriptor.PERMISSION_WRITE));
		service.addCharacteristic(measurement);
		// The service is only discoverable, so the app sees it only when it runs service discovery
		// after this point.
		shadowOf(gatt).addDiscoverableService(service);
		return measurement;
	}

	// connects as the engine does; the sensor offers its service (when given) and accepts
	BluetoothGattCharacteristic connect(int type, UUID serviceUuid, UUID measurementUuid) throws Exception {
		device = adapter.getRemoteDevice(ADDR);
		assertEquals(true, jni("JNI_BLE_Connect", ADDR, type));
		// The first GATT recorded for the device is the one that JNI_BLE_Connect opened.
		gatt = shadowOf(device).getBluetoothGatts().get(0);
		// The service is offered before the connection change because the app's discovery after
		// connecting must find it; null leaves the sensor with no service.
		BluetoothGattCharacteristic measurement = serviceUuid == null ? null : offer(gatt, serviceUuid, measurementUuid);
		shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
		return measurement;
	}

	/**
	 * Each int is cast to a byte, so 0 to 255 stand for raw bytes. The value is set on the
	 * characteristic and also passed to the callback, so the app gets the same bytes whichever one
	 * it reads.
	 */
	void send(BluetoothGattCharacteristic measurement, int... bytes) {
		byte[] value = new byte[bytes.length];
		for (int i = 0; i < bytes.length; i++) value[i] = (byte) bytes[i];
		measurement.setValue(value);
		shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, measurement, value);
	}

	@Test
	public void availabilityAndScan() throws Exception {
		assertEquals(true, jni("JNI_BLE_IsAvailable"));
		assertEquals(true, jni("JNI_BLE_Scan", 0));
		ShadowBluetoothAdapter radio = shadowOf(adapter);
		// The scan runs through the heart-rate sensor's callback.
		assertSame(activity.bluetoothController.heartRateSensor.scanCallback, radio.getSingleLeScanCallback());
		BluetoothDevice hrm = adapter.getRemoteDevice(ADDR);
		shadowOf(hrm).setName("HRM");
		radio.getSingleLeScanCallback().onLeScan(hrm, -60, new byte[0]);
		// A second report of the same device with another RSSI adds no entry, so the list keeps
		// one name|address; pair.
		radio.getSingleLeScanCallback().onLeScan(hrm, -58, new byte[0]);
		assertEquals("HRM|" + ADDR + ";", jni("JNI_BLE_GetScannedDevices"));
		// The scan stops by itself after 3 s: it is still registered at 2.9 s and gone at 3.0 s.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
		assertEquals(1, radio.getLeScanCallbacks().size());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertTrue(radio.getLeScanCallbacks().isEmpty());
	}

	@Test
	public void connectAndDisconnect() throws Exception {
		connect(0, HR, HR_MEASUREMENT);
		// Connecting to a sensor that offers the service enables notifications through the
		// descriptor write.
		assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, shadowOf(gatt).getLatestWrittenBytes());
		assertEquals(true, jni("JNI_BLE_Disconnect", 0));
		// Disconnecting writes the disable value before the GATT is closed.
		assertArrayEquals(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE, shadowOf(gatt).getLatestWrittenBytes());
		assertTrue(shadowOf(gatt).isClosed());
		// The engine receives three statuses for service 0 in this order: 1 and 2 while
		// connecting, then 0 after the disconnect.
		assertEquals(Arrays.asList(status(0, 1, ADDR), status(0, 2, ADDR), status(0, 0, ADDR)), engine("updateBleServiceStatus"));
	}

	@Test
	public void heartRate() throws Exception {
		BluetoothGattCharacteristic measurement = connect(0, HR, HR_MEASUREMENT);
		// With no notification yet, the value reads as -1.
		assertEquals(-1f, (Float) jni("JNI_BLE_GetValue", 0), 0f);
		// Flags 0x00 mean a one-byte value, so the reading is 72.
		send(measurement, 0x00, 72);
		assertEquals(72f, (Float) jni("JNI_BLE_GetValue", 0), 0f);
		// Flags bit 0 set means a 16-bit little-endian value: 0x2C + 0x01 * 256 = 300.
		send(measurement, 0x01, 0x2C, 0x01);
		assertEquals(300f, (Float) jni("JNI_BLE_GetValue", 0), 0f);
	}

	@Test
	public void cadenceAndSpeed() throws Exception {
		BluetoothGattCharacteristic measurement = connect(1, CSC, CSC_MEASUREMENT);
		assertEquals(true, jni("JNI_BLE_SetWheel", 2000f));
		// wheel 100 revolutions at 1 s, crank 10 at 1 s: nothing earlier to compare with, no value yet
		send(measurement, 0x03, 100, 0, 0, 0, 0x00, 0x04, 10, 0, 0x00, 0x04);
		assertEquals(-1f, (Float) jni("JNI_BLE_GetValue", 1), 0f);
		assertEquals(-1f, (Float) jni("JNI_BLE_GetValue", 2), 0f);
		// then wheel +2 in 0.5 s, crank +3 in 2 s; the sensor repeats that notification unchanged
		send(measurement, 0x03, 102, 0, 0, 0, 0x00, 0x06, 13, 0, 0x00, 0x0C);
		send(measurement, 0x03, 102, 0, 0, 0, 0x00, 0x06, 13, 0, 0x00, 0x0C);
		// Cadence: the crank time is 0x0C00 = 3072 / 1024 = 3 s, so 3 revolutions in 2 s is 1.5
		// per second, or 90 per minute. The repeated notification, with no elapsed time, leaves
		// the reading unchanged.
		assertEquals(90f, (Float) jni("JNI_BLE_GetValue", 1), 1e-3f);
		// Speed: the wheel time is 0x0600 = 1.5 s, and 2 revolutions in 0.5 s with the wheel set
		// to 2000 read 8.
		assertEquals(8f, (Float) jni("JNI_BLE_GetValue", 2), 1e-3f);
		// crank data only: +1 revolution in 0.5 s
		send(measurement, 0x02, 14, 0, 0x00, 0x0E);
		// Flags 0x02 carry only the crank fields: 14 at 0x0E00 = 3.5 s is one revolution in 0.5 s,
		// or 120 per minute. Speed keeps its last value.
		assertEquals(120f, (Float) jni("JNI_BLE_GetValue", 1), 1e-3f);
		assertEquals(8f, (Float) jni("JNI_BLE_GetValue", 2), 1e-3f);
	}

	@Test
	public void adapterAndBondingEvents() throws Exception {
		// the sensor shows its service only once bonded
		connect(0, null, null);
		// No service was offered, so nothing has been written to a descriptor yet.
		assertNull(shadowOf(gatt).getLatestWrittenBytes());
		offer(gatt, HR, HR_MEASUREMENT);
		shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
		shadowOf(device).setType(BluetoothDevice.DEVICE_TYPE_LE);
		// The bond broadcast makes the app discover the now-bonded LE device's services and enable
		// notifications.
		activity.sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
		shadowOf(Looper.getMainLooper()).idle();
		assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, shadowOf(gatt).getLatestWrittenBytes());

		// The adapter goes off and back on. Over these three states the engine receives two
		// adapter messages, 0 then 1, and the open GATT ends up closed.
		for (int state : new int[] {BluetoothAdapter.STATE_TURNING_OFF, BluetoothAdapter.STATE_OFF, BluetoothAdapter.STATE_ON}) {
			if (state == BluetoothAdapter.STATE_ON) {
				// a scan with the adapter off asks the user to turn it on; the user agrees
				shadowOf(adapter).setEnabled(false);
				assertEquals(true, jni("JNI_BLE_Scan", 0));
				ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
				// The request to turn Bluetooth on uses request code 300.
				assertEquals(300, request.requestCode);
				shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null);
				shadowOf(adapter).setEnabled(true);
			}
			activity.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, state));
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertFalse(activity.isFinishing());
		assertEquals(Arrays.asList("0", "1"), engine("BluetoothAdapterStateChanged"));
		assertTrue(shadowOf(gatt).isClosed());
		List<String> statuses = engine("updateBleServiceStatus");
		assertTrue(statuses.contains(status(0, 0, ADDR)));
		// Service 1, the cadence/speed sensor, which had no device in this test, is also reported
		// as state 0 with an empty address.
		assertTrue(statuses.contains(status(1, 0, "")));
	}

	@Test
	public void rules() throws Exception {
		BluetoothController controller = activity.bluetoothController;
		// value and scan types: 0 heart rate, 1 to 3 the cadence/speed sensor
		assertSame(controller.heartRateSensor, controller.getSensor(0));
		for (int type = 1; type <= 3; type++) assertSame(controller.cscSensor, controller.getSensor(type));
		// counters roll over: wheel 2^32-1 -> 1 (2 revolutions), crank 65535 -> 2 (3), times 63.5 s -> 0.5 s
		CscSensor csc = controller.cscSensor;
		// The measurement is parsed directly, with no connection: the characteristic is set by
		// hand and parseMeasurement reads its value.
		csc.measurementCharacteristic = new BluetoothGattCharacteristic(CSC_MEASUREMENT, 0, 0);
		csc.measurementCharacteristic.setValue(new byte[] {3, -1, -1, -1, -1, 0, -2, -1, -1, 0, -2});
		CscSensor.parseMeasurement(csc);
		csc.measurementCharacteristic.setValue(new byte[] {3, 1, 0, 0, 0, 0, 2, 2, 0, 0, 2});
		// Deltas wrap: wheel 1 - (2^32 - 1) = 2 mod 2^32, crank 2 - 65535 = 3 mod 65536, and time
		// 512 - 65024 = 1024 mod 65536, which is 1 s.
		CscSensor.parseMeasurement(csc);
		// This test calls no JNI_BLE_SetWheel, so the new controller's circumference of 2.068
		// applies to 2 revolutions in 1 s.
		assertEquals(2 * 2.068f, (Float) jni("JNI_BLE_GetValue", 2), 1e-3f);
		// 3 crank revolutions in 1 s is 180 per minute.
		assertEquals(180f, (Float) jni("JNI_BLE_GetValue", 1), 1e-3f);
		// a stopped wheel reads as no value
		csc.measurementCharacteristic.setValue(new byte[] {1, 1, 0, 0, 0, 0, 4});
		CscSensor.parseMeasurement(csc);
		assertEquals(-1f, (Float) jni("JNI_BLE_GetValue", 2), 0f);
		// closed with its activity, the controller is made anew for the next one
		controller.close();
		// After close, getInstance builds a new controller with its sensors.
		assertNotNull(BluetoothController.getInstance(activity).cscSensor);
	}

	@Test
	public void noController() throws Exception {
		// no Bluetooth controller: the calls answer as with no sensor
		activity.bluetoothController = null;
		assertEquals(false, jni("JNI_BLE_SetWheel", 2000f));
		assertEquals(-1f, (Float) jni("JNI_BLE_GetValue", 0), 0f);
	}
}
