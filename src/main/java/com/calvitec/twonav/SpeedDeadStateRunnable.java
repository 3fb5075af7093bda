/*
 * Mirrors CadenceDeadStateRunnable for the speed sensor, reaching the AntPlusManager through
 * holder.manager rather than owner.controller.
 */
package com.calvitec.twonav;

import com.dsi.ant.plugins.antplus.pcc.f1.b_2;

/**
 * Only a DEAD state drops speedPcc and sets speedDeviceId to -1; other
 * states keep them.
 */
class SpeedDeadStateRunnable implements Runnable {
    final SpeedStateListener holder;
    final b_2 state;

    SpeedDeadStateRunnable(SpeedStateListener holder, b_2 state) {
        this.holder = holder;
        this.state = state;
    }

    @Override
    public void run() {
        if (this.state == b_2.DEAD) {
            this.holder.manager.speedDeviceId = -1;
            this.holder.manager.speedPcc = null;
        }
    }
}
