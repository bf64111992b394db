package com.oplus.melody.model.repository.earphone;

import diagnosis.BeanCopier;
import ble.rssi.DeviceRssiTracker;

/**
 * Plain data holder for one scanned device; gestureType starts at 0.
 */
public class ScannedDeviceDTO extends BeanCopier {
    public String address;
    public float adjustRssi;
    public String deviceName;
    public float rssi;
    public String showInfo;
    public DeviceRssiTracker device;
    public int gestureType = 0;
    /** Offset of the approach gesture the RSSI detector measured along with gestureType. */
    public int gestureOffset = 0;
}
