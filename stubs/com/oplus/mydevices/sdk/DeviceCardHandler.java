// Stand-in for the MyDevices SDK (com.oplus.mydevices.sdk, part of another app; no registry serves it).
package com.oplus.mydevices.sdk;

/** Removes a card's account-bound device and reports a failed removal. */
public interface DeviceCardHandler {
    void removeBondedDevice(String accountId, String accountToken, BondedDevice bondedDevice);

    void onRemoveFailed(BondedDevice bondedDevice, int resultCode, String title);
}
