/*
 * Main-process EQ repository. It reads EQ lists and mode type for a device from DeviceInfoManager,
 * and sends EQ requests to the Bluetooth service as command intents. handleMessage() serves the
 * same operations to other processes: simple requests get an empty reply, and listen requests are
 * passed to MessengerServerHelper together with the matching live data. The constructor subscribes
 * to Bluetooth enabled state, so turning Bluetooth off fails pending futures and empties every
 * cached EQ list.
 */
package app.melody.eq;


import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;


import app.bluetooth.service.BluetoothServiceBase;
import app.dispatch4.ObserverDispatcher;
import app.dispatch4.ValueConverter;
import app.livedata.LiveDataExtensionsKt;
import app.livedata.MessengerServerHelper;
import observer.SentinelLiveData;

import btsdk.util.BtsdkUtils;

import com.oplus.melody.btsdk.multidevice.DeviceInfoManager;
import com.oplus.melody.btsdk.protocol.commands.EqInfo;
import com.oplus.melody.btsdk.spp.common.parcel.DeviceInfo;
import com.oplus.melody.model.repository.earphone.EarphoneValueMapper;
import com.oplus.melody.model.repository.earphone.SetCommandDTO;

import command.ServiceCommandUtils;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import livedata.EarphoneLiveData;

import util.AppContext;
import util.JsonUtils;
import logging.LogBuilder;
import util.Logger2;

public final class EqRepositoryLocalImpl extends EqRepository {

    public static final int DEFAULT_VALUE = 0;

    /**
     * One bass-engine state live data shared by every device; getBassEngineValueLiveData ignores
     * its address.
     */
    public final SentinelLiveData<BassEngineState> eqStatus = new SentinelLiveData<>();

    /**
     * One EQ list live data per address, created on first request; ConcurrentHashMap rejects null
     * keys, so the address passed in must not be null.
     */
    public final Map<String, SentinelLiveData<List<EqData>>> eqInfoCache = new ConcurrentHashMap<>();

    public final Map<String, CompletableFuture<SetCommandDTO>> pendingFutures = new ConcurrentHashMap<>();

    @Override
    public EarphoneLiveData<BassEngineState> getBassEngineValueLiveData(String mac) {
        return eqStatus;
    }

    @Override
    public List<EqData> getEqInfoList(String mac) {
        // A null address is looked up as "", which finds no device, so the empty list is returned.
        String finalMac = mac == null ? "" : mac;
        DeviceInfo deviceInfo = DeviceInfoManager.getInstance().deviceInfoMap.get(finalMac);
        if (deviceInfo != null && deviceInfo.getEqInfoList() != null) {
            // Each EqInfo is mapped to EqData, so callers get new objects rather than the device's
            // own entries.
            return (List<EqData>) deviceInfo.getEqInfoList().stream()
                    .map(EarphoneValueMapper.eqInfoMapper)
                    .collect(Collectors.toList());
        }
        return Collections.emptyList();
    }

    @Override
    public EarphoneLiveData<List<EqData>> observeEqInfo(String mac) {
        // Shares its map and factory with getOrCreateEqInfoLiveData, so both return the same live
        // data for the same address.
        return eqInfoCache.computeIfAbsent(mac, ValueConverter.NEW_CALLBACK_HOLDER_B);
    }

    @Override
    public int getEqualizerModeType(String mac) {
        String finalMac = mac == null ? "" : mac;
        DeviceInfo deviceInfo = DeviceInfoManager.getInstance().deviceInfoMap.get(finalMac);
        if (deviceInfo != null && deviceInfo.getEqualizerModeInfo() != null) {
            return deviceInfo.getEqualizerModeInfo().getEqualizerModeType();
        }
        // Returned when the device or its mode info is unknown, including for a null address.
        return DEFAULT_VALUE;
    }

