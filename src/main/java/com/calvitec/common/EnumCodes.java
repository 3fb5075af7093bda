/*
 * Subtracts one without a range check: code 1 gives 0, code 0 gives -1.
 */
package com.calvitec.common;

/**
 * Turns the callers' 1-based codes into 0-based switch cases.
 */
public class EnumCodes {
    public static int ordinal(int code) {
        return code - 1;
    }
}
