/*
 * Declares an empty package-private interface with no methods to implement.
 */
package com.calvitec.twonav;

interface EglContextFactory {
}
