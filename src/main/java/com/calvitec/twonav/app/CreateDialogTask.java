/*
 * Runnable that builds the activity's billing helper on its first run, passing the activity, its
 * public key and the message given at construction.
 */
package com.calvitec.twonav.app;

import com.calvitec.twonav.ProductBilling;

class CreateDialogTask implements Runnable {

    final TwoNavJNI jni;
    final String message;

    CreateDialogTask(TwoNavJNI jni, String message) {
        super();

        this.jni = jni;
        this.message = message;
    }

    @Override
    public void run() {
        TwoNavActivity activity = this.jni.activity;
        // If a helper already exists it is kept, so the message of any later task is ignored.
        if (activity.statusHelper == null) {
            activity.statusHelper = new ProductBilling(activity,
                            activity.getPublicKey(), this.message);
        }
    }

}
