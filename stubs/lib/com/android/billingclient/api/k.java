// Stand-in for the Play Billing client's billing result (response code and debug message).
package com.android.billingclient.api;

public class k {
	private final int responseCode;
	private final String debugMessage;

	public k(int responseCode, String debugMessage) {
		this.responseCode = responseCode;
		this.debugMessage = debugMessage;
	}

	/** Debug message. */
	public String a() {
		return debugMessage;
	}

	/** Response code. */
	public int b() {
		return responseCode;
	}
}
