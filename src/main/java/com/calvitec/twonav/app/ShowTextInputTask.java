/*
 * Acts on the activity's keyboardVisible flag. When it is set, the task rebuilds the hidden text
 * box for the stored input type and fills it with the stored text. It then places the box at the
 * stored coordinates, focuses it and forces the soft keyboard. When the flag is clear, it only
 * hides the box. All inputs are activity fields written before the task is posted.
 */
package com.calvitec.twonav.app;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;

/**
 * Shows the hidden text box with the soft keyboard, or hides it.
 */
class ShowTextInputTask implements Runnable {

    final TwoNavActivity activity;

    ShowTextInputTask(TwoNavActivity activity) {
        super();

        this.activity = activity;
    }

    @Override
    public void run() {
        InputMethodManager inputMgr = ((InputMethodManager) this.activity.getSystemService(Context.INPUT_METHOD_SERVICE));
        if (this.activity.keyboardVisible) {
            TwoNavActivity.setupHiddenEditText(this.activity, this.activity.editTextInputType);
            this.activity.hiddenEditText.setText(this.activity.editTextContent);

            // params is the shared fullScreenParams object, not a copy, so the gravity and margins
            // set here stay on it for every other user.
            FrameLayout.LayoutParams params = this.activity.fullScreenParams;
            params.gravity = Gravity.TOP;
            // setMargins takes left, top, right and bottom, so the stored width and height become
            // right and bottom insets rather than a size.
            params.setMargins(this.activity.editTextX, this.activity.editTextY, this.activity.editTextWidth, this.activity.editTextHeight);
            Log.e("twonav", "***** edittext " + this.activity.editTextX + " " + this.activity.editTextY + " " + this.activity.editTextWidth + " " + this.activity.editTextHeight + " ");
            this.activity.hiddenEditText.setLayoutParams(this.activity.fullScreenParams);
            this.activity.hiddenEditText.bringToFront();
            EditText editText = this.activity.hiddenEditText;
            // Puts the cursor at the end of the text; this is repeated after focus in case
            // focusing moved it.
            editText.setSelection(editText.getText().length());
            this.activity.hiddenEditText.setVisibility(View.VISIBLE);
            // Focus has to come before showSoftInput, which opens the keyboard for the view that
            // has focus.
            this.activity.hiddenEditText.requestFocus();
            this.activity.hiddenEditText.setSelection(this.activity.hiddenEditText.getText().length());
            inputMgr.showSoftInput(this.activity.hiddenEditText, InputMethodManager.SHOW_FORCED);
        } else if (this.activity.hiddenEditText != null) {
            // When the flag is clear and no box was ever created, nothing happens.
            this.activity.hiddenEditText.setVisibility(View.GONE);
        }
    }

}
