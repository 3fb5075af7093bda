package com.calvitec.twonav;

import java.math.BigDecimal;
import java.util.EnumSet;

class DecimalCallback extends com.dsi.ant.plugins.antplus.pcc.x {
    final AntPlusManager manager;

    DecimalCallback(AntPlusManager manager, BigDecimal decimal) {
        super(decimal);
        this.manager = manager;
    }

    @Override
    public void a(long time, EnumSet flags, final BigDecimal value) {
        // Only the value is forwarded, on the UI thread. Time and flags are dropped.
        manager.activity.runOnUiThread(new SpeedUpdateRunnable(this, value));
    }
}
