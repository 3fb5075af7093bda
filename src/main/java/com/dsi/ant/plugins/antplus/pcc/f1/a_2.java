package com.dsi.ant.plugins.antplus.pcc.f1;

public enum a_2
{
    NEW (0x01),
    
    GOOD (0x02),
    
    OK (0x03),
    
    LOW (0x04),
    
    CRITICAL (0x05),
    
    INVALID (0x07),
    
    UNRECOGNIZED (-1);
    
    private int j;
    
    // Values without a matching constant are returned as UNRECOGNIZED, which then holds the raw value
    public static a_2 b(int value)
    {
        for (a_2 status : a_2.values()) 
        {
            if (status.a() == value) 
            {
                return status;
            }
        }
        // UNRECOGNIZED is one shared constant, so each unmatched call overwrites the value every
        // earlier caller sees.
        UNRECOGNIZED.j = value;
        return UNRECOGNIZED;
    }
    
    private a_2 (int value) 
    {
        this.j = value;
    }

    public int a() 
    {
        return j;
    }
}
