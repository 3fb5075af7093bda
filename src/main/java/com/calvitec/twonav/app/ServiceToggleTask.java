/*
 * Runnable that, depending on the flag fixed at construction, either starts the location service
 * through the activity's own method or stops it with an explicit intent for LocationService.
 */
package com.calvitec.twonav.app;

import android.content.Intent;

import com.calvitec.twonav.LocationService;

/**
 * Starts or stops the location service.
 */
class ServiceToggleTask implements Runnable {

    final TwoNavJNI jni;
    final boolean start;

    ServiceToggleTask(TwoNavJNI jni, boolean start) {
        super();

        this.jni = jni;
        this.start = start;
    }

    @Override
    public void run() {
        if (this.start) {
            this.jni.activity.startLocationService();
        } else {
            this.jni.activity.stopService(new Intent(this.jni.activity, LocationService.class));
        }
    }

}
