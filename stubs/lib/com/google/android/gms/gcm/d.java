// Stand-in for the Google Cloud Messaging client: registration answers a generated id.
package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;
import java.util.UUID;

public class d {
	private static final d instance = new d();

	public static d a(Context context) {
		return instance;
	}

	/** Registers with the sender and returns the registration id. */
	public String b(String senderId) throws IOException {
		if (senderId == null || senderId.isEmpty())
			throw new IOException("INVALID_SENDER");
		// The id is made locally, with no network call, unlike GCM registration.
		return senderId + ":" + UUID.randomUUID();
	}
}
