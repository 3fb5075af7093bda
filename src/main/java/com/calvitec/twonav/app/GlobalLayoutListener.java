/*
 * Forwards every global layout pass of the observed view tree to KeyboardResizer.adjustLayout,
 * together with the resizer this listener was built for.
 */
package com.calvitec.twonav.app;

import android.view.ViewTreeObserver;

class GlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    final KeyboardResizer keyboardResizer;

    GlobalLayoutListener(KeyboardResizer keyboardResizer) {
        this.keyboardResizer = keyboardResizer;
    }

    @Override
    public void onGlobalLayout() {
        KeyboardResizer.adjustLayout(this.keyboardResizer);
    }
}
