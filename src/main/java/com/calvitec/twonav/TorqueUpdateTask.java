/*
 * Carries a left and a right torque effectiveness value and, when run, stores both as floats in
 * the parent of its TorqueEffectivenessListener, logging them when debug is on.
 */
package com.calvitec.twonav;

import android.util.Log;

import com.calvitec.twonav.app.TwoNavActivity;

import java.math.BigDecimal;

/*
 *  TorqueUpdateTask
 *  Task that stores the received left and right torque effectiveness values
 */
class TorqueUpdateTask implements Runnable {

    final TorqueEffectivenessListener owner;
    final BigDecimal leftTorque;
    final BigDecimal rightTorque;

    TorqueUpdateTask(TorqueEffectivenessListener _owner, BigDecimal _torque1, BigDecimal _torque2) {
        owner = _owner;
        leftTorque = _torque1;
        rightTorque = _torque2;
    }

    @Override
    public void run() {
        // floatValue may round, e.g. 0.1234567891 becomes 0.12345679; the log reads the stored
        // floats back, so it shows rounded values.
        this.owner.parent.leftTorqueEffectiveness = leftTorque.floatValue();
        this.owner.parent.rightTorqueEffectiveness = rightTorque.floatValue();
        if(TwoNavActivity.appConfig.debug) {
            Log.i("ANT+", "TwoNavANT LeftTorqueEffectiveness = " + this.owner.parent.leftTorqueEffectiveness);
            Log.i("ANT+", "TwoNavANT RightTorqueEffectiveness = " + this.owner.parent.rightTorqueEffectiveness);
        }
    }
}
