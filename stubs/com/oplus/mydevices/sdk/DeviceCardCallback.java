// Stand-in for the MyDevices SDK (com.oplus.mydevices.sdk, part of another app; no registry serves it).
package com.oplus.mydevices.sdk;

import android.os.Bundle;

import app.deviceinfo.ipc.MyDevicesInterface;

/** What the MyDevices app asks of a card owner. */
public interface DeviceCardCallback {
    Bundle onRequest(int requestCode, Bundle bundle);

    void onCardShow();

    void onCardHide();

    void onDeviceUpdate(String deviceId, BondedDevice bondedDevice);

    void onDisconnect(String deviceId, BondedDevice bondedDevice);

    void onDeleteDevice(String deviceId, BondedDevice bondedDevice);

    void onRemoveDevice(String deviceId, String deviceName, BondedDevice bondedDevice);

    void onDeviceServiceConnected(MyDevicesInterface myDevicesInterface);

    void onDeviceServiceDisconnected();

    void onConnectResult(int resultCode);
}
