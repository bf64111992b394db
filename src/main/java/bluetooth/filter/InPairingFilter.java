/*
 * Scan result filter that only ever drops bonded earphones. A bonded device is filtered when its
 * product config is rlm, when its pairing state is anything but 1, or when its name is in the
 * excluded list. It is also filtered when it is in state 1, not excluded, and already connected.
 * Unbonded devices always pass.
 */
package bluetooth.filter;


import app.bluetooth.service.BluetoothServiceBase;
import app.ui.PreferenceUtils;
import ble.rssi.EarphoneDevice;
import ble.rssi.ScanResultFilter;
import diagnosis.ProductConfig;
import logging.LogBuilder;

import java.util.Arrays;
import java.util.List;

import util.EarphoneUtils;
import util.Logger2;

public class InPairingFilter implements ScanResultFilter.Filter {
    // Devices that are always filtered out while they are in the pairing list
    public static final List<String> EXCLUDED_DEVICE_NAMES = Arrays.asList("Example Buds One", "Example Buds Two", "Example Buds Three");

    @Override // ble.rssi.ScanResultFilter.Filter
    public boolean shouldFilter(EarphoneDevice earphoneDevice, ProductConfig productConfig) {
        if (BluetoothServiceBase.getInstance().isDeviceBonded(earphoneDevice.getBluetoothDevice())) {
            if (EarphoneUtils.isRlm(productConfig)) {
                Logger2.log(6, "InParingListFilter", LogBuilder.of("filter by rlm!! addr=").append(Logger2.maskAddress(earphoneDevice.getAddress())).toString());
                return true;
            }
            int pairingState = earphoneDevice.getPairingState();
            // Example: a bonded, unconnected device in state 1 with a name outside the list
            // passes. The same device with a listed name falls to the else branch and is dropped,
            // whatever its state.
            if (pairingState == 1 && !EXCLUDED_DEVICE_NAMES.contains(earphoneDevice.getName())) {
                if (BluetoothServiceBase.getInstance().isDeviceConnected(earphoneDevice.getBluetoothDevice())) {
                    PreferenceUtils.logAddress(earphoneDevice, LogBuilder.of("filter by connected!! addr="), "InParingListFilter");
                    return true;
                }
            } else {
                PreferenceUtils.logAddress(earphoneDevice, new StringBuilder().append("filter by the pairing state ").append(pairingState).append("!! addr="), "InParingListFilter");
                return true;
            }
        }
        return false;
    }
}
