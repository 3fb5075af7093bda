// Stand-in for the Google Play services location callback.
package com.google.android.gms.location;

public abstract class c_2 {
	public abstract void a(LocationResult locationResult);
}
