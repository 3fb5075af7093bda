/*
 * Holds a failure in an immutable object: a BillingError category, a message and a numeric
 * response code. They come either from a result object or straight from the caller.
 */
package com.calvitec.billing.result;

import com.android.billingclient.api.k;
import com.calvitec.billing.error.BillingError;

public class BillingFailure {

    private final BillingError error;
    private final String message;
    private final int responseCode;

    /**
     * Reads the message from result.a() and the code from result.b(), so result must not be null.
     */
    public BillingFailure(BillingError error, k result) {
        this.error = error;
        this.message = result.a();
        this.responseCode = result.b();
    }

    public BillingFailure(BillingError error, String message, int responseCode) {
        this.error = error;
        this.message = message;
        this.responseCode = responseCode;
    }

    public BillingError getError() { return error; }
    public String getMessage() { return message; }
    public int getResponseCode() { return responseCode; }

}
