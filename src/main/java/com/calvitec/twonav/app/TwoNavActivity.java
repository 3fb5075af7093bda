/*
 * Hosts a native navigation engine inside an Android activity and connects it to the platform.
 * onCreate builds the drawing surface (raster, or GL when the device reports an OpenGL ES
 * version), starts the engine loop thread and a one-second timer, registers battery and storage
 * receivers, and adds a hidden sand-clock overlay. runApp hands storage paths and device traits to
 * the native TwoNavAppInitialize and then calls TwoNavAppRun. Keys, push messages and files
 * received through intents reach the engine as numeric messages through PDAUIEnginePostMessage and
 * its String variant. onDestroy releases the parts in a fixed order, tells the engine to stop,
 * finalizes it and ends the process.
 */
package com.calvitec.twonav.app;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.calvitec.common.AndroidInternetInterface;
import com.calvitec.common.AndroidUtilitiesBase;
import com.calvitec.common.CompeApplication;
import com.calvitec.common.Delegate;
import com.calvitec.common.RegistrationHelper;
import com.calvitec.common.UriPathHelper;
import com.calvitec.twonav.AntPlusManager;
import com.calvitec.twonav.AppConfig;
import com.calvitec.twonav.AudioPlayer;
import com.calvitec.twonav.BillingKeys;
import com.calvitec.twonav.LocationService;
import com.calvitec.twonav.MagneticBearingListener;
import com.calvitec.twonav.NotificationAccessHelper;
import com.calvitec.twonav.ProductBilling;
import com.calvitec.twonav.R;
import com.calvitec.twonav.ScreenKeepAwakeController;
import com.calvitec.twonav.SensorRegistry;
import com.calvitec.twonav.StoragePaths;
import com.calvitec.twonav.TouchSurfaceView;
import com.calvitec.twonav.TwoNavCommand;
import com.calvitec.twonav.TwoNavGlView;
import com.calvitec.twonav.ble.BluetoothController;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Timer;

/**
 * The activity is also the application's Delegate: onCreate and onResume register it with
 * CompeApplication as the ready delegate, onPause registers it with setDelegate, and onDestroy
 * clears it.
 */
@TargetApi(5)
public class TwoNavActivity extends TwoNavBaseActivity implements Delegate {
	
	/**
	 * Created in onCreate with an EngineTimerTask that first runs at once and then every 1000 ms;
	 * onDestroy cancels it and sets it to null.
	 */
	public Timer timer;
	/**
	 * onCreate sets it to 1, and runApp passes it to TwoNavAppInitialize as the pingVersion
	 * argument and also reads it to decide on a second SD rescan.
	 */
	public int startMode;
    
    /**
     * Always created in onCreate, even when the GL view then replaces it as the content view;
     * being static, other classes can reach the current view without a reference to the activity.
     */
    public static TouchSurfaceView rasterView;
    /**
     * Only assigned when appConfig.useGlView is true, so it stays null on devices that use the
     * raster view.
     */
    public static TwoNavGlView glView;
    /**
     * The static initializer sets it to true; registerGcmPush does nothing while it is false.
     */
    static boolean gcmPushEnabled;
	
	//gmc push data:
    String senderId = "YOUR_GCM_SENDER_ID";

    /**
     * Supplies the stored push registration id to registerGcmPush; onCreate starts its Play
     * Services registration.
     */
    private RegistrationHelper gcmRegistrar = new RegistrationHelper();
    
    /**
     * Created in onCreate; onDestroy calls releaseHandles on it.
     */
    public AntPlusManager antPlusManager = null;
    public AudioPlayer audioPlayer;
    public AudioManager audioManager;
    /**
     * Obtained from BluetoothController.getInstance in onCreate and closed first thing in
     * onDestroy, before super.onDestroy.
     */
    public BluetoothController bluetoothController = null;
    /**
     * onDestroy calls finalize on it and sets it to null, so later null checks skip it.
     */
    public SensorRegistry sensorRegistry = null;
    public ScreenKeepAwakeController screenKeepAwakeController = null;
    public ProductBilling statusHelper = null;
    /**
     * Must exist before runApp runs, because runApp reads every path it passes to the engine from
     * this object; onCreate creates it.
     */
    public StoragePaths storagePaths = null;
    /**
     * Passed to the engine in TwoNavAppInitialize; this class also calls it directly, for the
     * downloads folder in loadParamsFromIntent and to hide the floating editor and keyboard in
     * onPause.
     */
    public TwoNavJNI jni = new TwoNavJNI(this);
    
    /**
     * False from onCreate on; onDestroy sets it to true just before it posts message 2 to the
     * engine.
     */
    public boolean destroying = false;
    public int batteryLevel = -1;
	public int batteryStatus = -1;

	/**
	 * Set by onKeyDown for BACK and DEL and cleared by onKeyUp; a key-up that finds it false posts
	 * a backspace key-down, so a release with no press recorded here still reaches the engine.
	 */
	private boolean backKeyPressed = false;
	/**
	 * Both flags are set only by updateStorageState, which then hands them to the engine.
	 */
	private boolean storageReadable = false;
	private boolean storageWritable = false;
 
	
	/**
	 * Created in the static initializer, so it already exists when the constructor passes it to
	 * AndroidInternetInterface and when onCreate reads its flags.
	 */
	public static AppConfig appConfig;
	
	/**
	 * Passed to the engine at initialization; onActivityResult asks it for the camera image path
	 * when a capture finishes.
	 */
	private AndroidUtilitiesBase utilities;

	/**
	 * Created in the constructor with a TransferMonitor and handed to the engine in
	 * TwoNavAppInitialize.
	 */
	private AndroidInternetInterface internetInterface;
	
	//app overall life cycle manager
	private final LifecycleCallbacks lifecycleCallbacks = new LifecycleCallbacks(this, this);

	
    /**
     * Created in onCreate and finalized in onDestroy.
     */
    private MagneticBearingListener sensorHelper;
	
	/**
	 * Holds the latest EngineLoopThread; onCreate starts one, and dispatchEngineReset replaces the
	 * reference with a new thread each time it runs.
	 */
	private Thread startupThread;

	/**
	 * Registered on the application context for ACTION_BATTERY_CHANGED, unlike mediaReceiver,
	 * which is registered on the activity and unregistered in onDestroy.
	 */
	private BroadcastReceiver batteryReceiver;
    private BroadcastReceiver mediaReceiver;
    /**
     * Built in onCreate from the key returned by getPublicKey, the package name and the device
     * string gathered there; checkLicense calls its f() and onDestroy calls its i().
     */
    private b.c.a.c.a.e billingClient;
    
    /**
     * Built in onCreate from a ColorMatrix with zero saturation, so any drawable it is applied to
     * is drawn in grey.
     */
    ColorMatrixColorFilter greyFilter;
	/**
	 * Loops two frames of 200 ms each; onCreate builds it only while sandClockEnabled is true.
	 */
	AnimationDrawable sandClockAnimation;
	boolean sandClockShown;
	ImageView sandClockView;
	private boolean sandClockEnabled = true;
	
    /**
     * checkLicense does nothing while it is false.
     */
    boolean checkEnabled = true;
    boolean copyProtectionEnabled = true;
    
    boolean sandClockVisible = false;
    boolean sandClockBlocking = false;
    /**
     * runApp polls this flag while it waits for a permission answer; onRequestPermissionsResult
     * and onActivityResult with request code 111 set it.
     */
    private boolean permissionResponded = false;
    /**
     * Declared with the b.c.a.c.a.f type but always holds a LicenseCallback, which checkLicense
     * casts back.
     */
    private b.c.a.c.a.f licenseChecker;
    /**
     * Set only as the last step of onCreate, so a checkLicense call made earlier does nothing.
     */
    private boolean initialized = false;
    /**
     * Horizontal density truncated to an int, for example an xdpi of 403.7 gives 403; runApp
     * passes it to the engine.
     */
    private int screenDpi;

