// Stand-in for the Google Play services availability check: services are always present.
package com.google.android.gms.common;

import android.content.Context;

public class f {
	/** Availability status for the given minimum version: 0, services present. */
	public static int a(Context context, int minVersion) {
		// The minimum version is ignored, so update-required never comes back here.
		return 0;
	}

	/** Whether the user can resolve the status (missing, update required, disabled, invalid). */
	public static boolean d(int status) {
		return status == 1 || status == 2 || status == 3 || status == 9;
	}

	/** Whether services are being updated at the moment: never here. */
	public static boolean b(Context context, int status) {
		return false;
	}
}
