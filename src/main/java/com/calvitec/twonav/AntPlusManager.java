/*
 * Keeps the app's ANT+ sensor state. At construction it checks whether the ANT+ plugin package is
 * installed and enabled. It posts search and connect work to the activity's UI thread, and it
 * caches the latest heart rate, cadence, speed and power readings for polling through
 * getCachedValue. App-side sensor codes 0–4 are turned into the plugin's sensor-type constants by
 * getSensorType and back again by sensorTypeCode, and the ordinal switches elsewhere follow that
 * same pairing. Status changes go to the app as one slash-separated text message, run through a
 * TwoNavCommand named updateANTServiceStatus, and readings and device ids use -1 to mean none.
 */
package com.calvitec.twonav;

import android.content.pm.PackageInfo;
import android.util.Log;

import com.calvitec.common.EnumCodes;
import com.calvitec.twonav.app.TwoNavActivity;
import com.dsi.ant.plugins.antplus.pccbase.MultiDeviceSearch$MultiDeviceSearchResult;

import java.util.ArrayList;
import java.util.List;

public class AntPlusManager {
    /**
     * The constructor always overwrites this from the package check, so callers never see the
     * initial true once construction has finished.
     */
    boolean pluginAvailable = true;
    /********************************
     * ANT+
     ********************************/
    // HeartRate
    int heartRateDeviceId= -1;
    // Bike Cadence
    int cadenceDeviceId= -1;
    // Bike Speed
    int speedDeviceId= -1;
    
    // Bike Power
    int powerDeviceId= -1;

    /**
     * Maps app codes 0 heart rate, 1 cadence, 2 speed, 3 speed plus cadence and 4 power. Any other
     * code, such as 5 or -1, matches no case and keeps the HEARTRATE default, so the result is
     * never null.
     */
    protected com.dsi.ant.plugins.antplus.pcc.f1.c_2 getSensorType(int sensorType) {
        com.dsi.ant.plugins.antplus.pcc.f1.c_2 enumSensorType=com.dsi.ant.plugins.antplus.pcc.f1.c_2.HEARTRATE;

        switch (sensorType) {
            case 0:
                enumSensorType = com.dsi.ant.plugins.antplus.pcc.f1.c_2.HEARTRATE;
                break;
            case 1:
                enumSensorType = com.dsi.ant.plugins.antplus.pcc.f1.c_2.BIKE_CADENCE;
                break;
            case 2:
                enumSensorType = com.dsi.ant.plugins.antplus.pcc.f1.c_2.BIKE_SPD;
                break;
            case 3:
                enumSensorType = com.dsi.ant.plugins.antplus.pcc.f1.c_2.BIKE_SPDCAD;
                break;
            case 4:
                enumSensorType = com.dsi.ant.plugins.antplus.pcc.f1.c_2.BIKE_POWER;
                break;
        }
        return enumSensorType;
    }

    /**
     * Only posts a SensorSearchRunnable to the UI thread and returns true at once; the search
     * itself runs later and its outcome is not reflected here.
     */
    public boolean requestScan(int sensorTypeCode) {
        boolean result=false;

        activity.runOnUiThread(new SensorSearchRunnable(this, sensorTypeCode));

            result=true;

        return result;
    }

    public String getScannedDevices() {
        String scanData = "";
        // Each device adds a() then "|" then the app code of j() then ";". For example, a() giving
        // 12345 with a heart-rate type yields "12345|0;". A null entry adds nothing, and the list
        // is not cleared here, so the same devices appear again on the next call.
        for (MultiDeviceSearch$MultiDeviceSearchResult device : scannedDevices) {
            String str = "";

            if (device != null) {
                str = device.a() + "|" + sensorTypeCode(device.j()) + ";";
            }
            scanData = scanData + str;
            if(TwoNavActivity.appConfig.debugEnabled){
                Log.i("ANT+","TwoNavANT GetScannedDevices Device " + str + " added to list");
            }
        }

        // Runs after every read of the list, including when the list is empty and the returned
        // string is "".
        scanner.g();

        return scanData;
    }

    public boolean connectDevice(int sensorTypeCode, int deviceId, boolean isReqDefaultServiceFromSC) {
        boolean result = false;

        if(TwoNavActivity.appConfig.debugEnabled){
            Log.i("ANT+","TwoNavANT ANT_ConnectDevice " + sensorTypeCode + " deviceId=" + deviceId);
        }

        // The connection itself runs on the UI thread
        if( deviceId != -1 ) {
            // A deviceId of -1 means no device was chosen, so nothing is posted. Either way the
            // method returns false, because the connection completes later on the UI thread.
            activity.runOnUiThread(new AntDeviceConnector(this, sensorTypeCode, deviceId,isReqDefaultServiceFromSC));
        }

        return result;
        }

