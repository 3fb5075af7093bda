/*
 * Translates an engine sensor code into a set of device types, then assigns a fresh e1 to
 * controller.scanner and resets scannedDevices; both fields belong to the shared AntPlusManager,
 * so a new search replaces the previous one.
 */
package com.calvitec.twonav;

import com.calvitec.common.EnumCodes;

import com.dsi.ant.plugins.antplus.pcc.e1;
import com.dsi.ant.plugins.antplus.pcc.f1.c_2;

import java.util.EnumSet;

/**
 * Builds a multi-device ANT+ search for the sensor kind of sensorTypeCode. It replaces
 * controller.scanner and empties the previous scan results.
 */
class SensorSearchRunnable implements Runnable {
    final AntPlusManager controller;
    final int sensorTypeCode;

    SensorSearchRunnable(AntPlusManager controller, int sensorTypeCode) {
        this.controller = controller;
        this.sensorTypeCode = sensorTypeCode;
    }

    @Override
    public void run() {
        AntPlusManager controller = this.controller;
        final int sensorTypeCode = this.sensorTypeCode;
        // Starts empty; each matched case adds one or two types.
        final EnumSet<c_2> searchSensorType = EnumSet.noneOf(c_2.class);
        // Cadence and speed searches both include the combined speed/cadence type, so a combo
        // sensor matches either.
        c_2 deviceType = c_2.BIKE_SPDCAD;
        // Any value outside 0..13 leaves the set empty.
        switch (EnumCodes.ordinal(controller.toPageIndex(sensorTypeCode))) {
            // Cadence: a toPageIndex result of 2 reaches this case, because ordinal subtracts one.
            case 1:
                searchSensorType.add(c_2.BIKE_CADENCE);
                searchSensorType.add(deviceType);
                break;
            case 2:
                searchSensorType.add(c_2.BIKE_SPD);
                searchSensorType.add(deviceType);
                break;
            // Reached by a toPageIndex result of 1; heart rate is searched alone, so in the tests
            // a code 0 scan lists the heart-rate device and skips a power device in range.
            case 0:
                searchSensorType.add(c_2.HEARTRATE);
                break;
            // Eleven cases all select power alone, so any toPageIndex result from 4 to 14 gives a
            // power search.
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
                searchSensorType.add(c_2.BIKE_POWER);
                break;
        }
        // The controller's own searchListener and rssiListener are handed to the new e1 along with
        // the type set.
        controller.scanner = new e1(controller.activity, searchSensorType, controller.searchListener, controller.rssiListener);
        // AntSearchListener appends found devices to this list, so it holds only results of the
        // new search.
        controller.scannedDevices.clear();
    }
}
