/*
 * Installs the GL view as the activity's content and draws one frame. This happens only when
 * createSurfaceIfChanged reports true; otherwise the task does nothing.
 */
package com.calvitec.twonav.app;

class ShowContentTask implements Runnable {

    final TwoNavJNI jni;

    ShowContentTask(TwoNavJNI jni) {
        super();

        this.jni = jni;
    }

    @Override
    public void run() {
        if (TwoNavActivity.glView.createSurfaceIfChanged()) {
            this.jni.activity.setContentView(TwoNavActivity.glView);
            TwoNavActivity.glView.drawFrame();
        }
    }

}
