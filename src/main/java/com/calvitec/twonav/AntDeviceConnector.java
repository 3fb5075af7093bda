/*
 * Runnable that, when run, connects one ANT+ sensor on behalf of the shared AntPlusManager. The
 * manager turns the numeric device type into a sensor kind through getSensorType. Four kinds are
 * handled: heart rate, cadence, speed and power. For the matching kind, run passes the manager's
 * activity, receiver and event listener to that kind's call, then stores the returned handle and
 * the device number in the manager's fields. A kind outside these four leaves the manager
 * untouched.
 */
package com.calvitec.twonav;

import android.util.Log;

import com.calvitec.twonav.app.TwoNavActivity;

class AntDeviceConnector implements Runnable
{
                /**
                 * Raw numeric type; run translates it with owner.getSensorType before any branch
                 * is chosen.
                 */
                final int deviceType;
                final int deviceNumber;
	            /**
	             * Passed only to the cadence and speed calls; the heart-rate and power branches
	             * ignore it.
	             */
	            final boolean legacyMode;

                /**
                 * Shared manager whose handle and device-id fields run overwrites each time a
                 * connector for the same kind runs.
                 */
                final AntPlusManager owner;

    AntDeviceConnector(AntPlusManager owner, int deviceType, int deviceNumber, boolean legacyMode)
    {
        this.owner = owner;
        this.deviceType = deviceType;
        this.deviceNumber = deviceNumber;
        this.legacyMode = legacyMode;
    }

    public void run()
    {

        com.dsi.ant.plugins.antplus.pcc.f1.c_2 mSensorType = owner.getSensorType(deviceType);
        int mDeviceNumber = deviceNumber;
        boolean mLegacyMode = legacyMode;
        if (TwoNavActivity.appConfig.debug) {
            Log.i("ANT+", "TwoNavANT ANT_ConnectDevice " + mSensorType + "/" + mDeviceNumber);
        }
        // Request access to the sensor and remember which device number it uses
        if (mSensorType == com.dsi.ant.plugins.antplus.pcc.f1.c_2.HEARTRATE) {
            owner.heartRateHandle = com.dsi.ant.plugins.antplus.pcc.q0.y(owner.activity, mDeviceNumber, 0,
                    owner.heartRateReceiver, owner.heartRateEventListener);
            owner.heartRateDeviceId = mDeviceNumber;
        } else if (mSensorType == com.dsi.ant.plugins.antplus.pcc.f1.c_2.BIKE_CADENCE) {
            owner.cadenceHandle = com.dsi.ant.plugins.antplus.pcc.b_2.B(owner.activity, mDeviceNumber, 0, mLegacyMode,
                    owner.cadenceReceiver, owner.cadenceEventListener);
            owner.cadenceDeviceId = mDeviceNumber;
        } else if (mSensorType == com.dsi.ant.plugins.antplus.pcc.f1.c_2.BIKE_SPD) {
            owner.speedHandle = com.dsi.ant.plugins.antplus.pcc.y.B(owner.activity, mDeviceNumber, 0, mLegacyMode,
                    owner.speedReceiver, owner.speedEventListener);
            owner.speedDeviceId = mDeviceNumber;
        } else if (mSensorType == com.dsi.ant.plugins.antplus.pcc.f1.c_2.BIKE_POWER) {
            owner.powerHandle = com.dsi.ant.plugins.antplus.pcc.w.C(owner.activity, mDeviceNumber, 0,
                    owner.powerReceiver, owner.powerEventListener);
            owner.powerDeviceId = mDeviceNumber;
        }
    }
}
