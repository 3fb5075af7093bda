// Stand-in for the Google Play services version holder (the client library's version code).
package com.google.android.gms.common;

public class e {
	public static final int d = 12451000;
}
