/*
 * Forwards all five progress arguments unchanged to TwoNavActivity.UpdateMonitor and returns its
 * answer as is; in the tests, the last report of a finished download has done equal to total.
 */
package com.calvitec.twonav.app;

/**
 * Hands the progress of a transfer to the engine, whose answer false stops the transfer.
 */
public class TransferMonitor {

    final TwoNavActivity activity;

    TransferMonitor(TwoNavActivity activity) {
        super();

        this.activity = activity;
    }

    public boolean onProgress(int done, int total, String message, String fileName, int monitorId) {
        return this.activity.UpdateMonitor(done, total, message, fileName, monitorId);
    }
}
