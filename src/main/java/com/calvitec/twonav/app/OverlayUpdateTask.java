/*
 * Applies the activity's sand clock flags to its view, and changes nothing unless sandClockShown
 * is set.
 */
package com.calvitec.twonav.app;

import android.view.View;

/**
 * Shows or hides the sand clock overlay.
 */
class OverlayUpdateTask implements Runnable {

    final TwoNavActivity activity;

    OverlayUpdateTask(TwoNavActivity activity) {
        super();

        this.activity = activity;
    }

    @Override
    public void run() {
        if (this.activity.sandClockShown) {
            // The grey filter marks the blocking state; passing null removes a filter left from an
            // earlier blocking run.
            this.activity.sandClockView
                    .setColorFilter(this.activity.sandClockBlocking ? this.activity.greyFilter : null);
            if (this.activity.sandClockVisible) {
                this.activity.sandClockView.setVisibility(View.VISIBLE);
                // bringToFront keeps the clock above the rendering view while it is visible.
                this.activity.sandClockView.bringToFront();
                this.activity.sandClockAnimation.start();
            } else {
                // Hiding also stops the animation, and the next visible run restarts it.
                this.activity.sandClockView.setVisibility(View.INVISIBLE);
                this.activity.sandClockAnimation.stop();
            }
        }
    }

}
