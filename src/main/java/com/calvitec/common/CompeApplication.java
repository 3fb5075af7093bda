/*
 * Keeps one process-wide Delegate in static fields, with two flags. setReadyDelegate marks it
 * ready and primary. setDelegate marks it non-primary and leaves isReady as it was. clearDelegate
 * drops it and clears isReady.
 */
package com.calvitec.common;

import android.app.Application;

public class CompeApplication extends Application {

    private static boolean isPrimary;

    private static Delegate delegate;
    private static boolean isReady = false;

    /**
     * The argument is not checked; whatever delegate is current gets cleared.
     */
    public static void clearDelegate(Delegate delegate2) {
        delegate = null;
        isReady = false;
    }

    public static void setDelegate(Delegate delegate2) {
        delegate = delegate2;
        isPrimary = false;
    }

    public static void setReadyDelegate(Delegate delegate2) {
        delegate = delegate2;
        isPrimary = true;
        isReady = true;
    }

    public static Delegate getDelegate()
    { return delegate; }

    public static boolean isReady()
    { return isReady; }

    public static boolean isPrimary()
    { return isPrimary; }
}
