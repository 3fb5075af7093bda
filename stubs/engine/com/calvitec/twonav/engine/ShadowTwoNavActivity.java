/*
 * Lets Robolectric tests drive TwoNavActivity without its native engine: each shadowed call lands
 * in static fields that every shadow instance and thread shares, and tests read those fields
 * afterwards. Because these fields are static, they keep their values from one test to the next
 * until reset() is called. The calls(name) helper holds the list's lock while it filters, because
 * a synchronized list does not guard iteration on its own, and it returns a separate copy.
 */
package com.calvitec.twonav.engine;

// Stand-in for the native engine libTwoNav.so, which is not part of this project.
// A Robolectric shadow of TwoNavActivity: every native method records its call with its arguments,
// in order, in calls, and returns true. TwoNavAppInitialize keeps what it is handed; PDAUIEnginePaint
// fills the w*h pixels with PAINT_COLOR; GetSatellites returns the last UpdateSatellites string;
// UpdateMonitor returns monitorAnswer (true, go on, unless a test sets it false). No other engine work.
// reset() clears all of it.

import com.calvitec.common.AndroidInternetInterface;
import com.calvitec.common.AndroidUtilitiesBase;
import com.calvitec.twonav.app.TwoNavActivity;
import com.calvitec.twonav.app.TwoNavJNI;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@Implements(TwoNavActivity.class)
public class ShadowTwoNavActivity extends ShadowActivity {

	public static final int PAINT_COLOR = 0xFF2E7D32;

	// one native call: its name and its arguments
	public static final class Call {
		public final String name;
		public final Object[] args;

		Call(String name, Object[] args) {
			this.name = name;
			this.args = args;
		}

		@Override
		public String toString() {
			return name + Arrays.deepToString(args);
		}
	}

	public static final List<Call> calls = Collections.synchronizedList(new ArrayList<Call>());

	// kept by TwoNavAppInitialize
	public static volatile TwoNavJNI jni;
	public static volatile AndroidUtilitiesBase utilities;
	public static volatile AndroidInternetInterface internet;
	public static volatile String extras;
	// apkPath, dataPath, primaryFilesPath, secondaryFilesPath, sdcardPath, nativelibraryPath, twoNavFolderPath
	public static volatile String[] paths;

	// last string given to UpdateSatellites
	public static volatile String satellites;

	// what UpdateMonitor answers: false stops the transfer
	public static volatile boolean monitorAnswer = true;

	public static List<Call> calls(String name) {
		List<Call> found = new ArrayList<Call>();
		synchronized (calls) {
			for (Call c : calls) {
				if (c.name.equals(name)) found.add(c);
			}
		}
		return found;
	}

	public static void reset() {
		calls.clear();
		jni = null;
		utilities = null;
		internet = null;
		extras = null;
		paths = null;
		satellites = null;
		monitorAnswer = true;
	}

	private static void record(String name, Object... args) {
		calls.add(new Call(name, args));
	}

	@Implementation
	protected boolean PDAUIEnginePostMessage(int msg, int wParam, int lParam) {
		record("PDAUIEnginePostMessage", msg, wParam, lParam);
		return true;
	}

	@Implementation
	protected boolean PDAUIEnginePostMessageBuffer(int msg, String sParam, byte[] sBuffer, int lParam) {
		record("PDAUIEnginePostMessageBuffer", msg, sParam, sBuffer == null ? null : sBuffer.clone(), lParam);
		return true;
	}

	@Implementation
	protected boolean PDAUIEnginePostMessageString(int msg, String sParam, String sBuffer) {
		record("PDAUIEnginePostMessageString", msg, sParam, sBuffer);
		return true;
	}

	@Implementation
	protected static boolean PDAUIEngineRunCommand(int arg1, String arg2) {
		record("PDAUIEngineRunCommand", arg1, arg2);
		return true;
	}

