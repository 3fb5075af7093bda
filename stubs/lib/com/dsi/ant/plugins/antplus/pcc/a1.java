// Stand-in for the ANT+ plugin library's multi-device search listener.
package com.dsi.ant.plugins.antplus.pcc;

import com.dsi.ant.plugins.antplus.pccbase.MultiDeviceSearch$MultiDeviceSearchResult;

public interface a1
{
    void a(int searchStatus);
    
    void b(com.dsi.ant.plugins.antplus.pcc.f1.e searchStopReason);
    
    void c(MultiDeviceSearch$MultiDeviceSearchResult deviceFound);
}
