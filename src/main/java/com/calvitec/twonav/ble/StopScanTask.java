package com.calvitec.twonav.ble;

/**
 * Posted by startScan to end the scan after 3 seconds. It must pass the same scanCallback instance
 * that started the scan.
 */
class StopScanTask implements Runnable
{
    //region Members
    final BleDeviceClient client;
    //endregion

    //region Constructor
    StopScanTask(BleDeviceClient client)
    {
        this.client = client;
    }
    //endregion

    //region Run
    @Override
    public void run()
    {
        client.getAdapter().stopLeScan(client.scanCallback);
    }
    //endregion
}
