/*
 * Pairs a purchase object with the message and response code that a QueryResult held when this
 * object was built.
 */
package com.calvitec.billing.result;

import com.android.billingclient.api.p;

public class PurchaseResult {

    private final p purchase;
    private final String message;
    private final int responseCode;

    /**
     * productDetailResult must not be null. Its getters are read once here, so later changes to it
     * do not reach this object.
     */
    public PurchaseResult(QueryResult productDetailResult, p purchase) {
        this.purchase = purchase;
        this.message = productDetailResult.getMessage();
        this.responseCode = productDetailResult.getResponseCode();
    }

    public p getPurchase() {
        return purchase;
    }

    public String getMessage() {
        return message;
    }

    public int getResponseCode() {
        return responseCode;
    }

}
