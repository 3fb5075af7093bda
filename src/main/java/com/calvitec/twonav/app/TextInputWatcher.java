/*
 * Called on each edit of the hidden text box. The changed range is scanned for a newline. If one
 * is found, it is removed and engine key messages 256 and 257 are posted with the mapped Enter
 * code. Otherwise the whole text goes to the engine as a string message.
 */
package com.calvitec.twonav.app;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;

/**
 * Forwards the text typed in the hidden text box to the engine; a typed newline is sent as Enter.
 */
class TextInputWatcher implements TextWatcher {

    final TwoNavActivity activity;

    @Override
    public void onTextChanged(CharSequence newText, int start, int before, int count) {
        int newLine = -1;

        // Only the changed range is scanned. Example: typing a newline at position 4 gives start 4
        // and count 1, so only index 4 is checked.
        for (int idx = start; idx < (start + count); idx++) {
            if (newText.charAt(idx) == '\n') {
                newLine = idx;
                break;
            }
        }

        // The re-entrant call from setText covers the whole new text, so a second pasted newline
        // produces another Enter, and a call without one sends the cleaned text.
        if (newLine >= 0) {
            // drop the newline; setting the text calls onTextChanged again
            this.activity.hiddenEditText.setText(TextUtils.concat(newText.subSequence(0, newLine), newText.subSequence(newLine + 1, newText.length())));
            // keep the cursor where the newline was typed
            this.activity.hiddenEditText.setSelection(newLine);

            // imitate enter
            int key = this.activity.mapKeyCode(KeyEvent.KEYCODE_ENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
            Log.e("twonav", "PGJ Sending POSTMESSAGE");
            // Key down is posted before key up, both with the same mapped code and a zero second
            // parameter.
            this.activity.PDAUIEnginePostMessage(256, key, 0);
            this.activity.PDAUIEnginePostMessage(257, key, 0);
        } else {
            // Sends the full current text, not only the changed part.
            this.activity.PDAUIEnginePostMessageString(1029, "compeEngine_modifyTextBoxValue", newText.toString());
        }
    }

    TextInputWatcher(TwoNavActivity activity) {
        super();

        this.activity = activity;
    }

    // --------------
    // IGNORED WATCHER CALLBACKS
    // --------------

    @Override
    public void beforeTextChanged(CharSequence text, int start, int count, int after) {
        // ignored
    }

    @Override
    public void afterTextChanged(Editable text) {
        // ignored
    }

}
