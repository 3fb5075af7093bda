/*
 * Declares a single constant byte array and no behaviour.
 */
package com.calvitec.twonav;

/**
 * Salt of the licence obfuscator: 20 fixed bytes.
 */
public class BillingKeys {
    public static final byte[] SALT = new byte[] {
            17, -92, 63, 5, -70, 118, -23, 81, 44, -9, 102, -61, 36, -125, 90, 7, -48, 71, 127, -14
    };
}
