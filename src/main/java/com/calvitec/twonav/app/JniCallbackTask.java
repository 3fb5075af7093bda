package com.calvitec.twonav.app;

class JniCallbackTask implements Runnable {

    final TwoNavJNI jni;

    JniCallbackTask(TwoNavJNI jni) {
        super();

        this.jni = jni;
    }

    @Override
    public void run() {
        this.jni.showErrorDialog();
    }

}
