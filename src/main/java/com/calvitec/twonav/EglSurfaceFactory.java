/*
 * Declares no methods, so any class can implement it without adding code.
 */
package com.calvitec.twonav;

interface EglSurfaceFactory {
}
