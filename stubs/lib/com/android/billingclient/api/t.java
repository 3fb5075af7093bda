// Stand-in for the Play Billing client's product details (the product id).
package com.android.billingclient.api;

public class t {
	private final String productId;

	public t(String productId) {
		this.productId = productId;
	}

	public String b() {
		return productId;
	}
}
