/*
 * Wraps the Room connected-device DAO in a lazily created singleton that encrypts each device's
 * MAC address and name before they reach the database. Each write either runs its entries through
 * DeviceEncryptConsumer into a new list or encrypts one entity with encryptDevice, then forwards
 * the result to mDelegate. When the database or its DAO is unavailable, mDelegate stays null and
 * writes return 0 or {0}. getAllDevices returns mDevicesLiveData, and the constructor registers a
 * ChangeObserver on the delegate's device LiveData.
 */
package com.oplus.melody.model.db;

import android.bluetooth.BluetoothAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.livedata.LiveDataExtensionsKt;

import livedata.EarphoneLiveData;

import observer.SentinelLiveData;

import app.headset.ChangeObserver;

import util.AppContext;

public class ConnectedDeviceEncryptDao extends ConnectedDeviceDao {
    /**
     * Returned by getAllDevices in place of the delegate's own LiveData.
     */
    public final SentinelLiveData<List<DeviceInfoEntity>> mDevicesLiveData;
    public final Map<String, SentinelLiveData<List<DeviceInfoEntity>>> mLiveDataMap;
    public ConnectedDeviceDao mDelegate;

    /**
     * volatile so the double-checked lock in getInstance publishes a fully built instance.
     */
    public static volatile ConnectedDeviceEncryptDao sInstance;

    private ConnectedDeviceEncryptDao() {
        mDevicesLiveData = new SentinelLiveData<>();
        mLiveDataMap = new ConcurrentHashMap<>();
        mDelegate = null;
        MelodyDatabase db = MelodyDatabase.getInstance(AppContext.context);
        if (db != null) {
            mDelegate = db.getConnectedDeviceDao();
        }
        if (mDelegate == null) {
            return;
        }
        // Observation is set up only when a delegate exists.
        LiveDataExtensionsKt.observeSafely(mDelegate.getAllDevices(), new ChangeObserver(this, 2));
    }

    public static ConnectedDeviceEncryptDao getInstance() {
        if (sInstance == null) {
            synchronized (ConnectedDeviceEncryptDao.class) {
                if (sInstance == null) {
                    sInstance = new ConnectedDeviceEncryptDao();
                }
            }
        }
        return sInstance;
    }

    @Override
    public int update(List<DeviceInfoEntity> list) {
        List<DeviceInfoEntity> result = new ArrayList<>();
        // A null or empty list returns 0 without touching the delegate.
        if (list == null || list.isEmpty()) {
            return 0;
        }
        // Each entity is handed to DeviceEncryptConsumer along with result, and the delegate
        // receives result rather than the caller's list.
        list.forEach(new DeviceEncryptConsumer(this, result, 1));
        if (mDelegate != null) {
            return mDelegate.update(result);
        }
        return 0;
    }

    @Override
    public int delete(List<DeviceInfoEntity> list) {
        List<DeviceInfoEntity> result = new ArrayList<>();
        if (list == null || list.isEmpty()) {
            return 0;
        }
        list.forEach(new DeviceEncryptConsumer(this, result, 2));
        if (mDelegate != null) {
            return mDelegate.delete(result);
        }
        return 0;
    }

    @Override
    public long[] insert(List<DeviceInfoEntity> list) {
        List<DeviceInfoEntity> result = new ArrayList<>();
        if (list == null || list.isEmpty()) {
            // Empty input and a missing delegate both report a single zero id rather than an empty
            // array.
            return new long[]{0L};
        }
        list.forEach(new DeviceEncryptConsumer(this, result, 0));
        if (mDelegate != null) {
            return mDelegate.insert(result);
        }
        return new long[]{0L};
    }

    /**
     * Sets the encrypted MAC and name on the object BeanCopier.copyOf returns; its other fields
     * are whatever that copy holds.
     */
    public final DeviceInfoEntity encryptDevice(DeviceInfoEntity device) {
        Object clone = diagnosis.BeanCopier.copyOf(device, DeviceInfoEntity.class);
        DeviceInfoEntity delegateDevice = (DeviceInfoEntity) clone;
        delegateDevice.setMacAddress(DeviceAddressCrypto.encrypt(device.getMacAddress()));
        delegateDevice.setName(DeviceAddressCrypto.encrypt(device.getName()));
        return delegateDevice;
    }

    @Override
    public int deleteDevice(DeviceInfoEntity info) {
        DeviceInfoEntity encryptInfo = encryptDevice(info);
        if (mDelegate != null) {
            return mDelegate.deleteDevice(encryptInfo);
        }
        return 0;
    }

    @Override
    public int getDeviceCount() {
        int count = 0;
        if (mDelegate != null) {
            count = mDelegate.getDeviceCount();
        }
        return count;
    }

    @Override
    public int insertSource(DeviceInfoEntity device) {
        // Null devices return 0 before any encryption.
        if (device == null) {
            return 0;
        }
        DeviceInfoEntity encryptInfo = encryptDevice(device);
        int count = 0;
        if (mDelegate != null) {
            // The delegate's insertSource may fall back to its own updateDevice, which then
            // receives the already encrypted entity.
            count = mDelegate.insertSource(encryptInfo);
        }
        return count;
    }

    @Override
    public EarphoneLiveData<List<DeviceInfoEntity>> getAllDevices() {
        return mDevicesLiveData;
    }

    @Override
    public int updateDevice(DeviceInfoEntity info) {
        int count = 0;
        // Only addresses in the Bluetooth form of six upper-case hex pairs joined by colons, e.g.
        // "00:11:22:AA:BB:CC", are encrypted and updated; anything else returns 0.
        if (BluetoothAdapter.checkBluetoothAddress(info.getMacAddress())) {
            DeviceInfoEntity encryptInfo = encryptDevice(info);
            if (mDelegate != null) {
                count = mDelegate.updateDevice(encryptInfo);
            }
        }
        return count;
    }

    @Override
    public void updateLastConnected(String address, long time) {
        // The isEncrypted check keeps an address from being encrypted twice; invalid or already
        // encrypted addresses are ignored without a result.
        if (BluetoothAdapter.checkBluetoothAddress(address) && !DeviceAddressCrypto.isEncrypted(address)) {
            String encryptAddress = DeviceAddressCrypto.encrypt(address);
            if (mDelegate != null) {
                mDelegate.updateLastConnected(encryptAddress, time);
            }
        }
    }
}
