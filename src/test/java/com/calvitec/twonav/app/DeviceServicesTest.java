/*
 * Checks the device services the engine calls back on a launched app: facts, actions, intents,
 * media, images, contacts, permissions, battery, storage and opened files. start() launches afresh
 * for each test and keeps the callback objects the shadow holds after launch. Each test first sets
 * platform state through Robolectric shadows, the static Provider or external storage state. It
 * then calls a JNI_ method by name through engine(), which runs it on another thread while the
 * main looper idles. Finally it asserts on the answer, the started intents or the newest recorded
 * engine call.
 */
package com.calvitec.twonav.app;

import android.Manifest;
import android.content.*;
import android.content.res.AssetManager;
import android.database.*;
import android.media.*;
import android.net.Uri;
import android.os.*;
import android.provider.*;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import androidx.test.platform.app.InstrumentationRegistry;

import com.calvitec.common.AndroidUtilitiesBase;
import com.calvitec.twonav.TwoNavStart;
import com.calvitec.twonav.engine.ShadowTwoNavActivity;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.io.*;
import java.nio.file.Files;
import java.time.Duration;
import java.util.*;
import java.util.concurrent.*;
import java.util.zip.*;

import static com.calvitec.twonav.TwoNavStart.engine;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

// Device services the engine calls back on the started app: facts, actions, intents, images, battery, storage, opened files.
@RunWith(RobolectricTestRunner.class)
public class DeviceServicesTest {
	TwoNavActivity a;
	TwoNavJNI jni;
	AndroidUtilitiesBase u;
	ShadowActivity sa;

