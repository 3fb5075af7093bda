// Stand-in for the Google Play services listener holders (the key a listener is removed by).
package com.google.android.gms.common.api.internal;

public class q {
	public final Object listener;
	public final String type;

	private q(Object listener, String type) {
		this.listener = listener;
		this.type = type;
	}

	public static q b(Object listener, String type) {
		return new q(listener, type);
	}
}
