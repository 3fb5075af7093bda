package com.calvitec.twonav;

import com.dsi.ant.plugins.antplus.pcc.k;
import com.dsi.ant.plugins.antplus.pcc.n;

import java.math.BigDecimal;
import java.util.EnumSet;

/*
 *  PowerCallback
 *  ANT+ power messages are received by this callback
 */
class PowerCallback implements n
{
    final AntPlusManager owner;

    PowerCallback(AntPlusManager owner)
    {
        this.owner = owner;
    }

    //Recibimos POT
    @Override
    public void a(long timestamp, EnumSet flags, k source, BigDecimal power)
    {
        // Only the power value is passed on; the timestamp, flags and source are ignored. The value
        // is stored on the UI thread.
        owner.activity.runOnUiThread(new PowerUpdateTask(this, power));
    }
}
