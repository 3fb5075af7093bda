/*
 * Runnable that posts engine message 275 with zero parameters; EngineTimerTask queues it on the UI
 * thread.
 */
package com.calvitec.twonav.app;

class PostMessageTask implements Runnable {

    final TwoNavActivity activity;

    PostMessageTask(TwoNavActivity activity) {
        super();

        this.activity = activity;
    }

    @Override
    public void run() {
        activity.PDAUIEnginePostMessage(275, 0, 0);
    }

}