    public boolean disconnectDevice(int sensorTypeCode) {

        boolean result=false;

        if(TwoNavActivity.appConfig.debugEnabled){
            Log.i("ANT+","TwoNavANT ANT_DisconnectDevice " + sensorTypeCode);
        }

        // Dispose the associated plugin to release resources
        switch (getSensorType(sensorTypeCode).ordinal()) {
            // The branches switch on the ordinal of the mapped type: 0 is power (code 4), 10 speed
            // (code 2), 7 heart rate (code 0) and 9 cadence (code 1). An unknown code such as 7
            // falls back to HEARTRATE and disconnects heart rate, while code 3 (ordinal 8) reaches
            // no branch.
            case 0:
                if(powerHandle!=null) {
                    powerHandle.g();
                    // Resetting to -1 makes getCachedValue report "no data" for the power
                    // meter's values.
                    calculatedPower = -1;
                    leftTorqueEffectiveness = -1;
                    rightTorqueEffectiveness = -1;
                    leftPedalSmoothness = -1;
                    rightPedalSmoothness = -1;
                    instantaneousCadence = -1;
                    pedalPower = -1;
                    accumulatedPower = -1;
                    instantaneousPower = -1;
                    crankCadence = -1;
                }

                // Checked separately from the handle, so these calls still happen when the handle
                // was never set.
                if(powerPcc!=null) {
                    powerPcc.E(null);
                    powerPcc.J(null);
                    powerPcc.H(null);
                    powerPcc.F(null);
                    powerPcc.G(null);
                    powerPcc.I(null);
                    powerPcc.D(null);
                }

                break;
            case 10:
                if(speedHandle!=null) {
                    speedHandle.g();
                    speed = -1;
                }

                if(speedPcc!=null)
                    speedPcc.C(null);

                break;
            case 7:
                if(heartRateHandle!=null) {
                    heartRateHandle.g();
                    heartRate = -1;
                }

                if(heartRatePcc!=null)
                    heartRatePcc.z(null);

                break;
            case 9:
                if(cadenceHandle!=null) {
                    cadenceHandle.g();
                    cadence = -1;
                }

                if(cadencePcc!=null)
                    cadencePcc.C(null);

                break;
        }
        
        // Set to true whether or not a branch ran or any handle existed.
        result=true;

        return result;
    }

    /**
     * Inverse of getSensorType: ordinal 7→0, 9→1, 10→2, 8→3, 0→4. Any other ordinal gives -1,
     * which getScannedDevices writes into the string as is, for example "123|-1;".
     */
    final int sensorTypeCode(com.dsi.ant.plugins.antplus.pcc.f1.c_2 enumSensorType) {
        int result=-1;
        switch (enumSensorType.ordinal()) {
            case 0:
                result= 4;
                break;
            case 7:
                result= 0;
                break;
            case 8:
                result= 3;
                break;
            case 9:
                result= 1;
                break;
            case 10:
                result= 2;
                break;

        }

        return result;
    }

    /**
     * Maps device-state ordinals to app codes: 0→0, 2→1, 3→2. Ordinal 1 and any ordinal above 3
     * give -1.
     */
    final int sensorStatusCode(com.dsi.ant.plugins.antplus.pcc.f1.b_2 enumDeviceState) {
        int result=-1;

        switch (enumDeviceState.ordinal()) {
            case 0:
                result= 0;
                break;
            case 2:
                result= 1;
                break;
            case 3:
                result= 2;
                break;
        }
        return result;
    }

    /**
     * Remaps a result-code ordinal to the app's numbering, for example 9→0, 7→1 and 0→8. The table
     * sends 0–10 to 0–10 with no repeats, so each mapped code is distinct, and any ordinal outside
     * 0–10 gives -1.
     */
    private int sensorRequestStatusCode(int resultCode) {
        int result=-1;

        switch (resultCode) {
            case 0:
                result=8;
                break;
            case 1:
                result=10;
                break;
            case 2:
                result=3;
                break;
            case 3:
                result=6;
                break;
            case 4:
                result=4;
                break;
            case 5:
                result=5;
                break;
            case 6:
                result=7;
                break;
            case 7:
                result=1;
                break;
            case 8:
                result=2;
                break;
            case 9:
                result=0;
                break;
            case 10:
                result=9;
                break;
        }

        return result;
    }

