/*
 * Receives pedal smoothness callbacks and hands only the left and right values to the UI thread in
 * a PedalSmoothnessUpdater; the timestamps, event flags and uncombined flag are dropped.
 */
package com.calvitec.twonav;

import java.math.BigDecimal;
import java.util.EnumSet;

class PedalSmoothnessDataListener implements com.dsi.ant.plugins.antplus.pcc.t
{

    final AntPlusManager owner;

    PedalSmoothnessDataListener(AntPlusManager owner)
    {
       this.owner = owner;
    }

    public void a(long estTimestamp, EnumSet eventFlags, long timestampOfLastEvent, boolean receivedUncombinedPedalSmoothness, BigDecimal leftPedalSmoothness, BigDecimal rightPedalSmoothness)
    {
        this.owner.activity.runOnUiThread(new PedalSmoothnessUpdater(this, leftPedalSmoothness, rightPedalSmoothness));
    }
}
