package com.calvitec.twonav;

import com.calvitec.common.TransferSettings;

/**
 * The settings MagneticBearingListener reads; it only needs debug.
 */
public class DebugSettings extends TransferSettings {
}
