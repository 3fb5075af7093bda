package com.calvitec.twonav;

import android.util.Log;

import com.calvitec.twonav.app.TwoNavActivity;

/**
 * Carries one heart-rate reading from HeartRateDataListener onto the UI thread.
 */
class HeartRateUpdateRunnable implements Runnable {
    final HeartRateDataListener outer;

    final int heartRate;
    
    HeartRateUpdateRunnable(HeartRateDataListener outer, int heartRate) {
      this.outer = outer;
      this.heartRate = heartRate;
    }
    
    @Override
    public void run() {
      // The int widens to float. Readings of 0 or less are stored but not logged, and so is any
      // reading while heartRatePcc is null.
      this.outer.manager.heartRate = this.heartRate;
      if (TwoNavActivity.appConfig.logEnabled && this.outer.manager.heartRate > 0.0F && this.outer.manager.heartRatePcc != null)
        Log.i("ANT+", new StringBuilder("TwoNavANT HRM [").append(this.outer.manager.heartRatePcc.h()).append("] ").append(this.outer.manager.heartRate).toString()); 
    }
}
