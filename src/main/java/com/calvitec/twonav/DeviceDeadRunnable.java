package com.calvitec.twonav;

import com.dsi.ant.plugins.antplus.pcc.f1.b_2;

/**
 * Only a DEAD state drops bikePowerPcc (the speed sensor) and sets bikePowerDeviceId to -1; other
 * states keep them.
 */
class DeviceDeadRunnable implements Runnable {
    final SpeedStateListener holder;
    final b_2 state;

    DeviceDeadRunnable(SpeedStateListener holder, b_2 state) {
        this.holder = holder;
        this.state = state;
    }

    @Override
    public void run() {
        if (this.state == b_2.DEAD) {
            this.holder.manager.bikePowerDeviceId = -1;
            this.holder.manager.bikePowerPcc = null;
        }
    }
}
