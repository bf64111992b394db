/*
 * Turns the repository's cached-device list into the display list: it drops entries flagged hidden
 * and orders the rest with an EarphoneComparator built around this manager.
 */
package app.earphone2;

import java.util.List;

/**
 * The cached devices in list order for display: connected first, then bonded, then the rest;
 * within a group the strongest signal first (EarphoneComparator).
 */
public class EarphoneManager {

    public final CachedDeviceRepository deviceCache;

    public EarphoneManager(CachedDeviceRepository deviceCache) {
        this.deviceCache = deviceCache;
    }

    /** A sorted copy; hidden (unbonded, unseen) devices are left out. */
    @SuppressWarnings("unchecked")
    public List<CachedBluetoothDevice> getSortedDevices() {
        List<CachedBluetoothDevice> devices = deviceCache.getCachedDevicesCopy();
        // removeIf and sort change the list in place, so getCachedDevicesCopy must return a
        // modifiable list.
        devices.removeIf(device -> device.hidden);
        devices.sort(new EarphoneComparator(this));
        return devices;
    }
}
