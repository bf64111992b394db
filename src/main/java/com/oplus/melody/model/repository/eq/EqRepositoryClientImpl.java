/*
 * Forwards EQ calls from this process over a messenger instead of acting on them. Each request
 * method sends a numbered message whose Bundle holds the address under "arg1"; setEqInfo adds the
 * EQ data as JSON and the action. The two observables are made once per address in concurrent
 * maps, so every caller asking for the same address gets the same MessengerClientLiveData, and
 * replies are parsed through DispatchFunction and CaseDispatcher with the Type fields.
 * getEqualizerModeType is the one call answered inside this process, from DeviceInfoManager.
 */
package com.oplus.melody.model.repository.eq;

import android.os.Bundle;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.detail2.DispatchFunction;
import app.event.CaseDispatcher;
import app.livedata.MessengerClient;
import app.livedata.MessengerClientLiveData;
import app.melody.eq.BassEngineState;
import app.melody.eq.EqData;
import app.melody.eq.EqRepository;
import com.oplus.melody.btsdk.multidevice.DeviceInfoManager;
import com.oplus.melody.btsdk.spp.common.parcel.DeviceInfo;
import livedata.EarphoneLiveData;
import livedata.LiveDataUtils;
import util.JsonUtils;

/**
 * EqRepository for processes other than the main one. Every call becomes a message (10002-10008)
 * with "arg1" to "arg3" as EqRepositoryLocalImpl.handleMessage reads them; the two observables
 * listen to the main process and parse its JSON replies.
 */
public final class EqRepositoryClientImpl extends EqRepository {
    public static final int VERSION = 0;
    public static final int INIT_MARKER = 0;
    public static final int FLAG = 0;

    /** Type of the EQ list replies, read by CaseDispatcher case 4. */
    public final Type listType = new TypeToken<List<EqData>>() {
    }.getType();
    /** Type of the bass engine replies, read by DispatchFunction case 1. */
    public final Type gson = BassEngineState.class;

    /**
     * Keyed by address. ConcurrentHashMap.computeIfAbsent is atomic, so concurrent first calls for
     * one address still build a single live data. It also rejects null keys, so the observable
     * getters need a non-null mac.
     */
    private final Map<String, EarphoneLiveData<List<EqData>>> eqInfoCache = new ConcurrentHashMap<>();
    private final Map<String, EarphoneLiveData<BassEngineState>> bassEngineCache = new ConcurrentHashMap<>();

    @Override
    public EarphoneLiveData<BassEngineState> getBassEngineValueLiveData(String mac) {
        // Built on the first call for an address and registered for message 10007 with that
        // address; later calls return the same object, so its value is shared by all observers of
        // that earphone.
        return this.bassEngineCache.computeIfAbsent(mac, address ->
                new MessengerClientLiveData<BassEngineState>(10007, argBundle(address), new DispatchFunction(this, 1)));
    }

    /**
     * The list last received for the address, or an empty list before the first reply.
     */
    @Override
    public List<EqData> getEqInfoList(String mac) {
        // When the live data holds no value yet, for instance before any reply, this returns
        // Collections.emptyList(), which is immutable, so callers must not add to the result.
        List<EqData> list = observeEqInfo(mac).getValue();
        return list != null ? list : Collections.emptyList();
    }

    @Override
    public EarphoneLiveData<List<EqData>> observeEqInfo(String mac) {
        return this.eqInfoCache.computeIfAbsent(mac, address ->
                new MessengerClientLiveData<List<EqData>>(10006, argBundle(address), new CaseDispatcher(this, 4)));
    }

    /**
     * Read from the device info this process keeps for the address, as the main process does;
     * 0 when it has none.
     */
    @Override
    public int getEqualizerModeType(String mac) {
        // A null mac is looked up as "" so the map is never queried with null. An unknown address,
        // or a device without equalizer info, yields 0.
        DeviceInfo deviceInfo = DeviceInfoManager.getInstance().deviceInfoMap.get(mac == null ? "" : mac);
        if (deviceInfo != null && deviceInfo.getEqualizerModeInfo() != null) {
            return deviceInfo.getEqualizerModeInfo().getEqualizerModeType();
        }
        return 0;
    }

    @Override
    public void requestAllEqInfo(String mac) {
        MessengerClient.INSTANCE.sendRequest(10002, argBundle(mac));
    }

    @Override
    public void requestEqDetail(String mac) {
        MessengerClient.INSTANCE.sendRequest(10008, argBundle(mac));
    }

    @Override
    public void requestEqParams(String mac) {
        MessengerClient.INSTANCE.sendRequest(10004, argBundle(mac));
    }

    @Override
    public void setEqInfo(String mac, EqData eqData, int action) {
        // The EQ data is sent as JSON text under "arg2" and the action as an int under "arg3". The
        // receiving side reads these exact keys, so renaming one breaks the call.
        Bundle bundle = argBundle(mac);
        bundle.putString("arg2", JsonUtils.toJson(eqData));
        bundle.putInt("arg3", action);
        MessengerClient.INSTANCE.sendRequest(10003, bundle);
    }

    /**
     * Every message starts from a new Bundle that holds only the address, so one request's extra
     * arguments never reach another request.
     */
    private static Bundle argBundle(String mac) {
        Bundle bundle = new Bundle();
        bundle.putString("arg1", mac);
        return bundle;
    }
}
