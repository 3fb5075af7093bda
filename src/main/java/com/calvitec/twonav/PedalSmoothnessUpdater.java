package com.calvitec.twonav;

import android.util.Log;

import com.calvitec.twonav.app.TwoNavActivity;

import java.math.BigDecimal;

class PedalSmoothnessUpdater implements Runnable
{

    final PedalSmoothnessDataListener parent;
    final BigDecimal leftPedalSmoothness;
    final BigDecimal rightPedalSmoothness;

    PedalSmoothnessUpdater(PedalSmoothnessDataListener parent, BigDecimal leftPedalSmoothness, BigDecimal rightPedalSmoothness)
    {
       this.parent = parent;
       this.leftPedalSmoothness = leftPedalSmoothness;
       this.rightPedalSmoothness = rightPedalSmoothness;
    }

    /**
     * Runs on the UI thread. It overwrites the owner's cached left and right smoothness, with
     * cachedValue6 for left and cachedValue7 for right.
     */
    public void run()
    {
        // Both values must be non-null. floatValue() may lose precision.
        parent.owner.cachedValue6 = leftPedalSmoothness.floatValue();
        parent.owner.cachedValue7 = rightPedalSmoothness.floatValue();

        if(TwoNavActivity.appConfig.debug)
        {
            Log.i("ANT+", "TwoNavANT LeftPedalSmoothnes  = " +parent.owner.cachedValue6);
            Log.i("ANT+", "TwoNavANT RightPedalSmoothnes = " +parent.owner.cachedValue7);
        }
    }
}
