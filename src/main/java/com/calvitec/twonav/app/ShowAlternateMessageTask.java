/*
 * Passes its message to the billing helper's consume method; statusHelper must already exist, as
 * CreateDialogTask creates it.
 */
package com.calvitec.twonav.app;

class ShowAlternateMessageTask implements Runnable {

    final TwoNavJNI jni;
    final String message;

    ShowAlternateMessageTask(TwoNavJNI jni, String message) {
        super();

        this.jni = jni;
        this.message = message;
    }

    @Override
    public void run() {
        this.jni.activity.statusHelper.consume(this.message);
    }

}
