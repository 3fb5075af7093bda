/*
 * An empty EglSurfaceFactory whose package constructor takes an EnterKeyListener that it never
 * stores or reads.
 */
package com.calvitec.twonav;

class WindowSurfaceFactory implements EglSurfaceFactory {
    WindowSurfaceFactory(EnterKeyListener access) {}

    private WindowSurfaceFactory() {}
}
