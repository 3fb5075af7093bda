package com.calvitec.billing.error;

/**
 * Failure categories carried by BillingFailure; for BILLING_ERROR the response code tells the
 * cause.
 */
public enum BillingError {
    CLIENT_NOT_READY,
    CLIENT_DISCONNECTED,
    ITEM_NOT_EXIST,
    ITEM_ALREADY_OWNED,
    CONSUME_ERROR,
    ACKNOWLEDGE_ERROR,

    FETCH_PURCHASED_PRODUCTS_ERROR,

    //When any other error appears you'll have to consult the responseCode
    BILLING_ERROR
}
