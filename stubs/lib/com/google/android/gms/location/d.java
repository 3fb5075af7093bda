// Stand-in for the Google Play services location API holder (the API token).
package com.google.android.gms.location;

public class d {
	public static final Object c = new Object();
}
