package com.calvitec.twonav;

import android.util.Log;

import com.calvitec.twonav.app.TwoNavActivity;

import java.math.BigDecimal;

/*
 *  PowerUpdateTask
 *  Task that stores the received power value inside the AntPlusManager
 */
class PowerUpdateTask implements Runnable
{
    /**
     * PowerCallback posts this task with runOnUiThread, so the cached power is written on the UI
     * thread.
     */
    final PowerCallback owner;
    final BigDecimal power;

    PowerUpdateTask(PowerCallback owner, BigDecimal power)
    {
        this.owner = owner;
        this.power = power;
    }

    @Override
    public void run()
    {
        owner.owner.calculatedPower = power.floatValue();
        // powerPcc is checked first because its h() is part of the message.
        if(TwoNavActivity.appConfig.debug && owner.owner.powerPcc!=null) Log.i("ANT+", "TwoNavANT POW [" + owner.owner.powerPcc.h() + "] " + owner.owner.calculatedPower);
    }
}
