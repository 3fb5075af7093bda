/*
 * Receives app and ROM update broadcasts, reads the version details from each intent's extras,
 * logs them and forwards them to the static TwoNavBaseActivity instance. Availability broadcasts
 * carry five extras: version number, version name, URL, file size and file. Completed-update
 * broadcasts carry three (number, name, file), and error broadcasts carry none. A failure to reach
 * the activity is logged as a warning and the event is dropped, and unmatched actions do nothing.
 */
package com.calvitec.twonav.app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.calvitec.twonav.app.TwoNavBaseActivity;

public class UpdateReceiver extends BroadcastReceiver {

	public UpdateReceiver() {
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// App actions go to dispatchAppUpdateAvailable, dispatchAppUpdate and
		// dispatchAppUpdateError, and ROM actions go to dispatchRomUpdateAvailable,
		// dispatchRomUpdate and dispatchEngineReset, in the order declared here.
		final String TN_APP_UPDATE_AVAILABLE = "com.calvitec.twonav.app.TwoNav.appupdateavailable";
		final String TN_APP_UPDATE = "com.calvitec.twonav.app.TwoNav.appupdate";
		final String TN_APP_UPDATE_ERROR = "com.calvitec.twonav.app.TwoNav.appupdateerror";
		final String TN_ROM_UPDATE_AVAILABLE = "com.calvitec.twonav.app.TwoNav.romupdateavailable";
		final String TN_ROM_UPDATE = "com.calvitec.twonav.app.TwoNav.romupdate";
		final String TN_ROM_UPDATE_ERROR = "com.calvitec.twonav.app.TwoNav.romupdateerror";
		// Declared once and assigned in whichever branch runs; it is only used inside that
		// branch's try block.
		TwoNavBaseActivity activity;
		if (TN_APP_UPDATE_AVAILABLE.equals(intent.getAction())) { // APP UPDATE AVAILABLE received
			Log.i(UpdateReceiver.class.getName(), "New APP version");
			// Bundle.getInt returns 0 and getString returns null for a missing key, so an
			// incomplete broadcast still dispatches, with 0 or null in place of each absent value.
			final int NUMBER = intent.getExtras().getInt("VersionNumber");
			Log.d(UpdateReceiver.class.getName(), "VersionNumber" + ": " + NUMBER);
			final String NAME = intent.getExtras().getString("VersionName");
			Log.d(UpdateReceiver.class.getName(), "VersionName"+": "+NAME);
			final String URL = intent.getExtras().getString("Url");
			Log.d(UpdateReceiver.class.getName(), "Url"+": "+URL);
			// FileSize is read as an int, so the sender must put it as an int extra; a long or
			// string stored under that key reads back as 0.
			final int SIZE = intent.getExtras().getInt("FileSize");
			Log.d(UpdateReceiver.class.getName(), "FileSize"+": "+SIZE);
			final String FILE = intent.getExtras().getString("File");
			Log.d(UpdateReceiver.class.getName(), "File"+": "+FILE);
			// getInstance and the dispatch share one try block, so a null instance surfaces as a
			// NullPointerException that is logged with its stack trace rather than rethrown.
			try {
				activity = TwoNavBaseActivity.getInstance();
				activity.dispatchAppUpdateAvailable(NUMBER, NAME, URL, SIZE, FILE);
			} catch (Exception e) {
				Log.w(UpdateReceiver.class.getName(),
						"Could not notify TwoNav update available to activity", e);
			}
		}
		else if (TN_APP_UPDATE.equals(intent.getAction())) { // APP UPDATE received
			Log.i(UpdateReceiver.class.getName(), "New APP version");
			// Unlike the availability case, no URL or file size is read here; only number, name
			// and file reach dispatchAppUpdate.
			final int NUMBER = intent.getExtras().getInt("VersionNumber");
			Log.d(UpdateReceiver.class.getName(), "VersionNumber" + ": " + NUMBER);
			final String NAME = intent.getExtras().getString("VersionName");
			Log.d(UpdateReceiver.class.getName(), "VersionName"+": "+NAME);
			final String FILE = intent.getExtras().getString("File");
			Log.d(UpdateReceiver.class.getName(), "File"+": "+FILE);
			try {
				activity = TwoNavBaseActivity.getInstance();
				activity.dispatchAppUpdate(NUMBER, NAME, FILE);
			} catch (Exception e) {
				Log.w(UpdateReceiver.class.getName(),
						"Could not notify TwoNav update to activity", e);
			}
		}
		else if (TN_APP_UPDATE_ERROR.equals(intent.getAction())) { // APP UPDATE ERROR received
			// Error broadcasts read no extras, so any extras they carry are ignored.
			Log.i(UpdateReceiver.class.getName(), "APP Update download error");
			try {
				activity = TwoNavBaseActivity.getInstance();
				activity.dispatchAppUpdateError();
			} catch (Exception e) {
				Log.w(UpdateReceiver.class.getName(),
						"Could not notify TwoNav update error to activity", e);
			}
		} else if (TN_ROM_UPDATE_AVAILABLE.equals(intent.getAction())) { // ROM UPDATE AVAILABLE received
			// Reads the same five extras as the app availability case, but dispatches to
			// dispatchRomUpdateAvailable.
			Log.i(UpdateReceiver.class.getName(), "New ROM version");
			// The extras keys are the same strings as in the app branch, so one sender format
			// serves both, and only the action decides between app and ROM.
			final int NUMBER = intent.getExtras().getInt("VersionNumber");
			Log.d(UpdateReceiver.class.getName(), "VersionNumber"+": "+NUMBER);
			final String NAME = intent.getExtras().getString("VersionName");
			Log.d(UpdateReceiver.class.getName(), "VersionName"+": "+NAME);
			final String URL = intent.getExtras().getString("Url");
			Log.d(UpdateReceiver.class.getName(), "Url"+": "+URL);
			final int SIZE = intent.getExtras().getInt("FileSize");
			Log.d(UpdateReceiver.class.getName(), "FileSize"+": "+SIZE);
			final String FILE = intent.getExtras().getString("File");
			Log.d(UpdateReceiver.class.getName(), "File"+": "+FILE);
			try {
				activity = TwoNavBaseActivity.getInstance();
				activity.dispatchRomUpdateAvailable(NUMBER, NAME, URL, SIZE, FILE);
			} catch (Exception e) {
				Log.w(UpdateReceiver.class.getName(),
						"Could not notify ROM update available to activity", e);
			}
		}
		else if (TN_ROM_UPDATE.equals(intent.getAction())) { // ROM UPDATE received
			Log.i(UpdateReceiver.class.getName(), "New ROM version");
			// Same three extras as the app update case, passed to dispatchRomUpdate.
			final int NUMBER = intent.getExtras().getInt("VersionNumber");
			Log.d(UpdateReceiver.class.getName(), "VersionNumber" + ": " + NUMBER);
			final String NAME = intent.getExtras().getString("VersionName");
			Log.d(UpdateReceiver.class.getName(), "VersionName"+": "+NAME);
			final String FILE = intent.getExtras().getString("File");
			Log.d(UpdateReceiver.class.getName(), "File"+": "+FILE);
			try {
				activity = TwoNavBaseActivity.getInstance();
				activity.dispatchRomUpdate(NUMBER, NAME, FILE);
			} catch (Exception e) {
				Log.w(UpdateReceiver.class.getName(),
						"Could not notify ROM update to activity", e);
			}
		}
		else if (TN_ROM_UPDATE_ERROR.equals(intent.getAction())) { // ROM UPDATE ERROR received
			// The error is logged before the activity is looked up, so it is recorded even when
			// the dispatch fails.
			Log.i(UpdateReceiver.class.getName(), "ROM Update download error");
			try {
				activity = TwoNavBaseActivity.getInstance();
				activity.dispatchEngineReset();
			} catch (Exception e) {
				Log.w(UpdateReceiver.class.getName(),
						"Could not notify ROM update error to activity", e);
			}
		}
	}

}
