/*
 * Provides three steps, selected by kind. Kind 0 builds a DeviceLiveData that follows the earphone
 * stored for an address. Kind 1 queries the device state for an address asynchronously. Any other
 * kind handles a failure in the account-binding state by logging it and opening the guide. target
 * must be the view model for kinds 0 and 1, and the AccountBindingViewState for other kinds.
 */
package com.oplus.melody.component.discovery;

import java.util.Objects;
import java.util.concurrent.CompletableFuture;
import java.util.function.Function;

import com.oplus.melody.model.repository.earphone.EarphoneRepository;

import app.livedata.MelodyThreads;
import androidx.lifecycle.Transformations;
import util.Logger2;

public final class ViewModelLoadFunction implements Function {
    public final int kind;
    public final Object target;

    @Override
    public final Object apply(Object obj) {
        switch (this.kind) {
            case 0: {
                DiscoveryDialogViewModel discoveryDialogViewModel = (DiscoveryDialogViewModel) this.target;
                String str = (String) obj;
                Objects.requireNonNull(discoveryDialogViewModel);
                DiscoveryDialogViewModel.DeviceLiveData deviceData = new DiscoveryDialogViewModel.DeviceLiveData();
                // distinctUntilChanged drops repeated equal values, so DeviceStateObserver reacts
                // only to real changes for this address.
                deviceData.addSource(Transformations.distinctUntilChanged(EarphoneRepository.getInstance().observeEarphoneByAddress(str)), new DeviceStateObserver(discoveryDialogViewModel, deviceData, str));
                return deviceData;
            }
            case 1: {
                DiscoveryDialogViewModel discoveryDialogViewModel = (DiscoveryDialogViewModel) this.target;
                String str = (String) obj;
                Objects.requireNonNull(discoveryDialogViewModel);
                // The query runs on the common pool, and the returned future completes with its
                // result.
                return CompletableFuture.supplyAsync(() -> discoveryDialogViewModel.queryDeviceState(str));
            }
            default:
                Logger2.log(5, "DiscoveryDialogActivity", "AccountBindingViewState onEnter", (Throwable) obj);
                // The guide is opened through runOnMainThread, so the UI work is not tied to
                // whatever thread handed over the throwable.
                MelodyThreads.runOnMainThread(new OpenObveToGuideRunnable((DiscoveryDialogActivity.AccountBindingViewState) this.target, 0));
                return null;
        }
    }

    public ViewModelLoadFunction(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

}