    /**
     * Builds one message and hands it to a TwoNavCommand. For example, a heart-rate type with
     * state ordinal 0, result ordinal 9 and heartRateDeviceId 1234 gives "/sensorType=0
     * /sensorStatus=0 /requestAccesResultCode=0 /deviceId=1234".
     */
    static void notifyServiceStatus(AntPlusManager manager, final com.dsi.ant.plugins.antplus.pcc.f1.c_2 enumSensorType, final com.dsi.ant.plugins.antplus.pcc.f1.e resultCode, final com.dsi.ant.plugins.antplus.pcc.f1.b_2 deviceState) {
        if(TwoNavActivity.appConfig.debugEnabled) {
            Log.i("ANT+", "TwoNavANT "+ enumSensorType + " onResultReceived resultCode="+ resultCode  + "deviceState=" + deviceState);
        }

        String msg = "";
        int deviceId=-1;

        msg = msg + "/sensorType=" + manager.sensorTypeCode(enumSensorType) + " /sensorStatus=" + manager.sensorStatusCode(deviceState) + " /requestAccesResultCode=" + manager.sensorRequestStatusCode(resultCode.ordinal()) + " /deviceId=";

        // The id is read from the manager's field for that sensor at call time. Speed plus cadence
        // (ordinal 8) and any unmapped type send -1.
        switch (enumSensorType.ordinal()) {
            case 0:
                deviceId= manager.powerDeviceId;
                break;
            case 7:
                deviceId= manager.heartRateDeviceId;
                break;
            case 9:
                deviceId= manager.cadenceDeviceId;
                break;
            case 10:
                deviceId= manager.speedDeviceId;
                break;
        }

        msg=msg+String.valueOf(deviceId);

        TwoNavCommand cmd = new TwoNavCommand(manager.activity, "updateANTServiceStatus", msg);
        cmd.execute();
        }

    /**
     * One plugin object per sensor, null until assigned; disconnectDevice tests each one for null
     * before using it.
     */
    com.dsi.ant.plugins.antplus.pcc.q0 heartRatePcc = null;
    com.dsi.ant.plugins.antplus.pcc.b_2 cadencePcc = null;
    com.dsi.ant.plugins.antplus.pcc.y speedPcc = null;
    com.dsi.ant.plugins.antplus.pcc.w powerPcc = null;
    /**
     * These listeners are created as field initialisers with this manager as their back-reference.
     * Field initialisers run before the constructor body, so activity is still null while they are
     * being built.
     */
    com.dsi.ant.plugins.antplus.pcc.a1 searchListener = new AntSearchListener(this);
    com.dsi.ant.plugins.antplus.pcc.z0 rssiListener = new NoOpIntListener(this);
    protected com.dsi.ant.plugins.antplus.pccbase.f heartRateReceiver = new HeartRateOpenListener(this);
    protected com.dsi.ant.plugins.antplus.pccbase.f cadenceReceiver = new CadenceOpenListener(this);
    protected com.dsi.ant.plugins.antplus.pccbase.f speedReceiver = new SpeedOpenListener(this);
    protected com.dsi.ant.plugins.antplus.pccbase.f powerReceiver = new PowerOpenListener(this);
    protected com.dsi.ant.plugins.antplus.pccbase.e heartRateEventListener= new HeartRateStateListener(this);
    protected com.dsi.ant.plugins.antplus.pccbase.e cadenceEventListener = new CadenceStateListener(this);
    protected com.dsi.ant.plugins.antplus.pccbase.e  speedEventListener = new SpeedStateListener(this);
    protected com.dsi.ant.plugins.antplus.pccbase.e powerEventListener = new PowerStateListener(this);

    /**
     * Shifts 1–13 up by one. Every other input, including 0 and 14, gives 1, so an out-of-range
     * request lands on the same index as input 0.
     */
    protected int toPageIndex(int systemPage) {
        switch (systemPage) {
            case 1: return 2;
            case 2: return 3;
            case 3: return 4;
            case 4: return 5;
            case 5: return 6;
            case 6: return 7;
            case 7: return 8;
            case 8: return 9;
            case 9: return 10;
            case 10: return 11;
            case 11: return 12;
            case 12: return 13;
            case 13: return 14;
            default: return 1;
        }
    }

    /**
     * getScannedDevices tolerates null entries in this list and skips them when building its
     * string.
     */
    ArrayList<MultiDeviceSearch$MultiDeviceSearchResult> scannedDevices = new ArrayList<>();


