/*
 * Handles the result of opening a speed device. It reports BIKE_SPD status, stores the device as
 * speedPcc, and only on SUCCESS passes pcc.C a SpeedDataListener built with the manager and a
 * fixed BigDecimal.
 */
package com.calvitec.twonav;

import java.math.BigDecimal;

class SpeedOpenListener implements com.dsi.ant.plugins.antplus.pccbase.f {
    final AntPlusManager manager;

    SpeedOpenListener(AntPlusManager manager) {
      this.manager = manager;
    }
    
    @Override
    public void b(com.dsi.ant.plugins.antplus.pccbase.j device, com.dsi.ant.plugins.antplus.pcc.f1.e result, com.dsi.ant.plugins.antplus.pcc.f1.b_2 deviceState) {
      com.dsi.ant.plugins.antplus.pcc.y pcc = (com.dsi.ant.plugins.antplus.pcc.y)device;
      AntPlusManager.notifyServiceStatus(this.manager, com.dsi.ant.plugins.antplus.pcc.f1.c_2.BIKE_SPD, result, deviceState);
      // speedPcc is set even on failure, and SpeedStateListener reads it without a null check.
      this.manager.speedPcc = pcc;
      // new BigDecimal(float) widens 2.068F to double, so the value holds that float's binary
      // approximation, not exactly 2.068.
      if (result == com.dsi.ant.plugins.antplus.pcc.f1.e.SUCCESS)
        pcc.C(new SpeedDataListener(this.manager, new BigDecimal(2.068F))); 
    }
}
