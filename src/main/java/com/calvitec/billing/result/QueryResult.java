/*
 * Holds a details object and the response code it came with, with the message fixed at
 * construction.
 */
package com.calvitec.billing.result;

import com.android.billingclient.api.t;

public class QueryResult {

    private final t details;
    private final String message;
    private final int responseCode;

    /**
     * Reads the message through details.b(), so a null details throws here.
     */
    public QueryResult(int responseCode, t details) {
        this.responseCode = responseCode;
        this.details = details;
        this.message = details.b();
    }
    public t getDetails() { return details;}
    public String getMessage() { return message; }
    public int getResponseCode() { return responseCode; }
}