	@Implementation
	protected boolean PDAUIEnginePaint(int width, int height, int[] screen) {
		record("PDAUIEnginePaint", width, height, screen);
		if (screen != null) Arrays.fill(screen, 0, Math.min(screen.length, width * height), PAINT_COLOR);
		return true;
	}

	@Implementation
	protected boolean TwoNavAppInitialize(TwoNavJNI jni, AndroidUtilitiesBase utilities,
			AndroidInternetInterface internetHandle, String extras,
			String apkPath, String dataPath, String primaryFilesPath, String secondaryFilesPath, String sdcardPath, String nativelibraryPath,
			String twoNavFolderPath, boolean isNonTouchScreen, boolean hasPopUpMenus, boolean compatibility,
			boolean isMultipleTouch, boolean compatTabletMode, int pingVersion,
			int screenDpi) {
		record("TwoNavAppInitialize", jni, utilities, internetHandle, extras,
				apkPath, dataPath, primaryFilesPath, secondaryFilesPath, sdcardPath, nativelibraryPath,
				twoNavFolderPath, isNonTouchScreen, hasPopUpMenus, compatibility,
				isMultipleTouch, compatTabletMode, pingVersion, screenDpi);
		ShadowTwoNavActivity.jni = jni;
		ShadowTwoNavActivity.utilities = utilities;
		ShadowTwoNavActivity.internet = internetHandle;
		ShadowTwoNavActivity.extras = extras;
		ShadowTwoNavActivity.paths = new String[] { apkPath, dataPath, primaryFilesPath, secondaryFilesPath,
				sdcardPath, nativelibraryPath, twoNavFolderPath };
		return true;
	}

	@Implementation
	protected boolean TwoNavAppRun() {
		record("TwoNavAppRun");
		return true;
	}

	@Implementation
	protected boolean TwoNavAppFinalize() {
		record("TwoNavAppFinalize");
		return true;
	}

	@Implementation
	protected void TwoNavAppSetVolume(int newVolume) {
		record("TwoNavAppSetVolume", newVolume);
	}

	@Implementation
	protected boolean UpdateMagneticBearing(float mag) {
		record("UpdateMagneticBearing", mag);
		return true;
	}

	@Implementation
	protected String GetSatellites() {
		record("GetSatellites");
		return satellites;
	}

	@Implementation
	protected static void UpdateSatellites(String satsRaw) {
		record("UpdateSatellites", satsRaw);
		satellites = satsRaw;
	}

	@Implementation
	protected static boolean UpdateLocation(double lat, double lon, double height, float speed, double time, float course, float hdop) {
		record("UpdateLocation", lat, lon, height, speed, time, course, hdop);
		return true;
	}

	@Implementation
	protected void ResultadoCompra(String sku, int res) {
		record("ResultadoCompra", sku, res);
	}

	@Implementation
	protected static void SendFacebookData(String imgPath, String idu, String last, String secondLast, String birth, String genre, String locale) {
		record("SendFacebookData", imgPath, idu, last, secondLast, birth, genre, locale);
	}

	@Implementation
	protected void SendFacebookFriendsList(String friendList) {
		record("SendFacebookFriendsList", friendList);
	}

	@Implementation
	protected void ProcessCapturedImage(String filename) {
		record("ProcessCapturedImage", filename);
	}

	@Implementation
	protected boolean ExternalGPSNMEASequence(String Nmea) {
		record("ExternalGPSNMEASequence", Nmea);
		return true;
	}

	@Implementation
	protected boolean UpdateMonitor(int what, int userconnected, String imeistring, String imsistring, int linesindirtyqueue) {
		record("UpdateMonitor", what, userconnected, imeistring, imsistring, linesindirtyqueue);
		return monitorAnswer;
	}

	@Implementation
	protected void UpdateExternalStorageState(boolean storageReadable, boolean storageWritable) {
		record("UpdateExternalStorageState", storageReadable, storageWritable);
	}
}