	@Before
	public void start() throws Exception {
		a = TwoNavStart.launch();
		jni = ShadowTwoNavActivity.jni;
		u = ShadowTwoNavActivity.utilities;
		sa = shadowOf(a);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static List<Object> last(String name) {
		List<ShadowTwoNavActivity.Call> c = ShadowTwoNavActivity.calls(name);
		// Fails with an index exception when no call of that name was recorded, so a missing call
		// cannot pass unnoticed.
		return asList(c.get(c.size() - 1).args);
	}

	@Test
	public void deviceFacts() throws Exception {
		shadowOf(a.getApplicationContext().getSystemService(TelephonyManager.class)).setNetworkOperatorName("Movi");
		TelephonyManager tm = a.getSystemService(TelephonyManager.class);
		shadowOf(tm).setLine1Number("555123");
		shadowOf(tm).setSimCountryIso("es");
		TimeZone zone = TimeZone.getDefault();
		// The default zone is saved and restored around the offset call; GMT+02:00 gives an offset
		// of 7200 seconds.
		TimeZone.setDefault(TimeZone.getTimeZone("GMT+02:00"));
		// The language comes from this default locale, de, while the country comes from the SIM,
		// es.
		Locale.setDefault(Locale.GERMANY);
		DisplayMetrics dm = a.getResources().getDisplayMetrics();
		String ext = Environment.getExternalStorageDirectory().getPath();
		List<Object> facts = new ArrayList<>();
		for (String f : ("GetOSVersion GetDevice GetResolution GetDensityDpi getScreenDPIX getScreenDPIY GetTempPath GetSystemDownloadsPath"
				+ " GetExternalMountPath GetExternalSDMountPath GetRootStoragePathDeprecated GetPackageName GetCarrier GetMyPhoneNumber"
				+ " GetMyPhoneCountry").split(" ")) facts.add(engine(jni, "JNI_" + f));
		facts.add(engine(jni, "JNI_GetTimeOffsetCallBack", true));
		TimeZone.setDefault(zone);
		for (String f : "GetLanguageCode GetCountryCode GetAPILevel GetDecimalSymbol".split(" ")) facts.add(engine(u, "JNI_" + f));
		// The resolution reads height by width. The decimal symbol comes back as the int value of
		// the comma. The external mount path and the deprecated root path both answer the external
		// storage directory.
		assertEquals(asList(Build.VERSION.RELEASE, Build.MODEL, dm.heightPixels + "x" + dm.widthPixels, dm.densityDpi, dm.xdpi, dm.ydpi,
				a.getCacheDir().getPath(), Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath(), ext,
				a.storagePaths.getExternalStoragePath(), ext, "com.calvitec.TwoNav.Free", "Movi", "555123", "es", 7200, "de", "es", 35, (int) ','), facts);
		shadowOf(tm).setSimCountryIso(null); // no SIM country: the network's
		shadowOf(tm).setNetworkCountryIso("fr");
		assertEquals("fr", engine(u, "JNI_GetCountryCode"));
		Settings.Secure.putString(a.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
		// This id is answered as set inside the JSON, while abcd below is answered as an empty id.
		assertEquals("{\"AndroidId\": \"9774d56d682e549c\"}", engine(jni, "JNI_GetMachineIdCallBack"));
		Settings.Secure.putString(a.getContentResolver(), Settings.Secure.ANDROID_ID, "abcd");
		assertEquals("{\"AndroidId\": \"\"}", engine(jni, "JNI_GetMachineIdCallBack"));
	}

	@Test
	public void deviceActions() throws Exception {
		engine(u, "JNI_Vibrate", 300);
		assertEquals(300, shadowOf(a.getSystemService(Vibrator.class)).getMilliseconds());
		engine(jni, "JNI_WakeNUnlock");
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		// A timeout of 0 keeps the screen on; 30 lets it go off.
		engine(jni, "JNI_SetScreenTimeToOffCallBack", 0);
		assertTrue(TwoNavActivity.rasterView.getKeepScreenOn());
		engine(jni, "JNI_SetScreenTimeToOffCallBack", 30);
		assertFalse(TwoNavActivity.rasterView.getKeepScreenOn());
		AudioManager am = a.getSystemService(AudioManager.class);
		engine(jni, "JNI_SetMultimediaVolumeCallBack", 5);
		// Stream 3 is the one set and read. The step is 100 divided by that stream's maximum and
		// rounded: a maximum of 15 gives 6.67, so 7.
		assertEquals(asList(5, 5, Math.round(100f / am.getStreamMaxVolume(3))), asList(am.getStreamVolume(3),
				engine(jni, "JNI_GetMultimediaVolumeCallBack"), engine(jni, "JNI_GetVolumeStep")));
	}

	@Test
	public void playMedia() throws Exception {
		List<MediaPlayer> players = new CopyOnWriteArrayList<>();
		// Every player created is recorded, and every source reports a length of 10 ms, so each
		// playback can complete once the clock moves on.
		ShadowMediaPlayer.setCreateListener((p, sp) -> players.add(p));
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(10, 0));
		// the app's assets hold snd/beep.ogg (stored, as an apk holds sounds), no beep.wav
		File apk = new File(a.getCacheDir(), "snd.apk");
		byte[] ogg = "OggS".getBytes();
		// A stored zip entry needs its CRC and size before putNextEntry, so both are computed from
		// the same bytes that are written.
		try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(apk))) {
			ZipEntry e = new ZipEntry("assets/snd/beep.ogg");
			CRC32 crc = new CRC32();
			crc.update(ogg);
			e.setCrc(crc.getValue());
			e.setSize(ogg.length);
			e.setMethod(ZipEntry.STORED);
			z.putNextEntry(e);
			z.write(ogg);
		}
		AssetManager.class.getMethod("addAssetPath", String.class).invoke(a.getAssets(), apk.getPath());
		File wav = new File(a.getCacheDir(), "bell.wav");
		Files.write(wav.toPath(), ogg);
		engine(jni, "JNI_PlayMediaCallBack", wav.getPath(), 50);
		// No file exists at this path. The second started volume, 0.8, shows it was still played,
		// from the asset snd/beep.ogg.
		engine(jni, "JNI_PlayMediaCallBack", "/system/app/assets/snd/beep.wav", 80);
		// one after the other: the second starts once the first completed
		List<Float> volumes = new ArrayList<>();
		for (long end = System.currentTimeMillis() + 5000; volumes.size() < 2 && System.currentTimeMillis() < end; Thread.sleep(20)) {
			// Starts from the players already counted, so each is added once, when first seen
			// started. Volume 50 shows as 0.5 and volume 80 as 0.8.
			for (MediaPlayer p : players.subList(volumes.size(), players.size()))
				if (shadowOf(p).getState() == ShadowMediaPlayer.State.STARTED) volumes.add(shadowOf(p).getLeftVolume());
			// Moving the clock on by 20 ms lets a 10 ms playback complete, so the next one may
			// start.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
		assertEquals(asList(0.5f, 0.8f), volumes);
	}

