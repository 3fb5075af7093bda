/*
 * Runs on the UI thread and puts the owner's textBuffer onto the system clipboard as plain text,
 * storing the manager and clip on the owner. The semaphore is released after success or any caught
 * Exception, so the waiting JNI_GetTextBuf resumes in both cases.
 */
package com.calvitec.common;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.util.Log;

class ClipboardCopyTask implements Runnable {
    final AndroidUtilitiesBase owner;

    ClipboardCopyTask(AndroidUtilitiesBase owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        Log.d("twonav", "DEG copy to clipboard ENTER");
        try {
            Log.d("twonav", "DEG copy to clipboard 1");
            this.owner.clipboardManager = (ClipboardManager) this.owner.activity.getSystemService("clipboard");
            this.owner.clipData = ClipData.newPlainText("text", this.owner.textBuffer);
            this.owner.clipboardManager.setPrimaryClip(this.owner.clipData);
        } catch (Exception e) {
            Log.d("twonav", "DEG copy to clipboard ERROR:" + e);
        }
        Log.d("twonav", "DEG copy to clipboard 2");
        this.owner.copySemaphore.release();
    }
}
