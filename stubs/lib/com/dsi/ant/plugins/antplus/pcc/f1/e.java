// Stand-in for the ANT+ plugin library's request access result enum: 11 results (AntPlusManager.sensorRequestStatusCode).
package com.dsi.ant.plugins.antplus.pcc.f1;

// Each name carries the engine code its ordinal becomes; SUCCESS becomes code 0
public enum e
{
    FAILURE_8,
    
    FAILURE_10,
    
    FAILURE_3,
    
    FAILURE_6,
    
    FAILURE_4,
    
    FAILURE_5,
    
    FAILURE_7,
    
    FAILURE_1,
    
    FAILURE_2,
    
    SUCCESS,
    
    FAILURE_9
}
