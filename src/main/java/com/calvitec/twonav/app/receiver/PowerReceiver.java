/*
 * Turns four app-defined power and battery broadcasts into calls on the running
 * TwoNavBaseActivity. The action string picks one dispatch method, which is invoked on the
 * instance returned by the static getInstance. Other actions are ignored, and the Context argument
 * is never used.
 */
package com.calvitec.twonav.app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.calvitec.twonav.app.TwoNavBaseActivity;

public class PowerReceiver extends BroadcastReceiver {

	public PowerReceiver() {
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// The action strings are compared in full with equals, so a sender must use exactly these
		// values, and case matters.
		final String POWER_CONNECTED = "com.calvitec.twonav.app.TwoNav.powerconnected";
		final String POWER_DISCONNECTED = "com.calvitec.twonav.app.TwoNav.powerdisconnected";
		final String BATTERY_LOW = "com.calvitec.twonav.app.TwoNav.batterylow";
		final String BATTERY_OK = "com.calvitec.twonav.app.TwoNav.batteryok";
		// Each action maps to the dispatch of the same name.
		if (POWER_CONNECTED.equals(intent.getAction())) { // POWER CONNECTED
															// received
			Log.i(PowerReceiver.class.getName(), "Power connected");
			// Any exception from looking up or notifying the activity is logged and swallowed,
			// including the NullPointerException raised when getInstance returns null. A failed
			// notification therefore drops the event without throwing out of onReceive.
			try {
				TwoNavBaseActivity activity = TwoNavBaseActivity.getInstance();
				activity.dispatchPowerConnected();
			} catch (Exception e) {
				Log.e(PowerReceiver.class.getName(), "Could not notify power connected to activity", e);
			}
		} else if (POWER_DISCONNECTED.equals(intent.getAction())) { // POWER
																	// DISCONNECTED
																	// received
			Log.i(PowerReceiver.class.getName(), "Power disconnected");
			try {
				TwoNavBaseActivity activity = TwoNavBaseActivity.getInstance();
				activity.dispatchPowerDisconnected();
			} catch (Exception e) {
				Log.e(PowerReceiver.class.getName(), "Could not notify power disconnected to activity", e);
			}
		} else if (BATTERY_LOW.equals(intent.getAction())) { // BATTERY LOW
																// received
			Log.i(PowerReceiver.class.getName(), "Battery low");
			try {
				TwoNavBaseActivity activity = TwoNavBaseActivity.getInstance();
				activity.dispatchBatteryLow();
			} catch (Exception e) {
				Log.e(PowerReceiver.class.getName(), "Could not notify battery low to activity", e);
			}
		} else if (BATTERY_OK.equals(intent.getAction())) { // BATTERY OK
															// received
			Log.i(PowerReceiver.class.getName(), "Battery ok");
			try {
				TwoNavBaseActivity activity = TwoNavBaseActivity.getInstance();
				activity.dispatchBatteryOk();
			} catch (Exception e) {
				Log.e(PowerReceiver.class.getName(), "Could not notify battery OK to activity", e);
			}
		}
	}

}
