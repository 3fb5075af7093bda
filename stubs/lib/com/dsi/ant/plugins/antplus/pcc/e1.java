// Stand-in for the ANT+ plugin library's multi-device search: it finds the sensors a test puts in range.
package com.dsi.ant.plugins.antplus.pcc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.dsi.ant.plugins.antplus.pcc.f1.c_2;
import com.dsi.ant.plugins.antplus.pccbase.MultiDeviceSearch$MultiDeviceSearchResult;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

public class e1
{
    // The sensors in range: a test adds to this list what a search should find
    public static final List<MultiDeviceSearch$MultiDeviceSearchResult> devices = new ArrayList<>();
    
    boolean closed;
    
    // Reports, later on the main looper, each device in range of a searched type
    public e1(Context context, final EnumSet<c_2> types, final a1 searchListener, z0 rssiListener)
    {
        // The RSSI listener is never called here, and each listed device is reported once, unlike
        // a live ANT+ search.
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            @Override
            public void run()
            {
                for (MultiDeviceSearch$MultiDeviceSearchResult device : new ArrayList<>(devices))
                {
                    if (!closed && types.contains(device.j()))
                    {
                        searchListener.c(device);
                    }
                }
            }
        });
    }
    
    public void g()
    {
        closed = true;
    }
}
