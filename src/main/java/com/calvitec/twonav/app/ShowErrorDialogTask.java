/*
 * Wraps jni.showErrorDialog in a Runnable so it can be handed to anything that runs one.
 */
package com.calvitec.twonav.app;

class ShowErrorDialogTask implements Runnable {

    final TwoNavJNI jni;

    ShowErrorDialogTask(TwoNavJNI jni) {
        super();

        this.jni = jni;
    }

    @Override
    public void run() {
        this.jni.showErrorDialog();
    }

}
