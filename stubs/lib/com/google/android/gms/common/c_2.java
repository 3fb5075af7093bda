// Stand-in for the Google Play services availability helper (its error dialog).
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

public class c_2 {
	private static final c_2 instance = new c_2();

	public static c_2 f() {
		return instance;
	}

	/** The dialog that tells the user about the status. */
	public Dialog d(Activity activity, int status, int requestCode, DialogInterface.OnCancelListener cancelListener) {
		// Message only; the real dialog also offers to install or update the services.
		return new AlertDialog.Builder(activity)
				.setMessage("Google Play services are not available (" + status + ")")
				.setOnCancelListener(cancelListener)
				.create();
	}
}
