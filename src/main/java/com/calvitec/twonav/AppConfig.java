/*
 * Adds four logging switches and useGlView to the inherited debug and usePartFile flags; all are
 * public and mutable, so any holder of the instance can flip them.
 */
package com.calvitec.twonav;

/**
 * App-wide switches. Every logging switch starts off; useGlView is set in onCreate.
 */
public class AppConfig extends DebugSettings {
    public boolean debugEnabled = false;
    public boolean debugLogging = false;
    public boolean logEnabled = false;
    public boolean verboseLogging = false;
    public boolean useGlView = false;
}
