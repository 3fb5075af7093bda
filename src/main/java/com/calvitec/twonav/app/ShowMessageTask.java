/*
 * Passes its message to the billing helper's purchase method; as with consume, statusHelper must
 * already be built before this runs.
 */
package com.calvitec.twonav.app;

class ShowMessageTask implements Runnable {

    final TwoNavJNI jni;
    final String message;

    ShowMessageTask(TwoNavJNI jni, String message) {
        super();

        this.jni = jni;
        this.message = message;
    }

    @Override
    public void run() {
        this.jni.activity.statusHelper.purchase(this.message);
    }

}
