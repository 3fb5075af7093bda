// Stand-in for the ANT+ plugin library's heart rate data receiver.
package com.dsi.ant.plugins.antplus.pcc;

import com.dsi.ant.plugins.antplus.pcc.f1.d;

import java.math.BigDecimal;
import java.util.EnumSet;

public interface p0
{
    void a(long timestamp, EnumSet<d> eventFlags, int heartRate, long counter, BigDecimal eventTime, o0 dataState);
}
