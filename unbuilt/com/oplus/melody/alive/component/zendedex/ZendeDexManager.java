package com.oplus.melody.alive.component.zendedex;

import android.content.Context;

import androidx.lifecycle.MediatorLiveData;

import app.bluetooth.service.BluetoothServiceBase;

import app.event.MelodyEventObserver;

import feature.AbstractFeatureManager;

import app.livedata.LiveDataExtensionsKt;

import observer.LiveDataSourceObserver;

import logging.LogBuilder;

import com.oplus.melody.model.repository.earphone.SetCommandDTO;

import zendedex.ZendeDexViewModel;

import java.util.Objects;
import java.util.concurrent.CompletableFuture;

import util.Logger2;

/**
 * Feature manager that runs device-list updates through a ZendeDexViewModel and reports merged
 * results back to itself.
 */
public class ZendeDexManager extends AbstractFeatureManager {
    public ZendeDexViewModel presenter;
    public CompletableFuture<SetCommandDTO> earphoneFuture;

    @Override
    public void init(Context context) {
        Logger2.info("ZendeDexManager", LogBuilder.of("init: ").append(getClass().getSimpleName()).toString());
        ZendeDexViewModel zendeDexViewModel = new ZendeDexViewModel();
        this.presenter = zendeDexViewModel;
        Objects.requireNonNull(zendeDexViewModel);
        MediatorLiveData mergedLiveData = new MediatorLiveData<>();
        // The Bluetooth devices LiveData is the only source added, so the merged data changes only
        // when the device list does.
        mergedLiveData.addSource(BluetoothServiceBase.getInstance().getReceiveData(), new LiveDataSourceObserver(zendeDexViewModel, mergedLiveData, 1));
        // The presenter is null until init runs, and no updates are observed before then.
        LiveDataExtensionsKt.observeSafely(mergedLiveData, new MelodyEventObserver(this, 1));
    }
}
