// Stand-in for the ANT+ plugin library's device type enum: the ordinals are the ones AntPlusManager switches on.
package com.dsi.ant.plugins.antplus.pcc.f1;

public enum c_2
{
    BIKE_POWER,
    
    // Ordinals 1 to 6 are types this app does not use; only their places matter
    UNUSED_1,
    
    UNUSED_2,
    
    UNUSED_3,
    
    UNUSED_4,
    
    UNUSED_5,
    
    UNUSED_6,
    
    HEARTRATE,
    
    BIKE_SPDCAD,
    
    BIKE_CADENCE,
    
    BIKE_SPD
}
