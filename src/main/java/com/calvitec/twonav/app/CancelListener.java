package com.calvitec.twonav.app;

import android.content.DialogInterface;

class CancelListener implements DialogInterface.OnCancelListener {

    final TwoNavJNI jni;

    CancelListener(TwoNavJNI jni) {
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
