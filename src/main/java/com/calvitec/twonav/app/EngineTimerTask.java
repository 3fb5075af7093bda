/*
 * Timer task that delivers engine message 275 with zero parameters on each tick, either straight
 * from the timer thread or through PostMessageTask on the UI thread.
 */
package com.calvitec.twonav.app;

import java.util.TimerTask;

/* posts the engine timer message, through the UI thread unless startMode is 1 */
class EngineTimerTask extends TimerTask {

    final TwoNavActivity activity;

    EngineTimerTask(TwoNavActivity activity) {
        super();

        this.activity = activity;
    }

    @Override
    public void run() {
        // startMode is read on every tick, so a change takes effect on the next run.
        if (this.activity.startMode == 1) {
            this.activity.PDAUIEnginePostMessage(275, 0, 0);
        } else {
            this.activity.runOnUiThread(new PostMessageTask(this.activity));
        }
    }
}
