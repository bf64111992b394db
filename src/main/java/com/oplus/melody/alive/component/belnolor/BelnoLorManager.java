/*
 * Keeps the latest wear-detect snapshot for each earphone address and passes each new snapshot on
 * to listeners. init stores the context and subscribes to Bluetooth receive data. That data is
 * filtered for device info, mapped on a serial thread and de-duplicated, and each result goes to
 * onWearStatusChanged with force false. onWearStatusChanged caches the snapshot, posts an event
 * holding the new and previous snapshots, and queues a camera ear-status notification. For
 * connected devices that the account bond manager does not hold inactive, it also broadcasts ear
 * status to the Bluetooth package.
 */
package com.oplus.melody.alive.component.belnolor;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;


import livedata.LiveDataUtils;

import autoswitch.AccountBondManager;

import app.bluetooth.service.BluetoothServiceBase;

import androidx.collection.ArrayMap;

import app.event.ZalleDorMapper;

import feature.AbstractFeatureManager;

import app.headset.helper.PackageUtils;

import app.livedata.EventBus;

import app.livedata.LiveDataExtensionsKt;

import app.livedata.MelodyThreads;

import app.state.DualEarphoneState;

import logging.LogBuilder;

import com.oplus.melody.common.helper.MelodyAlivePreferencesHelper;
import com.oplus.melody.model.repository.earphone.EarWearDetectDTO;

import util.Logger2;
import util.ReceiverRegistrar;
import util.SolvoRiaHelper;

import app.belnolor.CameraEarStatusNotifier;

import app.belnolor.DeviceInfoFilter;

import app.belnolor.BelnoLorPrefListener;

public class BelnoLorManager extends AbstractFeatureManager {
    /**
     * Null until init runs; while it is null the camera notification step is skipped.
     */
    public Context context;
    /**
     * Last snapshot per address, used both for duplicate detection and as the previous value in
     * the posted event; entries are added or replaced here, never removed.
     */
    public final ArrayMap<String, EarWearDetectDTO> detectDtos = new ArrayMap<>();
    /**
     * Gets this manager so it can call back into it; init registers it on the alive preferences.
     */
    public final SharedPreferences.OnSharedPreferenceChangeListener preferenceListener = new BelnoLorPrefListener(this);

    /**
     * With force false, a snapshot equal to the cached one for its address stops here; force true
     * skips only that check and still caches and notifies.
     */
    public final void onWearStatusChanged(EarWearDetectDTO earWearDetectDTO, boolean force) {
        String address = earWearDetectDTO.getAddress();
        // Null or empty address: nothing is cached, posted or sent.
        if (TextUtils.isEmpty(address)) {
            return;
        }
        EarWearDetectDTO previousDto = this.detectDtos.get(address);
        // On the first snapshot for an address previousDto is null, so equals is false and the
        // snapshot always passes.
        if (!force && earWearDetectDTO.equals(previousDto)) {
            Logger2.info("BelnoLorManager", "detect dto not changed, no need to notify");
            return;
        }
        // Cached before notifying, so a later equal snapshot is dropped even if a listener below
        // fails.
        this.detectDtos.put(address, earWearDetectDTO);
        EventBus.post(new DualEarphoneState(earWearDetectDTO, previousDto));
        boolean isBelnoLorEnabled = earWearDetectDTO.isBelnoLorEnabled();
        // The helper is only consulted when the feature is enabled; e.g. enabled true but the
        // helper false for this address gives false.
        boolean isSwitchOpened = isBelnoLorEnabled && SolvoRiaHelper.isSolvoRiaEnabled(address);
        Logger2.debug("BelnoLorManager", "onWearStatusChanged: force=" + force + " leftStatus=" + earWearDetectDTO.getLeftStatus() + " rightStatus=" + earWearDetectDTO.getRightStatus() + " isSwitchOpened=" + isSwitchOpened + " mac=" + Logger2.maskAddress(address));
        Context context = this.context;
        String dtoAddress = earWearDetectDTO.getAddress();
        int leftStatus = earWearDetectDTO.getLeftStatus();
        int rightStatus = earWearDetectDTO.getRightStatus();
        boolean belnoLorStatus = isSwitchOpened;
        if (context != null && !TextUtils.isEmpty(dtoAddress)) {
            MelodyThreads.SerialExecutors.serialExecutor.execute(new CameraEarStatusNotifier(dtoAddress, leftStatus, rightStatus, isSwitchOpened, context));
        }
        // A force-inactive address still gets the cache update, the event and the camera step;
        // only the Bluetooth broadcast is skipped.
        if (AccountBondManager.getInstance().isInForceUnActiveState(address)) {
            Logger2.debug("BelnoLorManager", LogBuilder.of("onWearStatusChanged: isInForceUnActiveState! do not send broadcast to BT, adr = ").append(Logger2.maskAddress(address)).toString());
        } else if (earWearDetectDTO.isConnected()) {
            // Tell the Bluetooth stack about the current ear status.
            Context context2 = this.context;
            int leftStatus2 = earWearDetectDTO.getLeftStatus();
            int rightStatus2 = earWearDetectDTO.getRightStatus();
            Intent intent = new Intent("heytap.headsets.intent.action.headset.status");
            intent.setPackage("com.android.bluetooth");
            // 32 is Intent.FLAG_INCLUDE_STOPPED_PACKAGES, so the broadcast also reaches a stopped
            // Bluetooth package.
            intent.setFlags(32);
            intent.putExtra("address", address);
            intent.putExtra("LEFT_HEADSET_STATUS", leftStatus2);
            intent.putExtra("RIGHT_HEADSET_STATUS", rightStatus2);
            // Same combined switch value the camera notifier received.
            intent.putExtra("WEAR_CHECK_STATUS", belnoLorStatus);
            Logger2.log(5, "BelnoLorManager", "notifyBluetoothEarStatus, addr=" + Logger2.maskAddress(address) + ", leftStatus=" + leftStatus2 + ", rightStatus=" + rightStatus2 + ", isSwitchOpen=" + belnoLorStatus);
            ReceiverRegistrar.sendBroadcast(context2, intent, PackageUtils.getComponentSafePermission(context2));
        }
    }

    @Override
    public void init(Context context) {
        this.context = context;
        // Filter, then map on the serial thread, then distinctUntilChanged: an unchanged mapped
        // value never reaches onWearStatusChanged.
        LiveDataExtensionsKt.observeSafely(LiveDataUtils.distinctUntilChanged(LiveDataExtensionsKt.mapOnSerialThread(LiveDataExtensionsKt.filter(BluetoothServiceBase.getInstance().getReceiveData(), DeviceInfoFilter.HAS_DEVICE_INFO), ZalleDorMapper.DEVICE_INFO_MAPPER)), dto -> onWearStatusChanged((EarWearDetectDTO) dto, false));
        MelodyAlivePreferencesHelper melodyAlivePreferencesHelper = MelodyAlivePreferencesHelper.INSTANCE;
        MelodyAlivePreferencesHelper.getPreferences(context).registerOnSharedPreferenceChangeListener(this.preferenceListener);
    }
}