	@Test
	public void intentsOut() throws Exception {
		engine(jni, "JNI_OpenUrlCallBack", "file:///sdcard/ride.mp4");
		Intent i = sa.getNextStartedActivity();
		assertEquals(asList(Intent.ACTION_VIEW, "file:///sdcard/ride.mp4", "video/*"), asList(i.getAction(), i.getDataString(), i.getType()));
		engine(ShadowTwoNavActivity.internet, "JNI_StartWebNavigator", "https://example.org/b");
		i = sa.getNextStartedActivity();
		assertEquals(asList(Intent.ACTION_VIEW, "https://example.org/b"), asList(i.getAction(), i.getDataString()));
		// Sending mail answers true and starts an intent that wraps another in EXTRA_INTENT. For
		// these arguments the wrapped intent carries only the EMAIL and TEXT extras.
		assertEquals(true, engine(jni, "JNI_SendMail", "ann@example.org", "", "Hello", ""));
		i = sa.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("[android.intent.extra.EMAIL, android.intent.extra.TEXT]", new TreeSet<>(i.getExtras().keySet()).toString());
		engine(jni, "JNI_ShareFileCallBack", "/sdcard/t.gpx", "Share track");
		i = sa.getNextStartedActivity();
		assertEquals("Share track", i.getStringExtra(Intent.EXTRA_TITLE));
		i = i.getParcelableExtra(Intent.EXTRA_INTENT);
		// Sharing wraps an ACTION_SEND intent, carrying the path as a file uri stream, under the
		// title given.
		assertEquals(asList(Intent.ACTION_SEND, Uri.parse("file:///sdcard/t.gpx")), asList(i.getAction(), (Uri) i.getParcelableExtra(Intent.EXTRA_STREAM)));
		engine(jni, "JNI_OpenLocationSettings");
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, sa.getNextStartedActivity().getAction());
		engine(jni, "JNI_ChangeLanguage", "fr");
		assertEquals("fr", a.getResources().getConfiguration().locale.getLanguage());
	}

	// another app's content provider: answers every query with one row, opens src
	public static class Provider extends ContentProvider {
		/**
		 * Static, so every instance set up for an authority shares the columns, the row and the
		 * file from the latest setup.
		 */
		static String[] cols;
		static Object[] row;
		static File src;

		public boolean onCreate() { return true; }
		public Cursor query(Uri uri, String[] p, String s, String[] args, String o) {
			MatrixCursor c = new MatrixCursor(cols);
			c.addRow(row);
			return c;
		}
		public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
			return ParcelFileDescriptor.open(src, ParcelFileDescriptor.MODE_READ_ONLY);
		}
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues v) { return null; }
		public int delete(Uri uri, String s, String[] args) { return 0; }
		public int update(Uri uri, ContentValues v, String s, String[] args) { return 0; }
	}

	static void provide(String authority, String col, Object... row) {
		Robolectric.setupContentProvider(Provider.class, authority);
		Provider.cols = col.split(" ");
		Provider.row = row;
	}

	@Test
	public void imagesAndContacts() throws Exception {
		engine(u, "JNI_ChooseImage");
		ShadowActivity.IntentForResult pick = sa.getNextStartedActivityForResult();
		assertEquals(asList(200, Intent.ACTION_PICK, "image/*"), asList(pick.requestCode, pick.intent.getAction(), pick.intent.getType()));
		provide("media", "_data", "/sdcard/DCIM/p1.jpg");
		// Result code -1 is Activity.RESULT_OK; the provider's _data column gives the path the
		// engine then receives.
		sa.receiveResult(pick.intent, -1, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		assertEquals(asList("/sdcard/DCIM/p1.jpg"), last("ProcessCapturedImage"));
		String photo = new File(Environment.getExternalStorageDirectory(), "p2.jpg").getPath();
		engine(u, "JNI_CaptureImage", photo);
		// Without the camera permission, the capture asks for it with code 102 and launches the
		// permission request instead of the camera.
		assertEquals(asList(102, Manifest.permission.CAMERA), asked());
		assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", sa.getNextStartedActivityForResult().intent.getAction());
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		engine(u, "JNI_CaptureImage", photo);
		ShadowActivity.IntentForResult capture = sa.getNextStartedActivityForResult();
		// With the permission, the capture uses code 100 and an output uri under the app's
		// provider authority, mapping the external p2.jpg.
		assertEquals(asList(100, MediaStore.ACTION_IMAGE_CAPTURE, "content://com.calvitec.twonav.provider/external/p2.jpg"),
				asList(capture.requestCode, capture.intent.getAction(), capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT).toString()));
		sa.receiveResult(capture.intent, -1, null);
		// A result with no data still reports the path that was asked for.
		assertEquals(asList(photo), last("ProcessCapturedImage"));
		// a path in the app's private data: the camera writes a new file in the external cache
		engine(u, "JNI_CaptureImage", "/data/data/com.calvitec.twonav/p3.jpg");
		sa.receiveResult(sa.getNextStartedActivityForResult().intent, -1, null);
		String cached = (String) last("ProcessCapturedImage").get(0);
		assertTrue(cached, cached.startsWith(a.getExternalCacheDir() + "/cameraPhoto") && new File(cached).exists());
		provide("com.android.contacts", "display_name data1", "Ann", "+34 555-12-34");
		// Each contact becomes the name, a bar, then the number with spaces and dashes removed,
		// ended by a semicolon: +34 555-12-34 becomes +345551234.
		assertEquals("Ann|+345551234;", engine(u, "JNI_GetContactsPhone"));
	}

	List<Object> asked() {
		ShadowActivity.PermissionsRequest r = sa.getLastRequestedPermission();
		return asList(r.requestCode, r.requestedPermissions[0]);
	}

	@Test
	public void permissions() throws Exception {
		assertEquals(false, engine(jni, "JNI_AskUserForContactsPermission"));
		// The contacts and phone requests both use code 103, and both callbacks answer false.
		assertEquals(asList(103, Manifest.permission.READ_CONTACTS), asked());
		assertEquals(false, engine(jni, "JNI_AskUserForPhonePermission"));
		assertEquals(asList(103, Manifest.permission.READ_PHONE_NUMBERS), asked());
		engine(jni, "JNI_CheckBackgroundLocationPermission");
		assertEquals(asList(0, Manifest.permission.ACCESS_BACKGROUND_LOCATION), asked());
		// Storage answers true because launch granted it; fine location was never granted in this
		// test.
		assertEquals(asList(true, false), asList(engine(jni, "JNI_CheckStoragePermission"), engine(jni, "JNI_IsLocationPermissionAllowed")));
	}

	void storage(String state, String action) {
		ShadowEnvironment.setExternalStorageState(state);
		a.sendBroadcast(new Intent(action, Uri.parse("file:///storage/sdcard1")));
		idle();
	}

	@Test
	public void batteryAndStorage() throws Exception {
		// status, level -> code
		for (int[] c : new int[][] {{3, 20, 1}, {1, 50, 4}, {2, 50, 3}, {3, 4, 2}, {4, 5, 1}, {4, 34, 0}, {5, 100, 0}, {6, 50, 5}}) {
			a.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_STATUS, c[0]).putExtra(BatteryManager.EXTRA_LEVEL, c[1]));
			idle();
			assertEquals(Arrays.toString(c), asList(c[1], c[2]), asList(engine(jni, "JNI_GetBatteryLevelCallBack"), engine(jni, "JNI_GetBatteryStatusCallBack")));
		}
		storage(Environment.MEDIA_MOUNTED_READ_ONLY, Intent.ACTION_MEDIA_MOUNTED);
		assertEquals(asList(true, false), last("UpdateExternalStorageState"));
		storage(Environment.MEDIA_REMOVED, Intent.ACTION_MEDIA_REMOVED);
		assertEquals(asList(false, false), last("UpdateExternalStorageState"));
		// While the storage is removed, storing the logcat answers an empty path.
		assertEquals("", engine(jni, "JNI_StoreLogcat"));
		storage(Environment.MEDIA_MOUNTED, Intent.ACTION_MEDIA_MOUNTED);
		assertEquals(asList(true, true), last("UpdateExternalStorageState"));
		File log = new File((String) engine(jni, "JNI_StoreLogcat"));
		assertEquals(new File(Environment.getExternalStorageDirectory(), "TwoNavData"), log.getParentFile());
		// The file may appear after the path is answered, so it is polled for up to five seconds.
		for (long end = System.currentTimeMillis() + 5000; !log.exists() && System.currentTimeMillis() < end; ) Thread.sleep(20);
		assertTrue(log.getName(), log.getName().startsWith("logcat_") && log.exists());
	}

	static void assertOpened(String copy, String content) throws Exception {
		// Comparing the copy's bytes with the source's shows the file was really copied, not just
		// named.
		assertEquals(asList(1029, "CompeEngCommand:562", copy), last("PDAUIEnginePostMessageString"));
		assertEquals(content, new String(Files.readAllBytes(new File(copy).toPath())));
	}

	@Test
	public void openedFiles() throws Exception {
		File src = new File(Environment.getExternalStorageDirectory(), "route.gpx");
		Files.write(src.toPath(), "<gpx/>".getBytes());
		// A file uri arriving through onNewIntent is copied into the data path under its own name.
		InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(a, new Intent(Intent.ACTION_VIEW, Uri.fromFile(src)));
		assertOpened(a.storagePaths.getDataPath() + "/route.gpx", "<gpx/>");
		InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(a, new Intent().putExtra("AppIntentMsg", "New route").putExtra("AppIntentPrData", "42"));
		// The two extras become CompeEngCommand:3221, then the data, then the message, then
		// |actv=1, with an empty value.
		assertEquals(asList(1029, "CompeEngCommand:3221,42,New route|actv=1", ""), last("PDAUIEnginePostMessageString"));
	}

	@Test
	public void openedFileUriKinds() throws Exception {
		String data = a.storagePaths.getDataPath() + "/";
		Provider.src = new File(a.getCacheDir(), "in.kml");
		Files.write(Provider.src.toPath(), "<kml/>".getBytes());
		// A _data path gives its own last segment, and a null _data gives the uri's last segment,
		// 42 or b.kml. A display name of ../c.kml loses its directory part and gives c.kml.
		String[][] cases = { // the current intent's uri, the column the provider answers, its value, the copy's name
				{"content://files.test/tracks/7", "_data", "/storage/sd/a.kml", "a.kml"},
				{"content://files.test/download/42", "_data", null, "42"},
				{"content://com.google.android.apps.photos.content/0/b.kml", "_data", null, "b.kml"},
				{"content://com.whatsapp.provider.media/item/5", "_display_name", "../c.kml", "c.kml"}};
		for (String[] c : cases) {
			provide(Uri.parse(c[0]).getAuthority(), c[1], c[2]);
			// StepCheckOpenFile reads the activity's current intent, so the intent is replaced for
			// each case.
			a.setIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(c[0])));
			assertEquals(true, engine(jni, "JNI_StepCheckOpenFile"));
			assertOpened(data + c[3], "<kml/>");
		}
		// The last case also left a copy under c.kml in the external cache.
		assertEquals("<kml/>", new String(Files.readAllBytes(new File(a.getExternalCacheDir(), "c.kml").toPath())));
	}

	@Test
	public void contentWithoutFilePath() throws Exception {
		// a provider with no _data column: the opened file is copied under the uri's last segment
		Provider.src = new File(a.getCacheDir(), "in.kml");
		Files.write(Provider.src.toPath(), "<kml/>".getBytes());
		provide("files.test", "_display_name", "d.kml");
		a.setIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("content://files.test/tracks/8")));
		assertEquals(true, engine(jni, "JNI_StepCheckOpenFile"));
		// The display name d.kml is not used; the copy is named after the uri's last segment, 8.
		assertOpened(a.storagePaths.getDataPath() + "/8", "<kml/>");
		// and a picked image has no path: nothing reaches the engine
		engine(u, "JNI_ChooseImage");
		provide("media", "_display_name", "p.jpg");
		sa.receiveResult(sa.getNextStartedActivityForResult().intent, -1, new Intent().setData(Uri.parse("content://media/external/images/media/8")));
		assertTrue(ShadowTwoNavActivity.calls("ProcessCapturedImage").isEmpty());
	}

	@Test
	public void wakeLockTimesOut() throws Exception {
		engine(jni, "JNI_WakeNUnlock");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
		// After 11 s of looper time the wake lock taken above is no longer held, so it is released
		// within that span without any further call.
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
	}
}
