// Stand-in for the Play Billing client's purchase (order id, original json, signature).
package com.android.billingclient.api;

public class p {
	private final String orderId;
	private final String originalJson;
	private final String signature;

	public p(String orderId, String originalJson, String signature) {
		this.orderId = orderId;
		this.originalJson = originalJson;
		this.signature = signature;
	}

	public String a() {
		return orderId;
	}

	public String b() {
		return originalJson;
	}

	public String d() {
		return signature;
	}
}
