/*
 * Empty marker type for the object CompeApplication stores; callers cast it.
 */
package com.calvitec.common;

public interface Delegate {
}
