/*
 * Passes earphone repository changes for one address into the popup's per-address device live data
 * and publishes only real changes.
 */
package com.oplus.melody.component.discovery;

import androidx.lifecycle.Observer;

import com.oplus.melody.model.repository.earphone.EarphoneDTO;

/**
 * Merges each earphone change of one address into that address's DeviceLiveData: the new snapshot
 * combines the earphone's state with the popup's own progress kept in the current value.
 */
public final class DeviceStateObserver implements Observer<EarphoneDTO> {
    public final DiscoveryDialogViewModel viewModel;
    public final DiscoveryDialogViewModel.DeviceLiveData deviceData;
    public final String address;

    public DeviceStateObserver(DiscoveryDialogViewModel viewModel, DiscoveryDialogViewModel.DeviceLiveData deviceData, String address) {
        this.viewModel = viewModel;
        this.deviceData = deviceData;
        this.address = address;
    }

    @Override
    public void onChanged(EarphoneDTO earphoneDTO) {
        // Locks the live data object so that two merges for the same device can't interleave
        // between reading the current snapshot and setting the next one.
        synchronized (this.deviceData) {
            DiscoveryDevice current = this.deviceData.getValue();
            DiscoveryDevice next = this.viewModel.combineDeviceInfo(this.address, earphoneDTO, current);
            // A null merge result or an unchanged snapshot is dropped, so observers of deviceData
            // aren't woken by repeated earphone updates.
            if (next != null && !next.equals(current)) {
                this.deviceData.setValue(next);
            }
        }
    }
}
