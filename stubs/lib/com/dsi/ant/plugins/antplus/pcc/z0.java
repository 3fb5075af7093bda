// Stand-in for the ANT+ plugin library's multi-device search RSSI listener.
package com.dsi.ant.plugins.antplus.pcc;

public interface z0
{
    void a(int resultId, int rssi);
}
