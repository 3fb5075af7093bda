// Stand-in for the Google Play services connection result (a failed connection's outcome).
package com.google.android.gms.common;

public class ConnectionResult {
}
