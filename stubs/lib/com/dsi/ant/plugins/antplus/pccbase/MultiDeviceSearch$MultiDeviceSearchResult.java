// Stand-in for the ANT+ plugin library's multi-device search result (one sensor found in range).
package com.dsi.ant.plugins.antplus.pccbase;

import com.dsi.ant.plugins.antplus.pcc.f1.c_2;

public class MultiDeviceSearch$MultiDeviceSearchResult
{
    // The sensor's display name
    public final String f;
    
    private final int number;
    
    private final c_2 type;
    
    public MultiDeviceSearch$MultiDeviceSearchResult(int number, c_2 type, String name)
    {
        this.number = number;
        this.type = type;
        this.f = name;
    }
    
    public int a()
    {
        return number;
    }
    
    public c_2 j()
    {
        return type;
    }
}
