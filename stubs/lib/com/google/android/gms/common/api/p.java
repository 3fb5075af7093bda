// Stand-in for the Google Play services API client builder.
package com.google.android.gms.common.api;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class p {
	private final List<q> connectionCallbacks = new ArrayList<q>();

	public p(Context context) {
	}

	/** Adds an API; every API is served here. */
	public p a(Object api) {
		// The API is dropped here; the real builder keeps it.
		return this;
	}

	public p b(q callbacks) {
		connectionCallbacks.add(callbacks);
		return this;
	}

	/** Adds a failure listener; this client never fails to connect. */
	public p c(r listener) {
		return this;
	}

	public s d() {
		return new s(connectionCallbacks);
	}
}
