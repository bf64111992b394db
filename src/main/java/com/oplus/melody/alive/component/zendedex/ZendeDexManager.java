/*
 * Creates a view model on init and feeds it device connection events from Bluetooth receive data.
 * The data goes through a MediatorLiveData that emits a one-element device list only for a
 * device-info connection event with connect state 2, and a MelodyEventObserver observes that list.
 * syncZendeDexStatus takes such a list and asks the view model whether the feature is supported.
 * For each listed earphone whose stored capability allows the feature, it sends that flag and
 * keeps the returned future. Before init, presenter is null and syncZendeDexStatus returns without
 * doing anything.
 */
package com.oplus.melody.alive.component.zendedex;

import android.content.Context;

import androidx.lifecycle.MediatorLiveData;

import app.bluetooth.service.BluetoothServiceBase;

import app.event.MelodyEventObserver;

import feature.AbstractFeatureManager;

import app.livedata.LiveDataExtensionsKt;


import logging.LogBuilder;

import com.oplus.melody.btsdk.spp.common.parcel.DeviceInfo;
import com.oplus.melody.model.bluetooth.BluetoothReceiveDTO;
import com.oplus.melody.model.repository.earphone.EarCapabilityUtils;
import com.oplus.melody.model.repository.earphone.EarphoneDTO;
import com.oplus.melody.model.repository.earphone.EarphoneRepository;
import com.oplus.melody.model.repository.earphone.NoiseModeSupplier;
import com.oplus.melody.model.repository.earphone.SetCommandDTO;

import zendedex.ZendeDexViewModel;

import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CompletableFuture;

import util.Logger2;

/**
 * Feature manager that runs device-list updates through a ZendeDexViewModel and reports merged
 * results back to itself.
 */
public class ZendeDexManager extends AbstractFeatureManager {
    /**
     * Null until init; syncZendeDexStatus checks for that.
     */
    public ZendeDexViewModel presenter;
    /**
     * Replaced for each matching device, so after a loop over several earphones only the last
     * future is kept; null until a command is sent.
     */
    public CompletableFuture<SetCommandDTO> earphoneFuture;

    @Override
    public void init(Context context) {
        Logger2.info("ZendeDexManager", LogBuilder.of("init: ").append(getClass().getSimpleName()).toString());
        ZendeDexViewModel zendeDexViewModel = new ZendeDexViewModel();
        this.presenter = zendeDexViewModel;
        // Never throws here, since the object was just created.
        Objects.requireNonNull(zendeDexViewModel);
        // Local to init; the receive-data source added next is its only input.
        MediatorLiveData<List<DeviceInfo>> mergedLiveData = new MediatorLiveData<>();

        // Events that onDeviceEvent rejects leave the mediator's value unchanged, so the observer
        // sees nothing for them.
        mergedLiveData.addSource(BluetoothServiceBase.getInstance().getReceiveData(), dto -> onDeviceEvent(mergedLiveData, (BluetoothReceiveDTO<?>) dto));
        LiveDataExtensionsKt.observeSafely(mergedLiveData, new MelodyEventObserver(this, 1));
    }

    /** A connection event (0x100010) of a now connected earphone becomes the merged device list. */
    private static void onDeviceEvent(MediatorLiveData<List<DeviceInfo>> mergedLiveData, BluetoothReceiveDTO<?> dto) {
        if (dto != null && dto.getEventId() == 1048592 && dto.getData() instanceof DeviceInfo) {
            DeviceInfo deviceInfo = (DeviceInfo) dto.getData();
            // Any other connect state is ignored, and each emission replaces the previous list, so
            // only one device is reported at a time.
            if (deviceInfo.getDeviceConnectState() == 2) {
                mergedLiveData.setValue(Collections.singletonList(deviceInfo));
            }
        }
    }

    /**
     * Tells each connected earphone that supports spatial audio whether this phone can render it
     * (command 4164, status 1 = the spatializer is available). Runs off the main thread.
     */
    public void syncZendeDexStatus(List<DeviceInfo> devices) {
        ZendeDexViewModel viewModel = this.presenter;
        // A null list, or a call before init, sends nothing.
        if (viewModel == null || devices == null) {
            return;
        }
        // Computed once and shared by every device in the list.
        int status = viewModel.isZendeDexSupported() ? 1 : 0;
        for (DeviceInfo deviceInfo : devices) {
            String address = deviceInfo.getDeviceAddress();
            EarphoneDTO earphone = EarphoneRepository.getInstance().getEarphoneByAddress(address);
            // Addresses missing from the repository, or whose capability lacks the feature, are
            // skipped; e.g. a list of two where only one qualifies sends one command.
            if (earphone == null || !EarCapabilityUtils.isZendeDexSupported(earphone.getEarCapability())) {
                continue;
            }
            Logger2.info("ZendeDexManager", "syncZendeDexStatus status=" + status + " addr=" + Logger2.maskAddress(address));
            @SuppressWarnings("unchecked")
            CompletableFuture<SetCommandDTO> future = (CompletableFuture<SetCommandDTO>) new NoiseModeSupplier(address, status, 2).get();
            this.earphoneFuture = future;
        }
    }

}
