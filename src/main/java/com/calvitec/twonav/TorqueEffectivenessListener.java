/*
 * Receives left and right torque effectiveness and posts both, with this listener, to
 * TorqueUpdateTask on the UI thread; the tests read them back as ANT value types 4 and 5, for
 * example 40 and 38.
 */
package com.calvitec.twonav;

import java.math.BigDecimal;
import java.util.EnumSet;

class TorqueEffectivenessListener implements com.dsi.ant.plugins.antplus.pcc.v
{

    final AntPlusManager parent;

    TorqueEffectivenessListener(AntPlusManager parent)
    {
       this.parent = parent;
    }

    public void a(long estTimestamp, EnumSet eventFlags, long timestampOfLastEvent, BigDecimal leftTorqueEffectiveness, BigDecimal rightTorqueEffectiveness)
    {
        // Only the two effectiveness values reach the UI thread. The timestamps and event flags are
        // dropped.
        this.parent.activity.runOnUiThread(new TorqueUpdateTask(this, leftTorqueEffectiveness, rightTorqueEffectiveness));
    }
}
