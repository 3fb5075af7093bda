/*
 * Hides the soft keyboard from whichever view the configuration renders into. It then clears the
 * back-key flag and tells the engine with message 1026 and 0 as the first parameter.
 */
package com.calvitec.twonav.app;

import android.content.Context;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;

/**
 * Task that hides the keyboard.
 */
class HideKeyboardTask implements Runnable {

    final TwoNavJNI jni;

    HideKeyboardTask(TwoNavJNI jni) {
        super();

        this.jni = jni;
    }

    @Override
    public void run() {
        InputMethodManager inputMgr = ((InputMethodManager) this.jni.activity.getSystemService(Context.INPUT_METHOD_SERVICE));
        // With no input manager nothing happens, so ignoreBackKey stays set and the engine gets no
        // message.
        if (inputMgr != null) {
            inputMgr.hideSoftInputFromWindow(
                    (TwoNavActivity.appConfig.useGlView ? TwoNavActivity.glView : TwoNavActivity.rasterView).getWindowToken(),
                    0
            );
            // Clearing the flag lets ShowKeyboardTask open the keyboard again, and makes
            // KeyboardResizer stop treating the keyboard as open.
            this.jni.activity.ignoreBackKey = false;
            this.jni.activity.PDAUIEnginePostMessage(1026, 0, 0);
            if (TwoNavActivity.appConfig.debug) {
                Log.v("twonav", "*****_________________JNI_HideVirtualKeyboardCallBack() HIDE OK");
            }
        }
    }

}