		public final int apiLevel = Build.VERSION.SDK_INT;
		Runnable sandClockRunnable = new OverlayUpdateTask(this);
		
		/**
		 * While true, with the soft keyboard visible on KitKat or later, onKeyDown and onKeyUp
		 * swallow every key; otherwise the next BACK key-down clears it and is consumed.
		 */
		public boolean ignoreBackKey = false;
		/**
		 * -1 means no raw input type; setupHiddenEditText only applies values other than -1.
		 */
		public int editTextInputType = -1;

		boolean keyboardVisible = false;
		int editTextX = 0;
		int editTextY = 0;
		int editTextWidth = 0;
		int editTextHeight = 0;
		String editTextContent = "";
		Runnable editTextUpdateRunnable = new ShowTextInputTask(this);
	
	
	/**
	 * Runs before onCreate, but appConfig is already set because the static initializer runs when
	 * the class loads.
	 */
	public TwoNavActivity() {
		super();
		
		utilities = new AndroidUtilitiesBase(this);
		internetInterface = new AndroidInternetInterface(this, new TransferMonitor(this),appConfig);
	}

	
    static {
    	// Loads the native library when the class loads, before any of the native methods below
    	// can be called.
    	System.loadLibrary("TwoNav");
    	gcmPushEnabled = true;
    	appConfig = new AppConfig();
    	
		// Looks up SystemProperties.get by reflection; a missing method is logged only in debug
		// builds, and a missing class is ignored without a log.
		try {               
			Class<?> c = Class.forName("android.os.SystemProperties");                
			Method get = c.getMethod("get", String.class);                
			
		} catch (NoSuchMethodException nsme) {                                                                                                           
			if (appConfig.debugEnabled) Log.e("twonav", "-- exception on getting class " + nsme.getMessage());                
			
		} catch (ClassNotFoundException cnfe) {                                                
		}            
    }

    /**
     * Turns the intent's data URI into a local path, but that path only supplies the destination
     * file name: the bytes are always read again from the URI itself and copied into the data
     * folder. If the copy works, the copy's path goes to the engine as a string message; a missing
     * URI does nothing.
     */
    private void loadParamsFromIntent(Intent intent) {

        Log.d("twonav", "LoadParamsFromFilesReceiver");
        Uri intentUri = intent.getData();

        if(intentUri != null) {
            Log.d("twonav", "LoadParamsFromFilesReceiver data   : " + intentUri);

            // resolve a local file path for the received uri
            String path;
            String copiedPath = "";

            // Storage-access-framework URIs are resolved by their provider authority; any other
            // authority gives a null path.
            if (DocumentsContract.isDocumentUri(this, intentUri)) {
                if ("com.android.externalstorage.documents".equals(intentUri.getAuthority())) {
                    // For example the document id "primary:Tracks/a.gpx" splits into "primary" and
                    // "Tracks/a.gpx" and gives the external storage root plus "/Tracks/a.gpx"; any
                    // volume other than primary gives null.
                    String[] split = DocumentsContract.getDocumentId(intentUri).split(":");
                    if ("primary".equalsIgnoreCase(split[0])) {
                        path = Environment.getExternalStorageDirectory() + "/" + split[1];
                    } else {
                        path = null;
                    }
                } else if ("com.android.providers.downloads.documents".equals(intentUri.getAuthority())) {
                    String documentId = DocumentsContract.getDocumentId(intentUri);
                    // Download documents are looked up again in the public downloads table with
                    // the document id as a numeric row id.
                    Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"),
                            Long.valueOf(documentId));
                    path = UriPathHelper.getDataColumn(this, contentUri, null, null);
                } else if ("com.android.providers.media.documents".equals(intentUri.getAuthority())) {
                    String[] split = DocumentsContract.getDocumentId(intentUri).split(":");
                    String mediaType = split[0];
                    // Only image, video and audio types pick a MediaStore table; any other type
                    // leaves the content URI null.
                    Uri contentUri = "image".equals(mediaType) ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                            : "video".equals(mediaType) ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                            : "audio".equals(mediaType) ? MediaStore.Audio.Media.EXTERNAL_CONTENT_URI : null;
                    // Selects the one MediaStore row whose _id equals the part after the colon,
                    // for example "42" in "image:42".
                    path = UriPathHelper.getDataColumn(this, contentUri, "_id=?", new String[]{split[1]});
                } else {
                    path = null;
                }
            } else if ("content".equalsIgnoreCase(intentUri.getScheme())) {
                if ("com.google.android.apps.photos.content".equals(intentUri.getAuthority())) {
                    // For this authority the last path segment of the URI is used as the path.
                    path = intentUri.getLastPathSegment();
                } else if ("com.google.android.gm.sapi".equals(intentUri.getAuthority())
                        || "com.google.android.apps.docs.storage.legacy".equals(intentUri.getAuthority())
                        || "com.whatsapp.provider.media".equals(intentUri.getAuthority())
                        || "com.wikiloc.wikilocandroid".equals(intentUri.getAuthority())) {
                    // these providers give no file path: copy the content into the cache folder
                    try {
                        // These authorities offer no data column, so the display name is read
                        // first and the content is copied into the external cache folder under
                        // that name.
                        Cursor cursor = getContentResolver().query(intentUri, new String[]{"_display_name"}, null, null, null);
                        cursor.moveToFirst();
                        int columnIndex = cursor.getColumnIndex("_display_name");
                        String displayName = columnIndex >= 0 ? cursor.getString(columnIndex) : "";
                        cursor.close();
                        // new File(displayName).getName() keeps only the last name part, so a
                        // display name "dir/x.gpx" gives cache path ".../x.gpx".
                        path = getExternalCacheDir().getAbsolutePath() + File.separator
                                + (displayName != null ? new File(displayName).getName() : displayName);
                        // Copies in 4 KB chunks until read returns -1; a failure partway leaves a
                        // partial cache file, and the main copy below still reads from the URI.
                        ParcelFileDescriptor cacheDescriptor = getContentResolver().openFileDescriptor(intentUri, "r");
                        if (cacheDescriptor != null) {
                            FileInputStream cacheInput = null;
                            FileOutputStream cacheOutput = null;
                            try {
                                cacheInput = new ParcelFileDescriptor.AutoCloseInputStream(cacheDescriptor);
                                cacheOutput = new FileOutputStream(path);

                                byte[] buf = new byte[4096];
                                int len;
                                while ((len = cacheInput.read(buf)) != -1) {
                                    cacheOutput.write(buf, 0, len);
                                }
                            } catch (IOException e) {
                                // a failed copy is ignored
                            } finally {
                                if (cacheInput != null) {
                                    cacheInput.close();
                                }
                                if (cacheOutput != null) {
                                    cacheOutput.close();
                                }
                            }
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        // Any I/O failure in this branch leaves an empty path.
                        path = "";
                    }
                } else if (intentUri.getPath().contains("download") || intentUri.getPath().contains("Download")) {
                    path = UriPathHelper.getDataColumn(this, intentUri, null, null);
                    if (path == null) {
                        path = jni.JNI_GetSystemDownloadsPath() + "/" + intentUri.getLastPathSegment();
                    }
                } else {
                    path = UriPathHelper.getDataColumn(this, intentUri, null, null);
                }
            } else if ("file".equalsIgnoreCase(intentUri.getScheme())) {
                // file URIs already carry the local path.
                path = intentUri.getPath();
            } else {
                path = null;
            }

            Log.d("twonav", "LoadParamsFromFilesReceiver path   : " + path);

            try {
                // With no resolved path, the destination name comes from the URI's last segment
                // instead.
                File sourceFile = new File(path != null ? path : intentUri.getLastPathSegment());

                FileInputStream inputStream = null;
                FileOutputStream outputStream = null;
                String destFile = "";

                try {
                    // Only the file name is kept, so a file of the same name already in the data
                    // folder is overwritten, since FileOutputStream truncates it.
                    destFile = storagePaths.getDataPath() + File.separator + sourceFile.getName();
                    ParcelFileDescriptor parcelFileDescriptor = getContentResolver().openFileDescriptor(intentUri, "r");
                    inputStream = new ParcelFileDescriptor.AutoCloseInputStream(parcelFileDescriptor);
                    outputStream = new FileOutputStream(destFile);

                    byte[] buf = new byte[4096];
                    int len;
                    while ((len = inputStream.read(buf)) != -1) {
                        outputStream.write(buf, 0, len);
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                    // null marks a failed copy, so the engine is not told about a partial file.
                    destFile = null;
                } finally {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                    if (outputStream != null) {
                        outputStream.close();
                    }
                }
                // copiedPath keeps its initial empty value only when closing a stream throws; the
                // check below skips only the null that a failed copy sets.
                copiedPath = destFile;
            } catch (IOException e) {
                e.printStackTrace();
            }
            Log.d("twonav", "LoadParamsFromFilesReceiver copied path   : " + copiedPath);
            if(copiedPath != null){
                // Message 1029 carries the engine command text in the first string and the copied
                // file's path in the second.
                PDAUIEnginePostMessageString(1029, "CompeEngCommand:562", copiedPath);
            }
        }
	}

    /**
     * Builds a new invisible EditText on each call to collect soft-keyboard text for the engine;
     * the previous one is set to GONE instead of removed, so old editors stay in the hierarchy but
     * take no layout space. The full-screen layout params are created once and reused.
     */
    static void setupHiddenEditText(TwoNavActivity activity, int inputType) {
    	// hide hiddenEditText, so it can't effect the layout/focus of real App.
    	if(activity.fullScreenParams==null) {
    		activity.fullScreenParams = new FrameLayout.LayoutParams(
    				ViewGroup.LayoutParams.FILL_PARENT, 
    				ViewGroup.LayoutParams.FILL_PARENT);
    	}

    	if(activity.hiddenEditText!=null)
    		activity.hiddenEditText.setVisibility(View.GONE);
    	

    	activity.hiddenEditText = new EditText(activity);
    	activity.hiddenEditText.setVisibility(View.INVISIBLE);

    	// -1 keeps the EditText's default input type; an e-mail address type also gets
    	// IME_ACTION_NONE as its editor action.
    	if(inputType!=-1) {
    		activity.hiddenEditText.setRawInputType(inputType);
    		if(inputType == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS)) {
                activity.hiddenEditText.setImeOptions(EditorInfo.IME_ACTION_NONE);  
    		}
    	}

    	// Watch the user's text input.

    	activity.hiddenTextWatcher = new TextInputWatcher(activity);
    	// The watcher is attached before the view is added, so text typed into the new editor from
    	// the start reaches it.
    	activity.hiddenEditText.addTextChangedListener(activity.hiddenTextWatcher);
    	activity.addContentView(activity.hiddenEditText, activity.fullScreenParams);
    }

