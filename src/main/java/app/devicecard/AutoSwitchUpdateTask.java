/*
 * Looks up the SDK device for the stored address, sets its auto-switch flag, lets the repository
 * correct its secondary type, then writes it back through MyDeviceManager and logs the masked
 * address. If the SDK knows no device for that address, nothing is changed or logged.
 */
package app.devicecard;

import com.oplus.mydevices.sdk.MyDeviceManager;
import com.oplus.mydevices.sdk.device.DeviceInfo;

import java.util.Objects;

import util.Logger2;

public final class AutoSwitchUpdateTask implements Runnable {
    public final EarDeviceCardRepositoryImpl repository;
    public final String address;
    public final boolean autoSwitch;

    public AutoSwitchUpdateTask(EarDeviceCardRepositoryImpl repository, String address, boolean autoSwitch) {
        this.repository = repository;
        this.address = address;
        this.autoSwitch = autoSwitch;
    }

    @Override
    public final void run() {
        EarDeviceCardRepositoryImpl repository = this.repository;
        String address = this.address;
        boolean autoSwitch = this.autoSwitch;
        Objects.requireNonNull(repository);
        MyDeviceManager sdkManager = MyDeviceManager.INSTANCE;
        DeviceInfo device = sdkManager.findDevice(address);
        if (device != null) {
            // Both edits are made on the looked-up object before updateDevice, so a single update
            // call carries them.
            device.setAutoSwitch(autoSwitch);
            repository.fixDeviceSecondaryType(device);
            sdkManager.updateDevice(device);
            Logger2.logInfo("EarDeviceCardRepository", "onPreferenceChange  update device autoSwitch = " + autoSwitch + ", adr = " + Logger2.maskAddress(address));
        }
    }
}
