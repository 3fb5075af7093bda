package com.calvitec.twonav.ble;

/**
 * Posted by startScan to end the scan after 3 seconds. It must pass the same scanCallback instance
 * that started the scan.
 */
class StopScanTask implements Runnable
{
    //region Members
    final BleDeviceClient activity;
    //endregion

    //region Constructor
    StopScanTask(BleDeviceClient args)
    {
        activity = args;
    }
    //endregion

    //region Run
    @Override
    public void run()
    {
        activity.getAdapter().stopLeScan(activity.scanCallback);
    }
    //endregion
}
