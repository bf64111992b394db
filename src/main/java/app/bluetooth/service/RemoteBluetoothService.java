/*
 * Offers the same Bluetooth service interface in a process that does not own the state, forwarding
 * each query as a numbered message. The two LiveData fields subscribe with codes 8001 and 8003,
 * which the local handleMessage turns into listeners, and setBluetoothEnabled sends 8002. Each
 * device query packs its arguments as strings into an ArrayMap under arg1 and arg2. It then gets
 * its answer from MessengerClient.queryValue with its own code and mapper. A null device or a null
 * answer becomes false or 0.
 */
package app.bluetooth.service;

import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.ArrayMap;

import com.oplus.melody.alive.component.health.module.ResultMapper;
import com.oplus.melody.alive.component.health.module.StateMapper;
import com.oplus.melody.model.bluetooth.BluetoothReceiveDTO;


import app.livedata.MessengerClient;
import app.livedata.MessengerClientLiveData;

import util.AppContext;

import androidx.lifecycle.LiveData;

public final class RemoteBluetoothService extends BluetoothServiceBase {
    public final LiveData<BluetoothReceiveDTO<? extends Parcelable>> receiveData = new MessengerClientLiveData(8001, null, ResultMapper.c);
    public final LiveData<Boolean> enabledState = new MessengerClientLiveData(8003);

    @Override
    public LiveData<BluetoothReceiveDTO<? extends Parcelable>> getReceiveData() {
        return this.receiveData;
    }

    @Override
    public LiveData<Boolean> getEnabledState() {
        return this.enabledState;
    }

    @Override
    public int getConnectionState(BluetoothDevice bluetoothDevice, int i10) {
        Integer num;
        if (bluetoothDevice != null) {
            ArrayMap arrayMap = new ArrayMap<>();
            arrayMap.put("arg1", bluetoothDevice.getAddress());
            // The profile goes as a decimal string because the map carries strings; here the
            // address is arg1 and the profile is arg2.
            arrayMap.put("arg2", Integer.toString(i10));
            num = (Integer) MessengerClient.INSTANCE.queryValue(AppContext.context, 8004, arrayMap, StateMapper.m);
        } else {
            num = null;
        }
        // Either a null device or no answer from the query yields 0.
        return num != null ? num.intValue() : 0;
    }

    @Override
    public boolean isDeviceConnected(BluetoothDevice bluetoothDevice) {
        if (bluetoothDevice == null) {
            return false;
        }
        ArrayMap arrayMap = new ArrayMap<>();
        arrayMap.put("arg1", bluetoothDevice.getAddress());
        Boolean bool = (Boolean) MessengerClient.INSTANCE.queryValue(AppContext.context, 8006, arrayMap, ResultMapper.g);
        // A null answer counts the same as false.
        if (bool == null || !bool.booleanValue()) {
            return false;
        }
        return true;
    }

    @Override
    public boolean isDeviceBonded(BluetoothDevice bluetoothDevice) {
        if (bluetoothDevice == null) {
            return false;
        }
        ArrayMap arrayMap = new ArrayMap<>();
        arrayMap.put("arg1", bluetoothDevice.getAddress());
        Boolean bool = (Boolean) MessengerClient.INSTANCE.queryValue(AppContext.context, 8009, arrayMap, StateMapper.l);
        if (bool == null || !bool.booleanValue()) {
            return false;
        }
        return true;
    }

    @Override
    public boolean isDeviceSupported(BluetoothDevice bluetoothDevice) {
        if (bluetoothDevice == null) {
            return false;
        }
        ArrayMap arrayMap = new ArrayMap<>();
        arrayMap.put("arg1", bluetoothDevice.getAddress());
        Boolean bool = (Boolean) MessengerClient.INSTANCE.queryValue(AppContext.context, 8005, arrayMap, ResultMapper.e);
        if (bool == null || !bool.booleanValue()) {
            return false;
        }
        return true;
    }

    @Override
    public boolean isProfileActive(int i10, BluetoothDevice bluetoothDevice) {
        if (bluetoothDevice == null) {
            return false;
        }
        ArrayMap arrayMap = new ArrayMap<>();
        // The order is the reverse of getConnectionState, with the profile in arg1 and the address
        // in arg2. For example, profile 1 gives {arg1="1", arg2=address}.
        arrayMap.put("arg1", Integer.toString(i10));
        arrayMap.put("arg2", bluetoothDevice.getAddress());
        Boolean bool = (Boolean) MessengerClient.INSTANCE.queryValue(AppContext.context, 8007, arrayMap, ResultMapper.f);
        if (bool == null || !bool.booleanValue()) {
            return false;
        }
        return true;
    }

    @Override
    public void setBluetoothEnabled(boolean z10) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("arg1", z10);
        // Only the flag is sent; the local handler for 8002 sets its value from its own permission
        // check.
        MessengerClient.INSTANCE.sendRequest(8002, bundle);
    }
}
