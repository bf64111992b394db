/*
 * Supplies one of two values depending on kind: the Bluetooth addresses of bonded devices when
 * kind is 0, or the settings preferences for any other kind. The two shared constants cover both
 * cases.
 */
package com.oplus.melody.model.repository.earphone;

import android.bluetooth.BluetoothAdapter;

import bluetooth.util.BluetoothUtil;
import app.livedata.BluetoothHelper;
import app.livedata.MelodyException;
import app.helper.MelodyPreferences;

import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Supplier;
import java.util.stream.Collectors;

public final class BondDevicesSupplier implements Supplier<Object> {
    public static final BondDevicesSupplier BOND_DEVICES = new BondDevicesSupplier(0);
    public static final BondDevicesSupplier DEFAULT_STATE = new BondDevicesSupplier(1);
    /**
     * Selects the branch in get(). Only 0 picks the bonded-address set, and every other value
     * falls through to the default branch.
     */
    public final int kind;

    public BondDevicesSupplier(int kind) {
        this.kind = kind;
    }

    @Override // java.util.function.Supplier
    public final Object get() {
        Object result;
        switch (this.kind) {
            case 0:
                AtomicInteger atomicInteger = EarphoneRepositoryServerImpl.REQUEST_COUNTER;
                // Both checks must pass. If either fails, the supplier throws instead of returning
                // an empty set, so callers see a failure rather than an empty device list.
                if (!BluetoothHelper.instance.hasBluetoothPermissions() || !MelodyPreferences.isBasicFunctionsAccepted()) {
                    throw MelodyException.create("refreshBondDevices no permission");
                }
                // Each bonded device is mapped to its address and collected into a set, so a
                // repeated address appears once.
                result = (Set) BluetoothUtil.getBondedDevices(BluetoothAdapter.getDefaultAdapter()).stream()
                        .map(ConversionFunction.bluetoothAddress).collect(Collectors.toSet());
                break;
            default:
                result = MelodyPreferences.getSettingsPreferences();
                break;
        }
        return result;
    }
}
