/*
 * Holds the latest reading of one sensor for SensorRegistry. The constructor registers the reader
 * with the registry's SensorManager. Each event then stores values[0] in value, converted for some
 * sensor types, and unregister detaches the reader again.
 */
package com.calvitec.twonav;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.util.Log;

import com.calvitec.twonav.app.TwoNavActivity;

class SensorReader implements SensorEventListener
{
	final SensorRegistry owner;
	int                  samplingPeriod;
	Sensor               sensor;
	/**
	 * Stays 0 until the first event arrives, and is then read by SensorRegistry.getValue.
	 */
	float                value;

	@Override
	public void onAccuracyChanged(Sensor sens, int accuracy)
	{
	}

	SensorReader(SensorRegistry registry, Sensor sensor1, int samplePeriod)
	{
		owner = registry;
		samplingPeriod = samplePeriod;
		sensor = sensor1;
		owner.sensorManager.registerListener(this, sensor, samplePeriod);
	}

	@Override
	public void onSensorChanged(SensorEvent event)
	{
		float eventValue = event.values[0];
		switch(sensor.getType())
		{
			case Sensor.TYPE_AMBIENT_TEMPERATURE:
				if(TwoNavActivity.appConfig.logEnabled)
					Log.i("twonav", "AMBIENT VALUE = " +eventValue +" C");
				// Converts Celsius to kelvin, e.g. 20 C becomes 293.15.
				eventValue += 273.15f;
				break;
			case Sensor.TYPE_PRESSURE:
				// The platform reports pressure in hPa, so multiplying by 100 gives pascals, e.g.
				// 1013.25 becomes 101325.
				eventValue *= 100.0f;
				break;
			case Sensor.TYPE_PROXIMITY:
				if(TwoNavActivity.appConfig.logEnabled)
					Log.i("twonav", "PROXIMITY VALUE = " +eventValue +" cm");
				// Converts centimetres to metres, e.g. 5 cm becomes 0.05.
				eventValue /= 100.0f;
				break;
			// Humidity stays in percent, and any other type, such as light, is stored unchanged.
			case Sensor.TYPE_RELATIVE_HUMIDITY:
				if(TwoNavActivity.appConfig.logEnabled)
					Log.i("twonav", "HUMIDITY VALUE = " +eventValue +"%");
				break;
			default:
				break;
		}

		value = eventValue;
	}

	public boolean unregister()
	{
		// Returns false without doing anything when no sensor was given.
		if(sensor != null)
		{
			owner.sensorManager.unregisterListener(this, sensor);
			return true;
		}
		else
		{
			return false;
		}
	}
}
