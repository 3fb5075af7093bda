/*
 * Finds the device's proximity, pressure, relative humidity, ambient temperature and light
 * sensors, starts one SensorReader for each sensor found, and answers queries for their latest
 * values by sensor type. The readers keep listening from construction until this object is
 * finalized. hasSensor and getValue recognise the same five types; any other type reads as absent
 * and returns -1.
 */
package com.calvitec.twonav;

import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.util.Log;

import com.calvitec.twonav.app.TwoNavActivity;

import java.util.List;

public class SensorRegistry
{
	TwoNavActivity activity       = null;
	SensorManager  sensorManager;
	/**
	 * Holds every sensor the manager lists, of all types.
	 */
	List           sensors;
	private SensorReader pressureSensor = null;
	private SensorReader humiditySensor = null;
	private SensorReader ambientSensor  = null;
	private SensorReader proximitySensor = null;
	private SensorReader lightSensor     = null;

	public SensorRegistry(TwoNavActivity twoNavActivity)
	{
		activity = twoNavActivity;
		sensorManager = (SensorManager)activity.getSystemService(android.content.Context.SENSOR_SERVICE);
		if(sensorManager != null)
			sensors = sensorManager.getSensorList(Sensor.TYPE_ALL);

		// From API level 9 the requested period is 1000000 microseconds, one second between
		// samples; below that, 3 is passed.
		int samplingMicroseconds = activity.apiLevel>=9 ? 1000000 : 3;
		// If the device lists more than one sensor of a type, each one gets a reader, but only the
		// last one listed stays in the field and is queried.
		for(Object sensor : sensors)
		{
			switch(((Sensor)sensor).getType())
			{
				case Sensor.TYPE_PROXIMITY:
					if(TwoNavActivity.appConfig.logEnabled)
						Log.i("twonav", "Has proximity sensor");
					proximitySensor = new SensorReader(this, (Sensor)sensor, samplingMicroseconds);
					break;
				case Sensor.TYPE_PRESSURE:
					if(TwoNavActivity.appConfig.logEnabled)
						Log.i("twonav", "Has pressure sensor");
					pressureSensor = new SensorReader(this, (Sensor)sensor, samplingMicroseconds);
					break;
				case Sensor.TYPE_RELATIVE_HUMIDITY:
					if(TwoNavActivity.appConfig.logEnabled)
						Log.i("twonav", "Has Relative Humidity sensor");
					humiditySensor = new SensorReader(this, (Sensor)sensor, samplingMicroseconds);
					break;
				case Sensor.TYPE_AMBIENT_TEMPERATURE:
					if(TwoNavActivity.appConfig.logEnabled)
						Log.i("twonav", "Has ambient sensor");
					ambientSensor = new SensorReader(this, (Sensor)sensor, samplingMicroseconds);
					break;
				case Sensor.TYPE_LIGHT:
					if(TwoNavActivity.appConfig.logEnabled)
						Log.i("twonav", "Has light sensor");
					lightSensor = new SensorReader(this, (Sensor)sensor, samplingMicroseconds);
					break;
			}
		}
	}

	public float getValue(int sensorType)
	{
		// Returns -1 when the type is not one of the five or no such sensor was found. A sensor
		// that was found reads 0 until its first event.
		if(!hasSensor(sensorType))
			return -1.0f;

		switch(sensorType)
		{
			case Sensor.TYPE_PROXIMITY:
				// The values have already been converted by SensorReader, e.g. pressure in pascals
				// and temperature in kelvin.
				return proximitySensor.value;
			case Sensor.TYPE_PRESSURE:
				return pressureSensor.value;
			case Sensor.TYPE_RELATIVE_HUMIDITY:
				return humiditySensor.value;
			case Sensor.TYPE_AMBIENT_TEMPERATURE:
				return ambientSensor.value;
			case Sensor.TYPE_LIGHT:
				return lightSensor.value;
			default:
				return -1.0f;
		}
	}

	public boolean hasSensor(int sensorType)
	{
		switch(sensorType)
		{
			case Sensor.TYPE_PROXIMITY:
				return proximitySensor != null;
			case Sensor.TYPE_PRESSURE:
				return pressureSensor != null;
			case Sensor.TYPE_RELATIVE_HUMIDITY:
				return humiditySensor != null;
			case Sensor.TYPE_AMBIENT_TEMPERATURE:
				return ambientSensor != null;
			case Sensor.TYPE_LIGHT:
				return lightSensor != null;
			default:
				return false;
		}
	}

	@Override
	public void finalize()
	{
		// Readers are unregistered only here, when the garbage collector finalizes the registry;
		// sensors that were never found are skipped.
		if(humiditySensor != null)
			humiditySensor.unregister();
		if(pressureSensor != null)
			pressureSensor.unregister();
		if(lightSensor != null)
			lightSensor.unregister();
		if(ambientSensor != null)
			ambientSensor.unregister();
		if(proximitySensor != null)
			proximitySensor.unregister();
	}
}
