// Stand-in for the MyDevices SDK (com.oplus.mydevices.sdk, part of another app; no registry serves it).
package com.oplus.mydevices.sdk;

import android.util.Log;

/** The device a MyDevices card request is about; showResult reports the outcome back to the card. */
public class BondedDevice {
    private final String deviceId;
    private int resultCode = Integer.MIN_VALUE;
    private String resultTitle;

    public BondedDevice(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void showResult(int resultCode, String title) {
        this.resultCode = resultCode;
        this.resultTitle = title;
        Log.i("BondedDevice", "showResult " + deviceId + " code=" + resultCode);
    }

    public int getResultCode() {
        return resultCode;
    }

    public String getResultTitle() {
        return resultTitle;
    }
}
