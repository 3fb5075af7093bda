/*
 * Feeds the device's orientation sensor readings to the activity as a magnetic bearing. The
 * constructor registers the listener at UI rate, so creating an instance is enough to start
 * updates; finalize unregisters it.
 */
package com.calvitec.twonav;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;

import com.calvitec.twonav.app.TwoNavActivity;

public class MagneticBearingListener implements SensorEventListener {
	
	private TwoNavActivity activity;
	private final SensorManager sensorManager;
	private DebugSettings debugSettings;
	
	public MagneticBearingListener(TwoNavActivity activity, DebugSettings debugSettings){
		this.activity = activity;
		this.debugSettings = debugSettings;
		this.sensorManager = (SensorManager) activity.getBaseContext().getSystemService(
                Context.SENSOR_SERVICE);
        this.sensorManager.registerListener(this,
                sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION),
                SensorManager.SENSOR_DELAY_UI);
	}
	
	@Override
	public void finalize() {
		this.sensorManager.unregisterListener(this);
	}
	
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		
		// Events from any other sensor type are dropped, and are logged only when debug is on.
		if(event.sensor.getType() != Sensor.TYPE_ORIENTATION){
			if (debugSettings.debug){
	           Log.v("twonav", "Sensor Type " + event.sensor.getType());
			}
			return;
		}

		// For an orientation event, values[0] is the azimuth in degrees, passed on unchanged.
		activity.UpdateMagneticBearing(event.values[0]);
	}

}
