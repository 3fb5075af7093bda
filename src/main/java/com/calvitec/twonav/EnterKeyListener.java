/*
 * Consumes Enter key-down events by returning true for them only, so every other key, and Enter's
 * key-up, goes on to default handling.
 */
package com.calvitec.twonav;

import android.view.KeyEvent;
import android.view.View;

class EnterKeyListener implements View.OnKeyListener {
    final TwoNavGlView owner;

    EnterKeyListener(TwoNavGlView owner) {
        this.owner = owner;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        return event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER;
    }
}
