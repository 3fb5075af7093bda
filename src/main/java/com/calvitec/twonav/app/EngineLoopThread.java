/*
 * Thread whose body calls the activity's runApp, so that loop runs on this new thread once
 * started.
 */
package com.calvitec.twonav.app;

class EngineLoopThread extends Thread {

    final TwoNavActivity activity;

    EngineLoopThread(TwoNavActivity activity) {
        super();

        this.activity = activity;
    }

    @Override
    public void run() {
        this.activity.runApp();
    }

}
