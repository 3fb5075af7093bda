/*
 * When the error dialog is cancelled, nulls the dialog, message and title stored on the shared
 * TwoNavJNI.
 */
package com.calvitec.twonav.app;

import android.content.DialogInterface;

class ErrorDialogCancelListener implements DialogInterface.OnCancelListener {

    final TwoNavJNI jni;

    ErrorDialogCancelListener(TwoNavJNI jni) {
        super();

        this.jni = jni;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        this.jni.errorDialog = null;
        this.jni.errorMessage = null;
        this.jni.errorTitle = null;
    }

}
