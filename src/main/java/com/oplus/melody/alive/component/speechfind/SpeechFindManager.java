/*
 * Tracks which earphones are connected, and whether they are worn, from the Bluetooth service's
 * receive stream. It also republishes that stream while any earphone is connected. init subscribes
 * twice to the same LiveData. Entries that carry device info become DeviceConnectionEvents, and
 * handleConnectionEvent uses them to update connectedDevices. Every entry, with or without device
 * info, also reaches handleBluetoothReceive, which posts it into receivedData only while that map
 * is non-empty. isConnected and isWearing read the same map, so they reflect only the events seen
 * after init.
 */
package com.oplus.melody.alive.component.speechfind;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.oplus.melody.btsdk.spp.common.parcel.DeviceInfo;
import com.oplus.melody.model.bluetooth.BluetoothReceiveDTO;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.belnolor.DeviceInfoFilter;
import app.bluetooth.service.BluetoothServiceBase;
import app.event.MelodyEventObserver;
import app.livedata.LiveDataExtensionsKt;
import device.model.ChangeObserver;
import device.model.DeviceConnectionEvent;
import feature.AbstractFeatureManager;
import util.Logger2;

/**
 * Speech-find (find the earphone by voice) component: keeps the connection and wearing state of each
 * earphone from its connection events and forwards the data the earphones send while one is
 * connected.
 */
public final class SpeechFindManager extends AbstractFeatureManager {
    private static final String TAG = "SpeechFindManager";

    /** Last connection event per earphone address; only connected earphones are kept. */
    public final Map<String, DeviceConnectionEvent> connectedDevices = new ConcurrentHashMap<>();
    /** The data the earphones send while one is connected. */
    public final MutableLiveData<BluetoothReceiveDTO> receivedData = new MutableLiveData<>();

    /** MelodyAliveService: follows the earphones' device reports and the data they send. */
    @Override
    public void init(Context context) {
        LiveData receiveData = BluetoothServiceBase.getInstance().getReceiveData();
        // Only DTOs that pass HAS_DEVICE_INFO become connection events, built from the DTO's event
        // id and its data cast to DeviceInfo.
        LiveDataExtensionsKt.observeSafely(LiveDataExtensionsKt.mapOnMainThread(LiveDataExtensionsKt.filter(receiveData, DeviceInfoFilter.HAS_DEVICE_INFO),
                dto -> new DeviceConnectionEvent(((BluetoothReceiveDTO) dto).getEventId(), (DeviceInfo) ((BluetoothReceiveDTO) dto).getData())), new MelodyEventObserver(this, 2));
        // Unfiltered, so every DTO is a candidate for receivedData; the isConnected check in
        // handleBluetoothReceive decides whether it is posted.
        LiveDataExtensionsKt.observeSafely(receiveData, new ChangeObserver(this, receivedData, 0));
    }

    /** MelodyEventObserver kind 2: a connection event of an earphone. */
    public static void handleConnectionEvent(SpeechFindManager manager, DeviceConnectionEvent event) {
        // ConcurrentHashMap rejects null keys, so an event without an address is dropped here
        // instead of throwing in put or remove.
        if (event == null || event.getAddress() == null) {
            return;
        }
        // A newer connected event replaces the older one, so isWearing always sees the latest
        // in-ear flags; a disconnect removes the entry.
        if (event.getConnected()) {
            manager.connectedDevices.put(event.getAddress(), event);
        } else {
            manager.connectedDevices.remove(event.getAddress());
        }
        Logger2.debug(TAG, "onConnectionEvent " + Logger2.maskAddress(event.getAddress()) + " connected: " + event.getConnected());
    }

    /** device.model.ChangeObserver kind 0: data received from an earphone, posted while one is connected. */
    public static void handleBluetoothReceive(SpeechFindManager manager, MutableLiveData liveData, BluetoothReceiveDTO dto) {
        // Data arriving while no earphone is connected is dropped, not queued.
        if (dto == null || !manager.isConnected()) {
            return;
        }
        // postValue works from any thread; when several values are posted before the main thread
        // runs, observers see only the last one.
        liveData.postValue(dto);
    }

    public boolean isConnected() {
        return !connectedDevices.isEmpty();
    }

    /** Whether the earphone is connected and at least one bud is in an ear. */
    public boolean isWearing(String address) {
        // A null address short-circuits because ConcurrentHashMap.get throws on a null key.
        // Example: an entry with left false and right true gives true, and an unknown address
        // gives false.
        DeviceConnectionEvent event = address == null ? null : connectedDevices.get(address);
        return event != null && (event.getLeftInEar() || event.getRightInEar());
    }
}