    EditText hiddenEditText;
    FrameLayout.LayoutParams fullScreenParams;

    TextWatcher hiddenTextWatcher;


    /**
     * Sends the stored registration id in a background thread only when pushes are enabled and the
     * stored id is not empty; onPushRegistered starts the same task when a new id arrives.
     */
    public void registerGcmPush(){
    	
    	if(gcmPushEnabled)
    	{
	    	if (appConfig.debugEnabled) Log.i("twonav","GCM Push RegisterPush ");
	    	String idPush=gcmRegistrar.getStoredRegistrationId(this);
	    	if (!"".equals(idPush)){
	    		
	    		if (appConfig.debugEnabled) Log.i("twonav","GCM Push PushRegistered " + idPush);
	    		new Thread(new PushRegistrationTask(idPush)).start();
	    	}
    	}
    }
    
	/**
	 * Builds the startup message from the launch intent's payload extra, for example payload "abc"
	 * gives "/cPosNot=abc", and an absent or empty payload gives an empty message. On Android 6
	 * and later it first requests storage permission and then initializes and runs the engine.
	 */
	public void runApp()
	{
    	//paso los intents al jni
    	String payload = getIntent().getStringExtra("payload");
    	String message = "";
    	if(payload != null && payload.length()>0)
    	{
    		message = "/cPosNot=" + payload;
    	}
    	
    	if(appConfig.debugEnabled) Log.i("twonav","_________________TwoNavAppRun(); payload " +message);
	    if(apiLevel >= Build.VERSION_CODES.M){
	        permissionResponded = false;
	        requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
	        // Polls once a second until a permission answer arrives; Android delivers
	        // onRequestPermissionsResult on the main thread, so calling runApp from the main
	        // thread would never leave this loop.
	        while(!permissionResponded){
	            try {
	                Thread.sleep(1000);
	            } catch (InterruptedException e) {
	                e.printStackTrace();
	            }
	        }
	        hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }


		
		// Argument 12 is true when the device has a QWERTY keyboard and argument 15 is true when
		// it has a touchscreen; the three false arguments and startMode fill the remaining flags
		// in order.
		TwoNavAppInitialize(	jni,
								utilities, 
								internetInterface, message,
								this.storagePaths.getApkPath(),
								this.storagePaths.getDataPath(),
								this.storagePaths.getPrimaryFilesPath(),
								this.storagePaths.getSecondaryFilesPath(),
								this.storagePaths.getExternalStoragePath(),
								this.storagePaths.getNativeLibraryPath(),
								this.storagePaths.getTwoNavDataPath(),
								getResources().getConfiguration().keyboard == Configuration.KEYBOARD_QWERTY,			
								false,
								false,
								getResources().getConfiguration().touchscreen != Configuration.TOUCHSCREEN_NOTOUCH,
								false,
								startMode,
								screenDpi
								);
		registerGcmPush();
		rescanSd();
		// startMode is copied before TwoNavAppRun, so the check after the run uses the value it
		// had before the run.
		int dummy = startMode;
		TwoNavAppRun();
		
		if(dummy==1)
		{
			if(appConfig.debugEnabled) Log.v("twonav","_________________TwoNavAppRun(); AAAAAAAAAAAA" );
			rescanSd();
			if(appConfig.debugEnabled) Log.v("twonav","_________________TwoNavAppRun(); CCCCCCCCCCCCC2" );
			if(appConfig.debugEnabled) Log.v("twonav","_________________TwoNavAppRun(); DDDDDDDDDDDD2" );
		}
	}
    
    /**
     * Uses request code 0; onRequestPermissionsResult ignores the code and looks only at the first
     * permission.
     */
    public void requestPermission(String perm){androidx.core.app.ActivityCompat.requestPermissions(this,new String[]{perm}, 0);}
    public boolean hasPermission(String permission){
        return androidx.core.content.ContextCompat.checkSelfPermission(this,permission)==PackageManager.PERMISSION_GRANTED;
    }

    //the machine ids are gathered in TwoNavBaseActivity.onCreate: nothing is left to prepare
    public void prepareMachineId(){
    }

	/**
	 * True only for a fixed list of four package names; checkLicense uses it to decide whether the
	 * billing check runs.
	 */
	final boolean isFullPackage()
	{
		if(getApplicationContext().getPackageName().equals("com.calvitec.twonavfull") ||
				getApplicationContext().getPackageName().equals("com.calvitec.twonav.app") ||
				getApplicationContext().getPackageName().equals("com.mapnav.full.centroametica") || 
				    getApplicationContext().getPackageName().equals("com.calvitec.twonavtourism.MenorcaCamiCavalls.full"))
		{
			return true;
		}
		return false;
	}
   
