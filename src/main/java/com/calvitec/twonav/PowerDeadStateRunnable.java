package com.calvitec.twonav;

/**
 * Runs on the UI thread. Only a DEAD state drops powerPcc and sets powerDeviceId to -1;
 * other states change nothing.
 */
class PowerDeadStateRunnable implements Runnable {
    final PowerStateListener outer;

    final com.dsi.ant.plugins.antplus.pcc.f1.b_2 state;
    
    PowerDeadStateRunnable(PowerStateListener outer, com.dsi.ant.plugins.antplus.pcc.f1.b_2 deviceState) {
      this.outer = outer;
      this.state = deviceState;
    }
    
    @Override
    public void run() {
      if (this.state == com.dsi.ant.plugins.antplus.pcc.f1.b_2.DEAD) {
        this.outer.manager.powerPcc = null;
        this.outer.manager.powerDeviceId = -1;
      } 
    }
}
