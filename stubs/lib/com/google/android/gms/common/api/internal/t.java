// Stand-in for the Google Play services task helper; the stand-in's tasks are already done.
package com.google.android.gms.common.api.internal;

public class t {
	public static void a(Object task) {
	}
}
