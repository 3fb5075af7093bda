/*
 * Passes wheelCircumference up to its parent x and posts each speed value it receives to
 * SpeedUpdateRunnable on the UI thread.
 */
package com.calvitec.twonav;

import java.math.BigDecimal;
import java.util.EnumSet;

class SpeedDataListener extends com.dsi.ant.plugins.antplus.pcc.x {
    final AntPlusManager manager;

    SpeedDataListener(AntPlusManager manager, BigDecimal wheelCircumference) {
        super(wheelCircumference);
        this.manager = manager;
    }

    @Override
    public void a(long time, EnumSet flags, final BigDecimal speed) {
        // Only the speed is forwarded, on the UI thread. Time and flags are dropped.
        manager.activity.runOnUiThread(new SpeedUpdateRunnable(this, speed));
    }
}
