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
        TwoNavJNI.access$000(this.jni, null);
        this.jni.errorMessage = null;
        TwoNavJNI.access$100(this.jni, null);
    }

}