    // Handles requests forwarded from other processes through the messenger server
    @Override
    public boolean handleMessage(Message message) {
        Bundle data = message.getData();
        // The address arrives as "arg1"; for set requests, "arg2" holds the EqData as JSON and
        // "arg3" holds the action.
        switch (message.what) {
            case 10002:
                requestAllEqInfo(data.getString("arg1"));
                break;
            case 10003:
                // JSON that does not parse leaves eqData null; the request is then skipped, but
                // the caller still gets the empty reply.
                EqData eqData = JsonUtils.fromJson(data.getString("arg2"), EqData.class);
                if (eqData != null) {
                    setEqInfo(data.getString("arg1"), eqData, data.getInt("arg3"));
                }
                break;
            case 10004:
                requestEqParams(data.getString("arg1"));
                break;
            // Listen requests return without the empty reply below, because startListen takes over
            // the message and replies with the live data's values.
            case 10006:
                SentinelLiveData<List<EqData>> eqInfoLiveData = getOrCreateEqInfoLiveData(data.getString("arg1"));
                MessengerServerHelper.INSTANCE.startListen(message, eqInfoLiveData);
                return true;
            case 10007:
                data.getString("arg1");
                MessengerServerHelper.INSTANCE.startListen(message, eqStatus);
                return true;
            case 10008:
                requestEqDetail(data.getString("arg1"));
                break;
            // These codes are accepted but do nothing except receive the empty reply.
            case 10001:
            case 10005:
                break;
            default:
                // Returning false marks the message as unhandled here.
                return false;
        }
        // Reached only by the fire-and-forget cases, which get a null-valued reply once their
        // command has been sent.
        MessengerServerHelper.INSTANCE.reply(message, null);
        return true;
    }

    @Override
    public void requestAllEqInfo(String mac) {
        // Only this request checks the address; the detail and params requests send whatever they
        // are given, including null.
        if (TextUtils.isEmpty(mac)) {
            Logger2.log(6, "EqRepository", "requestAllEqInfo address is empty!");
            return;
        }
        Logger2.debug("EqRepository", LogBuilder.of("requestAllEqInfo : ").append(Logger2.maskAddress(mac)).toString());
        Context context = AppContext.context;
        ServiceCommandUtils.sendCommand(context, 4113, "param_address", mac, context);
    }

    @Override
    public void requestEqDetail(String mac) {
        Context context = AppContext.context;
        ServiceCommandUtils.sendCommand(context, 4163, "param_address", mac, context);
    }

    @Override
    public void requestEqParams(String mac) {
        Context context = AppContext.context;
        ServiceCommandUtils.sendCommand(context, 4112, "param_address", mac, context);
    }

    @Override
    public void setEqInfo(String mac, EqData eqData, int action) {
        Logger2.debug("EqRepository", new StringBuilder().append("setEqInfo action : ").append(action).append(", eqInfo : ").append(eqData)
                .append("adr : ").append(Logger2.maskAddress(mac)).toString());
        Context context = AppContext.context;
        // Converting first gives the intent its own copies of the band arrays.
        EqInfo eqInfo = eqData.toEqInfo();
        Intent intent = BtsdkUtils.newServiceIntent(context, 4114);
        intent.putExtra("param_address", mac);
        intent.putExtra("param_eq_info", eqInfo);
        intent.putExtra("param_set_eq_action", action);
        BtsdkUtils.sendServiceIntent(context, intent);
    }

    public EqRepositoryLocalImpl() {

        // Construction registers Bluetooth service state and receive-data observers. getInstance()
        // builds this class once per process, so each is registered once.
        LiveDataExtensionsKt.observeSafely(BluetoothServiceBase.getInstance().getEnabledState(), new ObserverDispatcher(this, 6));
        LiveDataExtensionsKt.observeSafely(BluetoothServiceBase.getInstance().getReceiveData(), new ObserverDispatcher(this, 7));
    }

    /**
     * When Bluetooth goes off no reply can arrive any more: waiting EQ commands fail and the
     * cached EQ lists are emptied, so screens do not show a stale selection.
     */
    public void onEnabledStateChanged(Boolean enabled) {
        // A null state is treated like enabled and ignored; only an explicit false clears state.
        if (enabled == null || enabled) {
            return;
        }
        Logger2.debug("EqRepository", "bluetooth disabled, clear eq state");
        for (CompletableFuture<SetCommandDTO> future : this.pendingFutures.values()) {
            future.completeExceptionally(new IllegalStateException("bluetooth disabled"));
        }
        // Each future is completed before the map is cleared, so no caller is left waiting on a
        // future that can no longer be found.
        this.pendingFutures.clear();
        for (SentinelLiveData<List<EqData>> liveData : this.eqInfoCache.values()) {
            liveData.postValue(Collections.emptyList());
        }
    }

    /**
     * Used by handleMessage to get the live data that a remote listener should follow; it is the
     * same instance that observeEqInfo returns for that address.
     */
    public SentinelLiveData<List<EqData>> getOrCreateEqInfoLiveData(String mac) {
        return eqInfoCache.computeIfAbsent(mac, ValueConverter.NEW_CALLBACK_HOLDER_B);
    }
}
