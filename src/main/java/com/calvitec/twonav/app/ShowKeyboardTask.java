/*
 * Opens the soft keyboard over the rendering view unless the activity already marks it open. It
 * then sets ignoreBackKey and posts engine message 1026 with 1 as the first parameter, the
 * counterpart of HideKeyboardTask's 0.
 */
package com.calvitec.twonav.app;

import android.content.Context;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;

/**
 * Task that shows the soft keyboard.
 */
class ShowKeyboardTask implements Runnable {

    final TwoNavJNI jni;

    ShowKeyboardTask(TwoNavJNI jni) {
        super();

        this.jni = jni;
    }

    @Override
    public void run() {
        InputMethodManager inputMgr = ((InputMethodManager) this.jni.activity.getSystemService(Context.INPUT_METHOD_SERVICE));
        if (inputMgr != null && !this.jni.activity.ignoreBackKey) {
            // Hiding first means the toggle that follows starts from a closed keyboard, so it
            // opens the keyboard rather than closing it.
            inputMgr.hideSoftInputFromWindow(
                    (TwoNavActivity.appConfig.useGlView ? TwoNavActivity.glView : TwoNavActivity.rasterView).getWindowToken(),
                    0
            );

            inputMgr.toggleSoftInput(0, 0);
            // Setting the flag stops a second run from toggling again, and makes KeyboardResizer
            // treat the keyboard as open.
            this.jni.activity.ignoreBackKey = true;
            this.jni.activity.PDAUIEnginePostMessage(1026, 1, 0);
            if (TwoNavActivity.appConfig.debug) {
                Log.v("twonav", "*****_________________JNI_ShowVirtualKeyboardCallBack() SHOW OK");
            }
        }
    }

}
