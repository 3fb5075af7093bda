/*
 * Two public mutable flags, inherited by DebugSettings and then AppConfig, so one AppConfig
 * instance carries both.
 */
package com.calvitec.common;

/**
 * Switches read by HttpTransfer. usePartFile downloads into a .part file, so a broken download
 * resumes where it stopped.
 */
public class TransferSettings {
    public boolean debug = false;
    public boolean usePartFile = true;
}
