package com.calvitec.twonav;

/**
 * Runs on the UI thread. Only a DEAD state sets bikeSpeedDeviceId to -1 and drops bikeSpeedPcc.
 */
class HeartRateDeadStateRunnable implements Runnable {
    final HeartRateStateListener outer;

    final com.dsi.ant.plugins.antplus.pcc.f1.b_2 state;
    
    HeartRateDeadStateRunnable(HeartRateStateListener outer, com.dsi.ant.plugins.antplus.pcc.f1.b_2 deviceState) {
      this.outer = outer;
      this.state = deviceState;
    }
    
    @Override
    public void run() {
      if (this.state == com.dsi.ant.plugins.antplus.pcc.f1.b_2.DEAD) {
        this.outer.manager.bikeSpeedDeviceId = -1;
        this.outer.manager.bikeSpeedPcc = null;
      }
    }
}
