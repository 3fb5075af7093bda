package com.calvitec.twonav;

import java.math.BigDecimal;
import java.util.EnumSet;

class PedalSmoothnessListener implements com.dsi.ant.plugins.antplus.pcc.v
{

    final AntPlusManager parent;

    PedalSmoothnessListener(AntPlusManager parent)
    {
       this.parent = parent;
    }

    public void a(long estTimestamp, EnumSet eventFlags, long timestampOfLastEvent, BigDecimal leftPedalSmoothness, BigDecimal rightPedalSmoothness)
    {
        // Only the two smoothness values reach the UI thread. The timestamps and event flags are
        // dropped.
        this.parent.activity.runOnUiThread(new TorqueUpdateTask(this, leftPedalSmoothness, rightPedalSmoothness));
    }
}
