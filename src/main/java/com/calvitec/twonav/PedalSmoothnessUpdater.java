/*
 * Runnable posted to the UI thread that stores one pair of left and right pedal smoothness
 * readings on the ANT+ manager.
 */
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
     * Runs on the UI thread. It overwrites the owner's cached left and right smoothness.
     */
    public void run()
    {
        // BigDecimal is narrowed to float, so digits beyond float precision are lost; each value
        // must be non-null, or floatValue throws.
        parent.owner.leftPedalSmoothness = leftPedalSmoothness.floatValue();
        parent.owner.rightPedalSmoothness = rightPedalSmoothness.floatValue();

        // The log reads the stored fields, so it shows the values after narrowing to float.
        if(TwoNavActivity.appConfig.debug)
        {
            Log.i("ANT+", "TwoNavANT LeftPedalSmoothnes  = " +parent.owner.leftPedalSmoothness);
            Log.i("ANT+", "TwoNavANT RightPedalSmoothnes = " +parent.owner.rightPedalSmoothness);
        }
    }
}
