/*
 * Handles the result of opening a heart-rate device. It reports HEARTRATE status through
 * AntPlusManager.notifyServiceStatus and stores the device as heartRatePcc. Only on SUCCESS does
 * it pass pcc.z a HeartRateDataListener for the same manager.
 */
package com.calvitec.twonav;

class HeartRateOpenListener implements com.dsi.ant.plugins.antplus.pccbase.f {
    final AntPlusManager manager;

    HeartRateOpenListener(AntPlusManager manager) {
      this.manager = manager;
    }
    
    @Override
    public void b(com.dsi.ant.plugins.antplus.pccbase.j device, com.dsi.ant.plugins.antplus.pcc.f1.e result, com.dsi.ant.plugins.antplus.pcc.f1.b_2 deviceState) {
      // The cast throws ClassCastException if the device is not a q0.
      com.dsi.ant.plugins.antplus.pcc.q0 pcc = (com.dsi.ant.plugins.antplus.pcc.q0)device;
      AntPlusManager.notifyServiceStatus(this.manager, com.dsi.ant.plugins.antplus.pcc.f1.c_2.HEARTRATE, result, deviceState);
      // heartRatePcc is replaced even when the open did not succeed.
      this.manager.heartRatePcc = pcc;
      if (result == com.dsi.ant.plugins.antplus.pcc.f1.e.SUCCESS)
        pcc.z(new HeartRateDataListener(this.manager)); 
    }
}
