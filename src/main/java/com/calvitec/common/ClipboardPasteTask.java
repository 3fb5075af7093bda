/*
 * Runs on the UI thread for JNI_SetTextBuf. It reads the first item of the primary clip and, when
 * that item has text, writes it into the owner's textBuffer. Then it releases the semaphore the
 * caller is blocked on. If nothing is read, textBuffer keeps the "" set by JNI_SetTextBuf.
 */
package com.calvitec.common;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.util.Log;

class ClipboardPasteTask implements Runnable {
    final AndroidUtilitiesBase owner;

    ClipboardPasteTask(AndroidUtilitiesBase owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        Log.d("twonav", "DEG paste to clipboard ENTER");
        try {
            Log.d("twonav", "DEG paste to clipboard 1");
            this.owner.clipboardManager = (ClipboardManager) this.owner.activity.getSystemService("clipboard");
        } catch (Exception e) {
            Log.e("twonav+PocketBee", "DEG Clipboard Exception!!!!!!!!!!" + e);
        }
        // A manager stored by an earlier call is still used here even if this lookup threw.
        if (this.owner.clipboardManager != null) {
            Log.d("twonav", "DEG paste to clipboard 2");
            ClipData primaryClip = this.owner.clipboardManager.getPrimaryClip();
            // The primary clip is fetched before hasPrimaryClip is checked. Item 0 is read only
            // when a clip is reported.
            if (this.owner.clipboardManager.hasPrimaryClip()) {
                ClipData.Item itemAt = primaryClip.getItemAt(0);
                Log.d("twonav", "DEG paste to clipboard 3");
                // Non-text clips (e.g. URIs) have no text
                CharSequence text = itemAt.getText();
                if (text != null) {
                    this.owner.textBuffer = text.toString();
                }
            }
        }
        // Reached on every path unless an exception escapes after the lookup. An escaping
        // exception would leave JNI_SetTextBuf waiting.
        this.owner.pasteSemaphore.release();
    }
}
