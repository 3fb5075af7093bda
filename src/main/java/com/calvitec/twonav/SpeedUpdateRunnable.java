package com.calvitec.twonav;

import android.util.Log;

import com.calvitec.twonav.app.TwoNavActivity;

import java.math.BigDecimal;

class SpeedUpdateRunnable implements Runnable {
    final SpeedDataListener outer;

    final BigDecimal speed;
    
    SpeedUpdateRunnable(SpeedDataListener outer, BigDecimal speed) {
      this.outer = outer;
      this.speed = speed;
    }
    
    @Override
    public void run() {
      // A null speed throws here. Values of 0 or less, or any value while speedPcc is null,
      // are stored but not logged.
      this.outer.manager.speed = this.speed.floatValue();
      if (TwoNavActivity.appConfig.logEnabled && this.outer.manager.speed > 0.0F && this.outer.manager.speedPcc != null)
        Log.i("ANT+", new StringBuilder("TwoNavANT SPD [").append(this.outer.manager.speedPcc.h()).append("] ").append(this.outer.manager.speed).toString()); 
    }
}
