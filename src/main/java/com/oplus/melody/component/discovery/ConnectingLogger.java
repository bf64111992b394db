/*
 * Sends a discovery-dialog tracking event with code 2 once a scan lookup finishes. The event
 * carries the captured state as a string together with signal readings and gesture data from the
 * scanned device. With no scan result, every reading is sent as zero.
 */
package com.oplus.melody.component.discovery;

import ble.rssi.DeviceRssiTracker;
import app.track.AppTrackHelper;

import com.oplus.melody.model.repository.earphone.ScannedDeviceDTO;

import java.util.function.BiConsumer;

public final class ConnectingLogger implements BiConsumer {
    public final DiscoveryDevice item;
    public final int stateArg;

    @Override
    public final void accept(Object result, Object error) {
        DiscoveryDevice item = this.item;
        int stateArg = this.stateArg;
        ScannedDeviceDTO scanned = (ScannedDeviceDTO) result;
        Throwable throwable = (Throwable) error;
        int gestureType = 0;
        int rssi = 0;
        int adjustRssi = 0;
        int averageRssi = 0;
        if (scanned != null) {
            // Readings are cast to int, so fractional values truncate toward zero; for example, an
            // average of -63.7 becomes -63.
            rssi = (int) scanned.rssi;
            adjustRssi = (int) scanned.adjustRssi;
            DeviceRssiTracker device = scanned.device;
            // A missing tracker gives an average of 0, while the other readings are still taken
            // from the scan result.
            averageRssi = (int) (device != null ? device.getAverageValue() : 0.0d);
            gestureType = scanned.gestureType;
        }
        AppTrackHelper.trackDiscoverDialog(item.getProductId(), item.getId(), 2, Integer.toString(stateArg), rssi, adjustRssi, averageRssi, gestureType, scanned != null ? scanned.gestureOffset : 0);
    }

    public ConnectingLogger(DiscoveryDevice item, int stateArg) {
        this.item = item;
        this.stateArg = stateArg;
    }
}
