// Stand-in for the C2DM client's messaging helper: the stored registration id.
package com.google.android.c2dm;

import android.content.Context;

public class a {
	static final String PREFERENCES = "com.google.android.c2dm";
	static final String REGISTRATION_ID = "dm_registration";

	/** The stored registration id, "" when there is none. */
	public static String a(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(REGISTRATION_ID, "");
	}

	/** Stores the registration id; null clears it. */
	static void b(Context context, String registrationId) {
		context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putString(REGISTRATION_ID, registrationId).commit();
	}
}
