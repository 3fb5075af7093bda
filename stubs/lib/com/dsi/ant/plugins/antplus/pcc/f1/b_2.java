// Stand-in for the ANT+ plugin library's device state enum (AntPlusManager.sensorStatusCode reads the ordinals).
package com.dsi.ant.plugins.antplus.pcc.f1;

public enum b_2
{
    DEAD,
    
    CLOSED,
    
    SEARCHING,
    
    TRACKING
}
