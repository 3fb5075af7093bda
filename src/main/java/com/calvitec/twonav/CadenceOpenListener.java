/*
 * Handles the result of opening a cadence device. It reports BIKE_CADENCE status through
 * AntPlusManager.notifyServiceStatus and stores the device as cadencePcc. Only on SUCCESS does it
 * pass pcc.C a CadenceDataListener for the same manager.
 */
package com.calvitec.twonav;

class CadenceOpenListener implements com.dsi.ant.plugins.antplus.pccbase.f {
    final AntPlusManager manager;

    CadenceOpenListener(AntPlusManager manager) {
      this.manager = manager;
    }
    
    @Override
    public void b(com.dsi.ant.plugins.antplus.pccbase.j device, com.dsi.ant.plugins.antplus.pcc.f1.e result, com.dsi.ant.plugins.antplus.pcc.f1.b_2 deviceState) {
      // The cast throws ClassCastException if the device is not a b_2.
      com.dsi.ant.plugins.antplus.pcc.b_2 pcc = (com.dsi.ant.plugins.antplus.pcc.b_2)device;
      AntPlusManager.notifyServiceStatus(this.manager, com.dsi.ant.plugins.antplus.pcc.f1.c_2.BIKE_CADENCE, result, deviceState);
      // cadencePcc is replaced whatever the result, so a failed open also overwrites the previous
      // value.
      this.manager.cadencePcc = pcc;
      if (result == com.dsi.ant.plugins.antplus.pcc.f1.e.SUCCESS)
        pcc.C(new CadenceDataListener(this.manager)); 
    }
}
