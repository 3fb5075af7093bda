package com.calvitec.twonav;

/**
 * Runs on the UI thread. Only a DEAD state sets heartRateDeviceId to -1 and drops heartRatePcc.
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
        this.outer.manager.heartRateDeviceId = -1;
        this.outer.manager.heartRatePcc = null;
      }
    }
}