    /**
     * Sets up the whole activity in order: intent handling, delegates, storage paths and device
     * helpers, the choice of view, the engine thread, licensing objects, audio, timer, sensors,
     * receivers and the sand clock. initialized is set last.
     */
    @TargetApi(5)
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {		
    	if(appConfig.debugEnabled) Log.v("Device Model", "Device model is: " + android.os.Build.MODEL); // Let's make sure we got this number

    	ContentResolver resolver = getContentResolver();
    	Window window = getWindow();
    	
    	
    	if(appConfig.debugEnabled) Log.v("twonav","@Override public void onCreate(Bundle savedInstanceState)");
    	
		        

    	// Registered before super.onCreate, so the callbacks also see this activity's own
    	// creation, which the framework reports from inside super.onCreate.
    	getApplication().registerActivityLifecycleCallbacks(lifecycleCallbacks);
    	
        super.onCreate(savedInstanceState);
        
       
           
    	Intent intent = getIntent();    	
        String action = intent.getAction();
        String type = intent.getType();
		
		
		
        //ACTION_SEND --->>>>>> asi se llama la de "compartir msg"
        //ACTION_VIEW -->>> que seria simplement e un formato raro de compartir ---
        if (Intent.ACTION_SEND.equals(action) && type != null) 
        {
            // Shared text/plain content only passes its stream extra to processSentUri, which only
            // logs it.
            if ("text/plain".equals(type) && intent.getStringExtra(Intent.EXTRA_TEXT) != null) 
            {
                if(appConfig.debugEnabled) Log.v("twonav","HandleSendIntents ACTION_SEND");
                processSentUri( intent.getParcelableExtra(Intent.EXTRA_STREAM) );
            } 
        }
        else 
            if (Intent.ACTION_SEND_MULTIPLE.equals(action) && type != null) 
            {
                if ("text/plain".equals(type) && intent.getStringExtra(Intent.EXTRA_TEXT) != null) 
                {
                    if(appConfig.debugEnabled) Log.v("twonav","HandleSendIntents ACTION_SEND_MULTIPLE");
                    List<Uri> uris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM); 
                	
                    // A missing stream list is allowed: the null check ends the loop at once.
                    for(int i=0; uris != null && i<uris.size(); ++i)
                    {
                    	processSentUri( uris.get(i));
                    }
                } 
                
            }
            else 
                if (Intent.ACTION_VIEW.equals(action) && type != null)
                    if ("text/plain".equals(type)) 
                    {
                    	Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);


