/*
 * Provides empty handlers for all seven activity lifecycle events; registering it changes no
 * behaviour.
 */
package com.calvitec.twonav.app;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Registered for the activity's whole life. Holds no state and acts on no event; the arguments are
 * ignored.
 */
class LifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

    /**
     * Both arguments are TwoNavActivity, yet neither is kept, so this object holds no reference to
     * the activity.
     */
    LifecycleCallbacks(TwoNavActivity activity, TwoNavActivity delegate) {
        super();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
