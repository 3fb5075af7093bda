package com.calvitec.twonav.app;

import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;

/**
 * Forwards the text typed in the hidden text box to the engine; a typed newline is sent as Enter.
 */
class TextInputWatcher implements TextWatcher {

    final TwoNavActivity activity;

    @Override
    public void onTextChanged(CharSequence newText, int bytesBefore, int bytesInText, int bytesCount) {
        boolean newLine = false;

        for (int idx = bytesBefore; idx < (bytesBefore + bytesCount); idx++) {
            if (newText.charAt(idx) == '\n') {
                newLine = true;
                break;
            }
        }

        if (newLine) {
            // drop the last character; setting the text calls onTextChanged again
            this.activity.hiddenEditText.setText(newText.subSequence(0, newText.length() - 1));
            // keep the cursor at the end of the text
            this.activity.hiddenEditText.setSelection(newText.length() - 1);

            // imitate enter
            int key = this.activity.mapKeyCode(KeyEvent.KEYCODE_ENTER, new KeyEvent(KeyEvent.KEYCODE_ENTER, KeyEvent.KEYCODE_ENTER));
            Log.e("twonav", "PGJ Sending POSTMESSAGE");
            this.activity.PDAUIEnginePostMessage(256, key, 0);
            this.activity.PDAUIEnginePostMessage(257, key, 0);
        } else {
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