    //Sensor values cache
    public float heartRate = -1.0F;
    public float cadence = -1.0F;
    public float speed = -1.0F;
    /**
     * The power-meter fields from here down are all reset to -1 together when disconnectDevice
     * handles power.
     */
    public float calculatedPower = -1.0F;
    public float leftTorqueEffectiveness = -1.0F;
    public float rightTorqueEffectiveness = -1.0F;
    public float leftPedalSmoothness = -1.0F;
    public float rightPedalSmoothness = -1.0F;
    public float instantaneousCadence = -1.0F;
    public float pedalPower = -1.0F;
    public float accumulatedPower = -1.0F;
    public float instantaneousPower = -1.0F;
    public float crankCadence = -1.0F;

    com.dsi.ant.plugins.antplus.pcc.e1 scanner;

    TwoNavActivity activity=null;
    /**
     * Stores the activity first, then sets pluginAvailable from the installed-package list.
     */
    public AntPlusManager(TwoNavActivity activity){
        this.activity=activity;

        android.content.pm.PackageManager manager =
                activity.getBaseContext().getPackageManager();
        final String PLUGINS_PACKAGE_NAME = "com.dsi.ant.plugins.antplus";
        int code = -1;
        int antPluginPackageVersionCountMethod = com.dsi.ant.plugins.antplus.pccbase.j.c;

        // look for the plugin package; a disabled one counts as unavailable
        final List<PackageInfo> pluginApps = manager
                .getInstalledPackages(0);

        // Stops at the first package with the plugin name. An enabled one gives its versionCode
        // and a disabled one gives -2; if no package matches, code stays -1.
        for (PackageInfo info : pluginApps) {
            if (info.packageName.equals(PLUGINS_PACKAGE_NAME)) {
                code = (info.applicationInfo.enabled) ? info.versionCode:-2;
                break;
            }
        }

        // Only a positive version counts, so a missing plugin (-1), a disabled one (-2) or
        // versionCode 0 all make isPluginAvailable return false.
        pluginAvailable = (code > 0);
    }

    public float getCachedValue(int sensorDataType) {
        float result=-1;
        // The request is first shifted by toPageIndex, and the value EnumCodes.ordinal returns for
        // it picks one of cases 0–12, each bound to one cached field.
        switch(EnumCodes.ordinal(toPageIndex(sensorDataType))) {
            case 0:
                // Only positive readings are returned. A field at -1, a genuine reading of 0 and
                // any selector outside 0–12 all come back as -1.
                if (heartRate > 0) {
                    result = heartRate;
                }
                break;
            case 1:
                if (cadence > 0) {
                    result = cadence;
                }
                break;
            case 2:
                if (speed > 0) {
                    result = speed;
                }
                break;
            case 3:
                if (calculatedPower > 0) {
                    result = calculatedPower;
                }
                break;
            case 4:
                if (leftTorqueEffectiveness > 0) {
                    result = leftTorqueEffectiveness;
                }
                break;
            case 5:
                if (rightTorqueEffectiveness > 0) {
                    result = rightTorqueEffectiveness;
                }
                break;
            case 6:
                if (leftPedalSmoothness > 0) {
                    result = leftPedalSmoothness;
                }
                break;
            case 7:
                if (rightPedalSmoothness > 0) {
                    result = rightPedalSmoothness;
                }
                break;
            case 8:
                if (instantaneousCadence > 0) {
                    result = instantaneousCadence;
                }
                break;
            case 9:
                if (pedalPower > 0) {
                    result = pedalPower;
                }
                break;
            case 10:
                if (accumulatedPower > 0) {
                    result = accumulatedPower;
                }
                break;
            case 11:
                if (instantaneousPower > 0) {
                    result = instantaneousPower;
                }
                break;
            case 12:
                if (crankCadence > 0) {
                    result = crankCadence;
                }
                break;
        }

        return result;
    }

    public boolean isPluginAvailable() {
        return pluginAvailable;
    }

    /**
     * One handle per sensor; both releaseHandles and disconnectDevice call g() only on the ones
     * that are non-null.
     */
    protected com.dsi.ant.plugins.antplus.pccbase.u heartRateHandle = null;
    com.dsi.ant.plugins.antplus.pccbase.u cadenceHandle = null;
    com.dsi.ant.plugins.antplus.pccbase.u speedHandle = null;
    com.dsi.ant.plugins.antplus.pccbase.u powerHandle = null;

    /**
     * Calls g() on each non-null handle. Unlike disconnectDevice, it leaves the handle fields set,
     * the plugin objects untouched and the cached readings unchanged, so getCachedValue still
     * returns the last values afterwards.
     */
    public void releaseHandles() {
        if(heartRateHandle!=null) {
            heartRateHandle.g();
        }

        if(cadenceHandle!=null) {
            cadenceHandle.g();
        }

        if(speedHandle!=null) {
            speedHandle.g();
        }

        if(powerHandle!=null) {
            powerHandle.g();
        }
    }
}
