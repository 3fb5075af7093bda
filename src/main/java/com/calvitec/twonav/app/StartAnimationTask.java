package com.calvitec.twonav.app;

/**
 * Task that starts the sand clock animation. <br>
 */
class StartAnimationTask implements Runnable {

    final TwoNavActivity activity;

    StartAnimationTask(TwoNavActivity activity) {
        super();

        this.activity = activity;
    }

    @Override
    public void run() {
        this.activity.sandClockAnimation.start();
    }
}