                        if(uri != null) 
                        {                                                    
                            if(appConfig.debugEnabled) Log.v("twonav","HandleSendIntents ACTION_VIEW");                                                    
                            processSentUri(uri);
                        }                          

                    } 
        

        CompeApplication.setReadyDelegate(this);

        gcmRegistrar.startPlayServicesRegistration();
        
        NotificationAccessHelper.registerActivity(this);
        
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);        
		// xdpi is the physical horizontal density; the cast drops the fraction.
		screenDpi = (int) (dm.xdpi);
		
        this.storagePaths = new StoragePaths(this);
        this.antPlusManager = new AntPlusManager(this);
        this.screenKeepAwakeController = new ScreenKeepAwakeController(this);
        this.sensorRegistry = new SensorRegistry(this);
        this.bluetoothController = BluetoothController.getInstance(this);
        
       	// A fresh activity always starts in mode 1, so runApp also rescans storage after
       	// TwoNavAppRun.
       	this.startMode = 1;
        
        ActivityManager am = (ActivityManager)getSystemService(ACTIVITY_SERVICE);
        ConfigurationInfo cci = am.getDeviceConfigurationInfo();
        // A reqGlEsVersion of 0 means the device reports no OpenGL ES version, so the raster view
        // is used.
        appConfig.useGlView = cci.reqGlEsVersion != 0;

		// A compatibility.mode file at the external storage root whose first line contains "[RAS]"
		// forces the raster view; other content keeps the GL choice, and any read error is printed
		// and ignored.
		File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "compatibility.mode");
		if (file.exists())
		{
			Log.w("twonav", "compatibility.mode detected");

			try
			{
				BufferedReader in = new BufferedReader(new FileReader(file));
				String buffer= in.readLine();
				if(buffer!=null)
				{
					Log.w("twonav", "compatibility.mode line <" + buffer + ">");
					if(buffer.contains("[RAS]"))
					{
						Log.w("twonav", "compatibility.mode RASTERIZER (no OpenGL)");
						appConfig.useGlView = false;
					}
				}
                in.close();
			}
			catch(Throwable e)
			{
				e.printStackTrace();
			}
		}
		//establecemos glsurface view 1 vez su creacioncon el contexto del openGL (inicializa el contexto)
		android.view.SurfaceView contentView = null;

		 
		// The raster view is always built first; when GL is used, the GL view replaces it as the
		// content view while rasterView still points to the raster instance.
		contentView = rasterView = new TouchSurfaceView(this, this, appConfig);

		if(appConfig.useGlView) {
			contentView = glView = new TwoNavGlView(this,this);
		}
	   
		this.setContentView(contentView);

		// KeyboardResizer is attached only when the window has FLAG_FULLSCREEN.
		if(((window.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN)==0?false:true))
			KeyboardResizer.attach(this);
			
		// The engine loop runs on its own thread, so onCreate returns without waiting for the
		// engine to start.
		startupThread = new EngineLoopThread(this);
			
		startupThread.start();
		
		//registramos el recurso para la licencia
		if(appConfig.debugEnabled) Log.i("twonav","----- [billing] Inicializando Billing");
		
        String base64EncodedPublicKey = getPublicKey();
        
        licenseChecker = new LicenseCallback(this, this);
		
     	// Try to use more data here. ANDROID_ID is a single point of attack.
        String imei = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        
		try 
		{
			TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
			
			imei+=tm.getDeviceId();
			imei+=tm.getSubscriberId();
			imei+=tm.getLine1Number();
		}
		catch(Exception ex)
		{
			Log.v("twonav", "_________________onCreate() IMEI exception :" ,ex);
		}
		
		String device_id = getPackageName();

		Log.v("twonav","_________________onCreate() PackageName :" + device_id);
        // Combines BillingKeys.SALT, the package name and the device string gathered above with
        // the package's public key.
        this.billingClient = new b.c.a.c.a.e(this, new b.c.a.c.a.l(this, new b.c.a.c.a.a_2(BillingKeys.SALT, device_id, imei)), base64EncodedPublicKey);
    	
    	this.destroying = false;
    	
    	// Retrieve audio manager
    	audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
    	
    	// Create audio resource loader
    	audioPlayer = new AudioPlayer(getAssets() , audioManager, appConfig);


		
    	// Create timed engine trigger
		timer = new Timer();
		// First run at delay 0, then every 1000 ms on the Timer's own background thread.
		timer.schedule(new EngineTimerTask(this), 0, 1000);
    	
    	// Start sensor listener
    	sensorHelper = new MagneticBearingListener(this, appConfig);
    	
    	// Register for battery updates
        batteryReceiver = new BatteryReceiver(this);
        // ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver gets the current battery
        // state as soon as it is registered.
        getApplicationContext().registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));


		mediaReceiver = new StorageReceiver(this);
		IntentFilter ifilter1 = new IntentFilter();
		ifilter1.addAction(Intent.ACTION_MEDIA_MOUNTED);
		ifilter1.addAction(Intent.ACTION_MEDIA_REMOVED);
		// Media mount broadcasts carry a file URI, so without this data scheme the filter would
		// match none of them.
		ifilter1.addDataScheme("file");
		registerReceiver(mediaReceiver, ifilter1);

		// Reports the current storage state once at start; later changes come through
		// mediaReceiver.
		updateStorageState();

		if(sandClockEnabled)
    	{
			sandClockAnimation = new AnimationDrawable();
			
			Drawable img = getResources().getDrawable(R.drawable.sandclockframe1);
			Drawable img2 = getResources().getDrawable(R.drawable.sandclockframe2);
			
		    // Create a ColorMatrix with 0 saturation
		    ColorMatrix cm = new ColorMatrix();
		    // A saturation of 0 removes all colour, leaving only brightness.
		    cm.setSaturation(0);

		    // Now create a ColorMatrixColorFilter from the matrix
		    greyFilter = new ColorMatrixColorFilter(cm);
		    
			sandClockAnimation.addFrame(img,200);
			sandClockAnimation.addFrame(img2,200);
			sandClockAnimation.setOneShot(false);
			
			
			sandClockView = new ImageView(this);
			sandClockView.setAdjustViewBounds(true);
			sandClockView.setImageDrawable(sandClockAnimation);
			
			// The overlay is a fixed 128 by 128 view centred over the content.
			addContentView(sandClockView, new FrameLayout.LayoutParams(128, 128, Gravity.CENTER));
			
			// Posted work runs only after onCreate returns, so the animation start comes after the
			// hide and stop below.
			sandClockView.post(new StartAnimationTask(this));
		
			sandClockShown = true;
			
			sandClockView.setVisibility(View.INVISIBLE);
			sandClockAnimation.stop();
    	}


    	// From here on checkLicense may act.
    	initialized = true;
    }
    
	/**
	 * Tears down in a fixed order: delegate, Bluetooth, lifecycle callbacks, timer and sensors,
	 * then the engine stop message, audio, receivers, billing, ANT+, the location service, a 100
	 * ms pause, TwoNavAppFinalize and System.exit(0). The exit ends the process, so the static
	 * fields do not survive into the next launch.
	 */
	@Override
	public void onDestroy() {

		if(appConfig.debugEnabled) Log.v("twonav","_________________onDestroy()");
		
		CompeApplication.clearDelegate(null);
		
		if(bluetoothController != null)
		{
			bluetoothController.close();
		}

		super.onDestroy();
		
		getApplication().unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
		
		if(timer!=null)
		{
			timer.cancel();
			timer = null;
		}
		
		 if(sensorRegistry != null)
        {
			sensorRegistry.finalize();
            sensorRegistry = null;
        }

        if(screenKeepAwakeController != null)
        {
            screenKeepAwakeController = null;
        }



		destroying = true;
		
		if(appConfig.debugEnabled) Log.v("DESTROYING","_________________onDestroy() 1");
        // Posted after destroying is set, so code reading that flag already sees the shutdown when
        // the engine handles message 2.
        PDAUIEnginePostMessage(2, 0, 0);
		if(appConfig.debugEnabled) Log.v("DESTROYING","_________________onDestroy() 2");
        	
        if(audioPlayer != null)
        {
    		audioPlayer.finalize();
    		audioPlayer = null;
        }


        
		if(appConfig.debugEnabled) Log.v("DESTROYING","_________________onDestroy() 3");
		
		
		if(appConfig.debugEnabled) Log.v("DESTROYING","_________________onDestroy() 5");
        if(sensorHelper != null)
        {
        	sensorHelper.finalize();
        	sensorHelper = null;
        }
        
        unregisterReceiver(mediaReceiver);

        
		if(appConfig.debugEnabled) Log.v("DESTROYING","_________________onDestroy() 6");


        if(billingClient != null)
        {
            billingClient.i();
        }
        
		if(appConfig.debugEnabled) Log.v("DESTROYING","_________________onDestroy() 7");
        
        if(antPlusManager != null)
        {
            antPlusManager.releaseHandles();
        }

		if(appConfig.debugEnabled) Log.v("DESTROYING","_________________onDestroy() 8");

		//************************************************SERVICIO GPS
        
        Intent intent = new Intent(this, LocationService.class);

		// The location service runs separately from the activity, so it has to be stopped
		// explicitly.
		stopService(intent);


        try {
        	// Gives the engine 100 ms after the stop message before it is finalized; an interrupt
        	// only shortens the wait.
        	Thread.sleep(100);

        } catch (InterruptedException e) {
        	e.printStackTrace();
        }
		
		TwoNavAppFinalize();
		
		// Ends the process right after the engine is finalized, without returning to the
		// framework.
		System.exit(0);
	}
	
	
    /**
     * Performs a license check.
     */
    public void checkLicense() {
    	
    	
    	// Two package names get the result passed to LicenseCallback.a(1) directly; other packages
    	// in the isFullPackage list start the billing client's check with the callback; any other
    	// package does nothing.
    	if(initialized && checkEnabled)
    	{
			if(appConfig.debugEnabled) Log.v("twonav","doCheck");
			
			boolean buildFull = (getApplicationContext().getPackageName().equals("com.calvitec.twonav.app") ||
							getApplicationContext().getPackageName().equals("com.calvitec.veloenfrance"));

    		if(buildFull) //FORZAMOS el poner resultado
    		{
    			LicenseCallback lc = (LicenseCallback) licenseChecker;
    			
    			lc.a(1);
    		}
    		else
    		{
    			if(isFullPackage())
    			{
        			final LicenseCallback lc = (LicenseCallback) licenseChecker;
        			billingClient.f(lc);
        			if(appConfig.debugEnabled) Log.v("twonav","doCheck check");
    			}
    			
    		}
    	}
    	
    	
    }


    /**
     * Message codes used in this class: 256 key down, 257 key up, 258 character, 2 on destroy, and
     * 1029 for string commands.
     */
    public native boolean PDAUIEnginePostMessage(int msg, int wParam, int lParam);

    public native boolean PDAUIEnginePostMessageBuffer(int msg, String sParam, byte[] sBuffer, int lParam);



    public native boolean PDAUIEnginePostMessageString(int msg, String sParam, String sBuffer);

    /**
     * Static, so it can be called without an activity instance.
     */
    public static native boolean PDAUIEngineRunCommand(int arg1, String arg2);
    
    public native boolean PDAUIEnginePaint(int width, int height, int[] screen);
    
    // initialize TwoNav Applicaton
    public native boolean TwoNavAppInitialize(TwoNavJNI jni, AndroidUtilitiesBase utilities,
    		AndroidInternetInterface internetHandle, String extras, 
    		String apkPath, String dataPath, String primaryFilesPath, String secondaryFilesPath, String sdcardPath, String nativelibraryPath, 
    		String twoNavFolderPath, boolean isNonTouchScreen, boolean hasPopUpMenus, boolean compatibility, 
    		boolean isMultipleTouch, boolean compatTabletMode, int pingVersion,
			int screenDpi
    		);

    //run TwoNav Application
    public native boolean TwoNavAppRun();

    public native boolean TwoNavAppFinalize();

    public native void TwoNavAppSetVolume(int newVolume);

    public native boolean UpdateMagneticBearing(float mag);
    
    public native String GetSatellites();

    public static native void UpdateSatellites(String satsRaw);

    /**
     * Static like UpdateSatellites, so location sources can push fixes without a reference to the
     * activity.
     */
    public native static boolean UpdateLocation(double lat, double lon, double height, float speed, double time, float course, float hdop);

    // Purchase result handling
    public native void ResultadoCompra(String sku, int res);

    // Get and send player inforation
    public static native void SendFacebookData(String imgPath, String idu, String last, String secondLast, String birth, String genre, String locale);
    public native void SendFacebookFriendsList(String friendList);
    
    public native void ProcessCapturedImage(String filename);

	public native boolean ExternalGPSNMEASequence (String Nmea);

	public native boolean UpdateMonitor (int what, int userconnected, String imeistring,String imsistring,int linesindirtyqueue);
    
    /**
     * Called by updateStorageState with the two flags it has just computed.
     */
    public native void UpdateExternalStorageState(boolean storageReadable, boolean storageWritable);

    /**
     * Only logs the URI in debug builds; nothing is copied or sent to the engine.
     */
    private void processSentUri(Uri uri)
    {
    	if(appConfig.debugEnabled) Log.v("twonav","ProcessSentUri uri: " + uri.toString());
    }

    //-----------------------------------------------------------------------------------------------    
   final int mapKeyCode(int keyCode, KeyEvent event)
    {
        // Maps Android keys to Windows virtual-key codes: BACK gives 0x1B, DEL gives 0x08, ENTER
        // and DPAD_CENTER give 0x0D, the arrows give 0x25 to 0x28, MENU and CALL both give 0xA4,
        // and both shift keys give 0. The BACK branch returns before event is read, so handleBack
        // can pass null.
        int   vkCode = 0;
   		
   		// Map the KeyEvent to a VirtualKey
   		        
        if (keyCode == KeyEvent.KEYCODE_BACK) 
        {
        	//VK_ESCAPE 0x1B    	        	        	        	
        	vkCode = 0x1B;//escape
        }
        else if (keyCode == KeyEvent.KEYCODE_DEL) 
        {
        	//VK_BACK    0x08    BACKSPACE key
	    	vkCode = 0x08;
        }
        else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) 
        {
        	// The D-pad centre key acts as ENTER.
        	vkCode = 0x0D;   
        }
        else if (keyCode == KeyEvent.KEYCODE_ENTER) 
        {
        	//VK_RETURN     0x0D    ENTER key
	    	vkCode = 0x0D;   
        }
        else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) 
        {
	        	//VK_DOWN   0x28 DOWN ARROW key
	    	vkCode = 0x28;
        }
        else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) 
        {
	        	//VK_LEFT   0x25 LEFT ARROW key
	        	vkCode = 0x25;   
        }
        else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) 
        {
	        	//VK_RIGHT   0x27 RIGHT ARROW key
	        	vkCode = 0x27;   
        }
        else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) 
        {
	        	//VK_UP        0x26    UP ARROW key
	        	vkCode = 0x26;   
        }
       else if (keyCode == KeyEvent.KEYCODE_HOME) 
        {
	        	//VK_HOME        0x24    HOME key
	        	vkCode = 0x24;   
        }
        else if (keyCode == KeyEvent.KEYCODE_MENU) 
        {
	        	//VK_LMENU		0xA4	
	        	vkCode = 0xa4;   
        }
       else if (keyCode == KeyEvent.KEYCODE_CALL) 
        {
	        	//VK_LMENU		0xA4	
	        	vkCode = 0xa4;   
        }
       else if (keyCode == KeyEvent.KEYCODE_SHIFT_LEFT)
       {
	        	//shift keys are not sent
	        	vkCode = 0;   
       }
       else if (keyCode == KeyEvent.KEYCODE_SHIFT_RIGHT)
       {
	        	//shift keys are not sent
	        	vkCode = 0;   
       }
       else if (keyCode == KeyEvent.KEYCODE_SEARCH)
       {
	        	//VK_BROWSER_SEARCH	0xAA	     	
	        	vkCode = 0xAa;   
       }
        else 
        {
	  		// Other keys send their Unicode character, for example 'a' gives 97; keys without a
	  		// character give 0, which callers treat as nothing to send.
	  		vkCode = event.getUnicodeChar();
        }          
        
        return vkCode;
    } 
	
	//-----------------------------------------------------------------------------------------------
    void updateStorageState()
    {
    	// Mounted means readable and writable, mounted read-only means readable only, and every
    	// other state means neither.
    	String state = Environment.getExternalStorageState();

		if (Environment.MEDIA_MOUNTED.equals(state)) {
		    // We can read and write the media
    		storageReadable = true;
    		storageWritable = true;
		} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
		    // We can only read the media
    		storageReadable = true;
    		storageWritable = false;
		} else {
		    // Something else is wrong. It may be one of many other states, but all we need
		    //  to know is we can neither read nor write
    		storageReadable = false;
    		storageWritable = false;
		}
		
		UpdateExternalStorageState(storageReadable, storageWritable);
    }

	/**
	 * Builds, for example with prData "x" and message "hi", the command
	 * "CompeEngCommand:3221,x,hi|actv=1"; the whole command goes in the first string and the
	 * second is empty.
	 */
	public void showPushMessage(String message, String prData) {

		String msg = "CompeEngCommand:3221," + prData + "," + message + "|actv=1";
		PDAUIEnginePostMessageString(1029, msg, "");
		
	}

	  public boolean processIntentFiles(){

          // Reads the activity's current intent, which onNewIntent replaces, and always reports
          // true.
          loadParamsFromIntent(getIntent());

          return true;
	  }   
	
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
        switch (requestCode) 
        {
            case 111: {
                // Request code 111 only marks the permission wait as answered, which ends runApp's
                // polling.
                permissionResponded = true;
                break;
            }
            case 100:
                if(resultCode == RESULT_OK) 
                {
                    if(appConfig.debugEnabled) Log.e("twonav","***** captured IMAGE Receiving result... OK");
                    // Code 100 is a camera capture: on success the engine gets the image path that
                    // utilities holds.
                    ProcessCapturedImage(utilities.getImagePath());
                }
                else if(resultCode == RESULT_CANCELED) 
                {
                    if(appConfig.debugEnabled) Log.e("twonav","***** captured IMAGE Receiving result... User cancelled image capture ");
                } 
                else 
                {
                    if(appConfig.debugEnabled) Log.e("twonav","***** captured IMAGE Receiving result... CAPTURE FAILED!!!! ");
                }
                
                    
                break;
            case 200:
                // Code 200 is a picked image: its URI is turned into a file path through the data
                // column, and a null path skips the engine call.
                if(appConfig.debugEnabled) Log.e("twonav","***** choosed IMAGE processing!!!!");
                if(resultCode== RESULT_OK)
                {
                    if(appConfig.debugEnabled) Log.e("twonav","***** choosed IMAGE OK!!!! data:" + data);
                    if(data != null)
                    {
                        if(appConfig.debugEnabled) Log.e("twonav","***** getting path IMAGE !!!! ");
                        Uri selectedImageUri = data.getData();
                        String imageFilePath = UriPathHelper.getDataColumn(this, selectedImageUri, null, null);
                        if(appConfig.debugEnabled) Log.e("twonav","***** entrando... process IMAGE !!!!: " + imageFilePath);
                        // Only the engine call is guarded by the null check; the log line after it
                        // runs in both cases.
                        if(imageFilePath != null)
                            ProcessCapturedImage(imageFilePath);
                            if(appConfig.debugEnabled) Log.e("twonav","***** processed IMAGE OK!!!!: " + imageFilePath);
                    }
                    else
                    {
                        if(appConfig.debugEnabled) Log.e("twonav","***** choosen IMAGE data is NULL!!!!");
                    }
                }
                break;
                
            // Codes 300 and 32665 are consumed here and never reach super.
            case 300:
            	break;
            case 32665:
            	    	break;    		
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }
    
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{   
		if(appConfig.debugEnabled) Log.v("twonav","_________________onConf7igurationChanged()1" );
		super.onConfigurationChanged(newConfig);
		if(appConfig.debugEnabled) Log.v("twonav","_________________onConf7igurationChanged()2" );
	}	

	//-----------------------------------------------------------------------------------------------
	@Override
	public boolean onKeyDown (int keyCode, KeyEvent msg)
	{
		 // While the keyboard is shown and the back key is to be ignored, on KitKat or later every
		 // key-down is swallowed, so nothing reaches the engine.
		 if(ignoreBackKey && keyboardVisible && apiLevel >= Build.VERSION_CODES.KITKAT)
		{
			return true;
		}
		
		
		Log.v("twonav","_________________onKeyDown() {" + keyCode +  ", flags:" +msg.getFlags()  );
		
		boolean handled = false;
		
		
		// BACK and DEL record a key-down for onKeyUp; a BACK while ignoreBackKey is set clears the
		// flag and is consumed without reaching the engine.
		if((keyCode == KeyEvent.KEYCODE_BACK||(keyCode == KeyEvent.KEYCODE_DEL)))
		{     		
        	if (appConfig.debugEnabled) Log.v("twonav","_________________KEYBOARD KEY BACK PRESSED!!!");
        	
        	backKeyPressed = true;
        	if(ignoreBackKey && ((keyCode == KeyEvent.KEYCODE_BACK)))
        	{
				ignoreBackKey = false;
        		return true;		
        	}
		}
		
 		
		// Events with FLAG_KEEP_TOUCH_MODE are refused unless the flags equal exactly 6.
		if((msg.getFlags() & KeyEvent.FLAG_KEEP_TOUCH_MODE) != 0 && msg.getFlags() != 6)
		{
			if(appConfig.debugEnabled) Log.v("twonav","_________________onKeyDown() bad flags" );
			return false;
		}

		

		// Ordinary keys post a key-down when they map to a non-zero code, and keys with a
		// character also post 258 with the same code; 'a' posts 256 and then 258 with 97, an arrow
		// key posts only 256, and a shift key posts nothing and returns false.
		if ((keyCode != KeyEvent.KEYCODE_BACK) && (keyCode != KeyEvent.KEYCODE_MENU) && (keyCode != KeyEvent.KEYCODE_DEL))
		{

			 int vkCode = mapKeyCode(keyCode,msg);
			
       		if(appConfig.debugEnabled) Log.v("twonav","_________________onKeyDown() vkCode="+vkCode);
			
			if ( vkCode > 0 ) 
			{            		
				int unicodeChar = msg.getUnicodeChar();

			    handled = PDAUIEnginePostMessage(256, vkCode, 0);//key down
			    
			    if(unicodeChar != 0)
			    {
					Log.v("twonav","_________________onKeyDown() enviando WM_CHAR: " + vkCode );
					return PDAUIEnginePostMessage(258, vkCode, 0);//char
			    }	
        	}
			return handled;
		}
		else
		{
			// BACK, MENU and DEL always post a key-down (0x1B, 0xA4 or 0x08) and are always
			// reported as handled.
			int vkCode = mapKeyCode(keyCode,msg);
			
			PDAUIEnginePostMessage(256, vkCode, 0);//key down
			
			return true;
		}
	}
	
	@Override
	public  boolean onKeyMultiple (int keyCode, int repeatCount, KeyEvent event)
	{
		// Multiple-character events arrive as a string; only its first character is posted as a
		// 258 message, so "é" posts 233.
		if(keyCode == KeyEvent.KEYCODE_UNKNOWN && event.getAction() == KeyEvent.ACTION_MULTIPLE)
		{
			String characters = event.getCharacters();
			int character = characters.charAt(0);
			PDAUIEnginePostMessage(258, character, 0);//char

    		return true;
		}
		else
		{
			return false;
		}
	}

	
	//-----------------------------------------------------------------------------------------------	
	@Override
	public boolean onKeyUp (int keyCode, KeyEvent msg)
	{
		// Same guard as in onKeyDown, so key-ups are swallowed while the keyboard is shown.
		if(ignoreBackKey && keyboardVisible && apiLevel >= Build.VERSION_CODES.KITKAT)
		{
			return true;
		}

					
		boolean handled = false;
		
    	if (appConfig.debugEnabled) Log.v("twonav","_________________onKeyUp() {" + keyCode +  ", flags:" +msg.getFlags()  );
		
    	
    	// A BACK or DEL release without a recorded press posts a backspace key-down (code 8), and
    	// the press flag is cleared in either case.
    	if((keyCode == KeyEvent.KEYCODE_BACK||(keyCode == KeyEvent.KEYCODE_DEL)))
		{     		
    		Log.v("twonav","_________________A");
        	if((!backKeyPressed))
        	{
        		Log.v("twonav","_________________B");
    			PDAUIEnginePostMessage(256, 8, 0);//key down, backspace
 
        	}
        	Log.v("twonav","_________________C");
    		backKeyPressed = false;
		}	 		
    		

		if((msg.getFlags() & KeyEvent.FLAG_KEEP_TOUCH_MODE) != 0 && msg.getFlags() != 6)
		{
			return false; 
		}

			// For BACK this posts a key-up with 0x1B, matching the key-down from onKeyDown.
			int vkCode = mapKeyCode(keyCode,msg);

			if(vkCode > 0)
			{
	    		handled = PDAUIEnginePostMessage(257, vkCode, 0);//key up
			}
	   	return handled;
	}

	//-----------------------------------------------------------------------------------------------	
	@Override
	public void onNewIntent(Intent intent) 
	{
		
		if(appConfig.debugEnabled) Log.v("twonav","DNP _________________onNewIntent()");
		
		//mira si es un push que nos abre la app y manda a ver si tienen detalles
		Bundle extras = intent.getExtras();
        // Push extras are handled first and removed from the intent, so the intent stored by
        // setIntent below no longer carries them.
        if (extras != null && !extras.isEmpty()) {
            String message = extras.getString("AppIntentMsg");
            String prData = extras.getString("AppIntentPrData");
            if (message != null && !message.equalsIgnoreCase("")) {
            	if (appConfig.debugEnabled) Log.v("twonav","DNP _________________onNewIntent() PUSH prdata "+prData + " message " + message );
                showPushMessage(message, prData);
                intent.removeExtra("AppIntentMsg");
                intent.removeExtra("AppIntentPrData");

            }
    	
        }

        // Any file URI in the new intent is copied and announced the same way as at start-up.
        loadParamsFromIntent(intent);

        
		// Stored so later getIntent calls, such as processIntentFiles, see this intent and not the
		// launch one.
		setIntent(intent);
	}
	
	//-----------------------------------------------------------------------------------------------	
	@Override
	public void onPause() {
		
		if (appConfig.debugEnabled) Log.v("twonav","_________________onPause()");

		// On pause the activity is registered with setDelegate, not setReadyDelegate as in
		// onCreate and onResume.
		CompeApplication.setDelegate(this);
		
		// The engine's floating editor and soft keyboard are hidden before the activity loses
		// focus.
		jni.JNI_HideFloatingEditTextCallBack();
        jni.JNI_HideVirtualKeyboardCallBack();

		super.onPause();
	}

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] results){
        // Any permission answer releases runApp's wait; only a granted fine-location request as
        // the first permission starts the location service.
        permissionResponded = true;
        if(permissions.length > 0){
            String permission = permissions[0];
            switch (permission){
                case Manifest.permission.ACCESS_FINE_LOCATION:
                    if(results.length > 0 && results[0] == PackageManager.PERMISSION_GRANTED) {
                        startLocationService();
                    }
                    break;
            }
        }
    }

    /**
     * With location permission it starts LocationService, as a foreground service from Android 8
     * on as the platform requires; without it, it asks for the permission, and a grant comes back
     * here through onRequestPermissionsResult.
     */
    public void startLocationService(){
        if (hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(new Intent(this, LocationService.class));
            } else {
                startService(new Intent(this, LocationService.class));
            }
		}else{
            requestPermission(Manifest.permission.ACCESS_FINE_LOCATION);
		}
	}
	
	@Override
	public void onResume() 	
	{
		if (appConfig.debugEnabled) Log.v("twonav","_________________onResume()");
		
		// Registered before super.onResume, as it is in onCreate.
		CompeApplication.setReadyDelegate(this);
		
		super.onResume();
	}
    
    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
    }
	
	@Override
	public void onStart() 
	{
		
		if (appConfig.debugEnabled) Log.v("twonav","_________________onStart()");

		
		super.onStart();
	}
	
	@Override
	public void onStop() 
	{

		super.onStop();
	}	
	



	/**
	 * Returns one of four fixed base64 key strings chosen by package name; the last one is the
	 * default. onCreate passes the result to the billing client.
	 */
	public String getPublicKey()
	{
		if(getApplicationContext().getPackageName().equals("com.mapnav.full.centroametica"))
		{
			return "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAhtiHQNdBebwSHSyCHbFbEqrwCg17CpXq+GmupAfkJrwL9qUhtfPKps0ZofYVTwxaCqwWSaeXPaR+F3GyqCEHwCOCIx8ASknNzhX66Isigg+H4OaPWrOq8/cAE1Q5IYYJ4zLAuwJlUxOAhHId6UrX8ocPE2tDL3mJUpdG9/fYruMUS4zVCuKLQsDFowp0bLhgVDDI+W8cKE+AIPq7zuSNPvSy3MVD4nvJBj6QRYva6Lf2Gem3xMJV3uohZqu4lZGO/dKrsShUkUG/iU5B5XFl2wGgaVYDlyrEZ0AJf9kVtbB5Y3kCz5BDCzOAmDfhgAO7bQPvzY5znxqP0+eseZhyfwIDAQAB";
		}
		else if(getApplicationContext().getPackageName().equals("com.calvitec.veloenfrance"))
		{
			return "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAmPj0u+CQB4CUYAzTTYfJ72AJQhSsxN+dcmdG/DOgDso0RcRTQre5FY2j74ZcdksYXwQSa/B01E6HsTr2FZPJwPOmhvofmrpwqhSWatbA2LxVj+nRQTfIQ4/Zbq0OBch8lSsE7LN3kGGLF/JwWnp7kgzsYbtzBq6L0pS03eWHuFAdDN/IGx8ciLuTeG4LPnRykXUCV6tUS/0eH/6nWzDNDdr0zp5qk1OPYvuT4nbQl82lT6aNYDAbc1yNyfXI19mPo2kQv4+hJBux3Jx4mGdEriTB+2rYpeUViyNhwnC+nzoKY3ESl+wLex9kL/z5psgvg+nn4rhxZ0w4z5vUl6SQVwIDAQAB";
		}
		else if(getApplicationContext().getPackageName().equals("com.calvitec.twonav.HauteRoute"))
		{
			return "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAp6ojIXzy1yrp9Sq8Xq8kEM5BLk3hspsNMssJh1yqoaokhXBLQQ8Io8YjDksqywJYHmybAcaQWwxA+VAeQtu2efHAmsOkizCxZuxLxwUAznAqCAae0KD6B8oeD08t+jZikVvnmM3EnDMOxUK3Ys/YDSxAFXCHnKBXIzjgwOJgPQjUtd4Xq6PX1V8kQq7W0jWontCnFjv/FcauBUB2/2NubVbVyJuYdAs/KColnx2jNaIhHM7EF7Ii20dyZrSAQGklnbvU3riWQNPBjaKHmOJntfSXXkgk2Vncwa5unKrBiFN30EILlvcCPOe4cdiEW6X5DKaOCPsCRFv4eZnRwCNKkwIDAQAB";
		}
		else
		{
			return "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAy0ws24+pfw9BsnjrftasJ4Tey31bNLjRuaiPResNd6CMu3XB6hieq1K7tpey7jh9utN4HzAPPDXIV8BdMCHFlopneA/XmcJluG1oo+k4ZE0f12t+p/tZjnsUiQ2nhqnT7hxNkzI2IfxjSxHgF7Z4It67sbaoA5YQTgTH8I15W8T/moXugkg1eI/Qb4VFgog6541SzTHAHV3JkD45uvIR76SGW/C97k/fwJO+wwBOsQ7a7gi/1OvbkIXlcuFTBSpdRYuO0d774UVT3t3M3ybSAEBiieIfWI+txVNXN72BNR2WqW7sbr/KPTVUlbOuUZa+B9U8uFJX5ZbfGgWE2WzxuwIDAQAB";
		}
	}
	
	public String getSenderId()
	{
		// onCreate does not call this; it returns the senderId field as it stands.
		return senderId;	
	}
	
	/**
	 * Static so registration code can call it without the activity; it starts the same task as
	 * registerGcmPush with the new id.
	 */
	public static void onPushRegistered(String id)
	{
		new Thread(new PushRegistrationTask(id)).start();
	}
	
	public static void onPushError(String error)
	{
		Log.e("twonav", "GCM Push error " + error);
	}
	
	//TwoNavBaseActivity hooks: each is told to the engine as a command
	@Override
	protected void initialize()
	{
		//nothing left to do: onCreate does it
	}
	
	@Override
	protected void handlePowerLongPress()
	{
		// Each base-class hook below becomes a TwoNavCommand with a command name and an argument
		// string, and execute() hands it on.
		new TwoNavCommand(this, "handlePowerLongPress", "").execute();
	}
	
	@Override
	protected void handleBack()
	{
		// mapKeyCode returns 0x1B for BACK before it reads the null event, so the argument is the
		// text "27".
		new TwoNavCommand(this, "handleBack", "" + mapKeyCode(KeyEvent.KEYCODE_BACK, null)).execute();
	}
	
	/**
	 * Battery and power events map, in order, to the primary, secondary, tertiary and quaternary
	 * action commands.
	 */
	@Override
	protected void onBatteryLow()
	{
		new TwoNavCommand(this, "onPrimaryAction", "").execute();
	}
	
	@Override
	protected void onBatteryOk()
	{
		new TwoNavCommand(this, "onSecondaryAction", "").execute();
	}
	
	@Override
	protected void onPowerConnected()
	{
		new TwoNavCommand(this, "onTertiaryAction", "").execute();
	}
	
	@Override
	protected void onPowerDisconnected()
	{
		new TwoNavCommand(this, "onQuaternaryAction", "").execute();
	}
	
	@Override
	protected void onRomUpdate(int versionNumber, String versionName, String file)
	{
		// Fields are joined with "|", for example version 5, name "1.2" and file "f" give
		// "5|1.2|f".
		new TwoNavCommand(this, "onMessageA", versionNumber + "|" + versionName + "|" + file).execute();
	}
	
	@Override
	protected void onRomUpdateAvailable(int versionNumber, String versionName, String url, int fileSize, String file)
	{
		// Same format with five fields: number, name, URL, size in bytes and file.
		new TwoNavCommand(this, "onMessageB", versionNumber + "|" + versionName + "|" + url + "|" + fileSize + "|" + file).execute();
	}
	
	@Override
	protected void onAppUpdate(int versionNumber, String versionName, String file)
	{
		new TwoNavCommand(this, "onCommandA", versionNumber + "|" + versionName + "|" + file).execute();
	}
	
	@Override
	protected void onAppUpdateAvailable(int versionNumber, String versionName, String url, int fileSize, String file)
	{
		new TwoNavCommand(this, "onCommandB", versionNumber + "|" + versionName + "|" + url + "|" + fileSize + "|" + file).execute();
	}
	
	@Override
	protected void onAppUpdateError()
	{
		new TwoNavCommand(this, "onEngineStop", "").execute();
	}
	
	//the engine starts again as onCreate starts it: on its own thread, not on the caller's
	@Override
	public void dispatchEngineReset()
	{
		// Starts a new engine loop thread, like onCreate, so the caller is not blocked; the field
		// keeps only the newest thread.
		startupThread = new EngineLoopThread(this);
		startupThread.start();
	}
	
	public void rescanSd() 
	{
		if(appConfig.debugEnabled) Log.v("twonav","_________________rescanSD() {" +  Environment.getExternalStorageDirectory() + " APILEVEL " + apiLevel);
		
		// Up to Android 4.3 a MEDIA_MOUNTED broadcast for the external storage root asks for a
		// media rescan, and because it uses the file scheme it also matches this activity's own
		// mediaReceiver; later versions refuse that broadcast from apps, so it is only logged.
		if(apiLevel <= Build.VERSION_CODES.JELLY_BEAN_MR2)
		{
			sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" +  Environment.getExternalStorageDirectory())));
		}
		else
		{
			Log.v("twonav","_________________rescanSD sendBroadcast ACTION_MEDIA_MOUNTED no permitido");
		}
	}
    
}
