/*
 * Client-side implementation of the same repository contract: every method sends the address as
 * "arg1" to another process through MessengerClient and converts the answer. Invalid or null
 * addresses are rejected locally before any message is sent, and boolean queries treat a null
 * answer as false.
 */
package renmezo.repository;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.util.ArrayMap;

import com.oplus.melody.leaudio.model.LeAudioRepository;
import com.oplus.melody.model.repository.earphone.SetCommandDTO;

import java.util.concurrent.CompletableFuture;

import app.dispatch4.ValueConverter;
import app.livedata.MessengerClient;
import app.livedata.MessengerClientLiveData;

import app.ui.PreferenceUtils;

import util.AppContext;

import livedata.EarphoneLiveData;

/**
 * Client side: each call sends a request code over MessengerClient. The codes must match what the
 * serving side handles, for example 25005, 25006 and 25007 in
 * RenmeZoRemoteRepository.handleMessage.
 */
public final class RenmeZoRepositoryImpl extends LeAudioRepository {
    public static final int FLAG_NONE;

    static {
        FLAG_NONE = 0;
    }

    @Override
    public CompletableFuture<SetCommandDTO> changeRenmeZoMode(String str, boolean enable) {
        Bundle bundle = new Bundle();
        bundle.putString("arg1", str);
        bundle.putBoolean("arg2", enable);
        // BundleValueFunction takes the reply Bundle's "value" string as is, and
        // SET_COMMAND_FROM_JSON_A then converts it. If the request fails, both thenApply steps are
        // skipped and the returned future fails too.
        return MessengerClient.INSTANCE.sendRequest(25006, bundle).thenApply(new BundleValueFunction(String.class, 0)).thenApply(ValueConverter.SET_COMMAND_FROM_JSON_A);
    }

    @Override
    public String getGroupOtherDevice(String str) {
        // Returns null without a query for an invalid address, the same result as having no
        // partner device.
        if (!BluetoothAdapter.checkBluetoothAddress(str)) {
            return null;
        }
        ArrayMap<String, String> arrayMap = new ArrayMap<>();
        arrayMap.put("arg1", str);
        return (String) MessengerClient.INSTANCE.queryValue(AppContext.context, 25004, arrayMap, ValueConverter.PASSTHROUGH_STRING);
    }

    @Override
    public EarphoneLiveData<String> getSwitchStatusChanged() {
        // Each call builds a new live data bound to code 25007, which the serving side answers by
        // streaming its switchStatus.
        return new MessengerClientLiveData<>(25007);
    }

    @Override
    public boolean isRenmeZoDevice(BluetoothDevice bluetoothDevice) {
        // A null device answers false without a query.
        if (bluetoothDevice == null) {
            return false;
        }
        ArrayMap arrayMap = new ArrayMap<>();
        arrayMap.put("arg1", bluetoothDevice.getAddress());
        Boolean result = (Boolean) MessengerClient.INSTANCE.queryValue(AppContext.context, 25001, arrayMap, ValueConverter.PARSE_BOOL_A);
        // A null reply counts as false.
        return result != null && result.booleanValue();
    }

    @Override
    public boolean isRenmeZoOpen(String str) {
        if (!BluetoothAdapter.checkBluetoothAddress(str)) {
            return false;
        }
        ArrayMap arrayMap = new ArrayMap<>();
        arrayMap.put("arg1", str);
        Boolean result = (Boolean) MessengerClient.INSTANCE.queryValue(AppContext.context, 25003, arrayMap, ValueConverter.PARSE_BOOL_B);
        return result != null && result.booleanValue();
    }

    @Override
    public boolean isLeOnlyDevice(String str) {
        if (!BluetoothAdapter.checkBluetoothAddress(str)) {
            return false;
        }
        ArrayMap arrayMap = new ArrayMap<>();
        arrayMap.put("arg1", str);
        Boolean result = (Boolean) MessengerClient.INSTANCE.queryValue(AppContext.context, 25002, arrayMap, ValueConverter.PARSE_BOOL_C);
        return result != null && result.booleanValue();
    }

    @Override
    public void requestRenmeZoInfo(String str) {
        Bundle bundle = PreferenceUtils.createBundle("arg1", str);
        // The returned future is ignored, so the caller never sees whether the request succeeded.
        MessengerClient.INSTANCE.sendRequest(25005, bundle);
    }
}
