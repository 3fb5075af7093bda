package com.calvitec.twonav;

import android.util.Log;

import com.calvitec.twonav.app.TwoNavActivity;

import java.math.BigDecimal;

class CadenceUpdateRunnable implements Runnable {
    final CadenceDataListener outer;

    final BigDecimal cadence;
    
    CadenceUpdateRunnable(CadenceDataListener outer, BigDecimal cadence) {
      this.outer = outer;
      this.cadence = cadence;
    }
    
    @Override
    public void run() {
      // floatValue can lose precision, and a null cadence throws here. Values of 0 or less, or any
      // value while cadencePcc is null, are stored but not logged.
      this.outer.manager.cadence = this.cadence.floatValue();
      if (TwoNavActivity.appConfig.logEnabled && this.outer.manager.cadence > 0.0F && this.outer.manager.cadencePcc != null)
        Log.i("ANT+", new StringBuilder("TwoNavANT CAD [").append(this.outer.manager.cadencePcc.h()).append("] ").append(this.outer.manager.cadence).toString()); 
    }
}
