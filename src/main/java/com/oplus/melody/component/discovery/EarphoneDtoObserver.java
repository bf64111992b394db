/*
 * Forwards each EarphoneDTO change, together with the MAC address it was built for, to the
 * view-model listener. The listener call is not made on the observing thread; it is queued on the
 * serial executor. A null view model makes onChanged throw before anything is queued.
 */
package com.oplus.melody.component.discovery;

import com.oplus.melody.model.repository.earphone.EarphoneDTO;
import app.livedata.MelodyThreads;
import observer.ValueObserver;

import java.util.Objects;

public final class EarphoneDtoObserver implements ValueObserver {
    public final DiscoveryDialogViewModel viewModel;
    public final DiscoveryDialogViewModel.DiscoveryViewModelListener listener;
    public final String macAddress;

    @Override
    public final void onChanged(Object value) {
        DiscoveryDialogViewModel discoveryDialogViewModel = this.viewModel;
        DiscoveryDialogViewModel.DiscoveryViewModelListener discoveryViewModelListener = this.listener;
        String address = this.macAddress;
        EarphoneDTO earphoneDTO = (EarphoneDTO) value;
        Objects.requireNonNull(discoveryDialogViewModel);
        // The lambda captures this call's value together with the fixed address, so each queued
        // call reports the value that was current when it was observed.
        MelodyThreads.SerialExecutors.serialExecutor.execute(() -> discoveryViewModelListener.onEarphoneChanged(address, earphoneDTO));
    }

    public EarphoneDtoObserver(DiscoveryDialogViewModel discoveryDialogViewModel, DiscoveryDialogViewModel.DiscoveryViewModelListener discoveryViewModelListener, String address) {
        this.viewModel = discoveryDialogViewModel;
        this.listener = discoveryViewModelListener;
        this.macAddress = address;
    }
}
