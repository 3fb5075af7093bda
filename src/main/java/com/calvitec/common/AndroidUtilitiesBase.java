/*
 * Answers native JNI_ calls with device facts such as language, API level, country and decimal
 * separator. It also drives vibration, image picking, camera capture, the contacts list and the
 * clipboard. Image picking and capture only launch an activity: request codes 200 and 100 identify
 * the results in the activity's result callback. Capture records the target file in
 * capturedImagePath for getImagePath. Clipboard calls post ClipboardCopyTask or ClipboardPasteTask
 * to the UI thread. They share textBuffer, clipboardManager, clipData and a per-call semaphore
 * with that task, and block the caller until the task releases it.
 */
package com.calvitec.common;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.concurrent.Semaphore;

public class AndroidUtilitiesBase {
	public ClipData clipData;
	/**
	 * Created with zero permits for each copy, so acquire waits until ClipboardCopyTask releases
	 * it.
	 */
	Semaphore copySemaphore;
	Semaphore pasteSemaphore;
	public ClipboardManager clipboardManager = null;
	/**
	 * Stays "" until JNI_CaptureImage runs with camera permission. After that it holds the file
	 * the camera was told to write.
	 */
	private String capturedImagePath = "";
	/**
	 * Shared with the clipboard tasks: copy reads it, paste fills it.
	 */
	public String textBuffer;
	Activity activity;

	public AndroidUtilitiesBase(Activity activity) {
		this.activity = activity;
	}

	public String JNI_GetLanguageCode() {
		return Locale.getDefault().getLanguage();
	}

	public int JNI_GetAPILevel() {
		return Build.VERSION.SDK_INT;
	}

	/**
	 * i is the vibration length in milliseconds.
	 */
	public void JNI_Vibrate(int i) {
		((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).vibrate((long) i);
	}

	public String JNI_GetCountryCode() {
		TelephonyManager telephonyManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		String simCountryIso = telephonyManager.getSimCountryIso();
		// Falls back to the network country when the SIM country is null or empty (no SIM).
		return simCountryIso == null || simCountryIso.isEmpty() ? telephonyManager.getNetworkCountryIso() : simCountryIso;
	}

	/**
	 * Returns the separator char as its int code for the default locale, e.g. '.' gives 46 and ','
	 * gives 44.
	 */
	public int JNI_GetDecimalSymbol() {
		return new DecimalFormatSymbols().getDecimalSeparator();
	}

	public void JNI_ChooseImage() {
		Intent intent = new Intent("android.intent.action.PICK");
		intent.setType("image/*");
		activity.startActivityForResult(intent, 200);
	}

	public void JNI_CaptureImage(String imagePath) {

		//check if the app has the required permission
		boolean checkRequiredPermissions = activity.checkSelfPermission(android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;

		// Without permission, only a request with code 102 is made. Nothing here retries, so the
		// caller must call again once permission is granted.
		if (checkRequiredPermissions) {

			File photoFile = new File(imagePath);

			//Check if we are using app's path, if so we need to build the temporal file
			if(imagePath.startsWith("/data/data/")) {
				// Deletes any file at the given path, then creates a cameraPhoto*.jpg temp file in
				// the external cache dir. If that fails, it logs and returns without launching the
				// camera, and capturedImagePath keeps its old value.
				File publicDir = activity.getExternalCacheDir();
				try {
					photoFile.delete();
					photoFile = File.createTempFile("cameraPhoto", ".jpg", publicDir);
				} catch (IOException e) {
					e.printStackTrace();
					return;
				}
				// From now on getImagePath returns the temp file, not imagePath.
				capturedImagePath = photoFile.getAbsolutePath();
			} else {
				capturedImagePath = imagePath;
			}

			// The authority is the package name plus ".provider". It must match a FileProvider the
			// app declares, or getUriForFile throws.
			Uri photoURI = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", photoFile);
			Intent callCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			callCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
			Log.d("twonav", "***** open capturing IMAGE: " + imagePath);

			try{
				// If no camera app exists, the error is only logged and capturedImagePath stays
				// set.
				activity.startActivityForResult(callCameraIntent, 100);
			} catch (ActivityNotFoundException e) {
				Log.d("twonav", "***** error capturing image");
			}

			Log.d("twonav", "***** captured IMAGE: " + imagePath);

		} else {
			//request permission
			ActivityCompat.requestPermissions(activity,
					new String[]{android.Manifest.permission.CAMERA},
					102);
		}
	}

	/**
	 * Builds one "name|number;" entry per phone row, with separators stripped from the number,
	 * e.g. "Home|5551234;". It returns "" when there are no rows.
	 */
	public String JNI_GetContactsPhone() {
		Cursor query = this.activity.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, null);
		String str = "";
		while (query.moveToNext()) {
			str = str + query.getString(query.getColumnIndex("display_name")) + "|" + PhoneNumberUtils.stripSeparators(query.getString(query.getColumnIndex("data1"))) + ";";
		}
		query.close();
		return str;
	}

	// Copy string from dll to Android Clipboard

	public void JNI_GetTextBuf(String text) {
		this.textBuffer = text;
		// A fresh zero-permit semaphore makes the caller wait until the copy task releases it,
		// whether or not the copy threw.
		this.copySemaphore = new Semaphore(0);
		this.activity.runOnUiThread(new ClipboardCopyTask(this));
		try {
			this.copySemaphore.acquire();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

    // Get string from Android Clipboard and copy it to dll
	public String JNI_SetTextBuf() {
		// Reset first, so an empty or non-text clipboard returns "" rather than the previous text.
		this.textBuffer = "";
		this.pasteSemaphore = new Semaphore(0);
		this.activity.runOnUiThread(new ClipboardPasteTask(this));
		try {
			// If interrupted, returns whatever textBuffer holds at that moment, possibly "".
			this.pasteSemaphore.acquire();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return this.textBuffer;
	}

	/**
	 * Path recorded by the last JNI_CaptureImage that got past the permission check, or "".
	 */
	public String getImagePath() {
		return this.capturedImagePath;
	}

}
