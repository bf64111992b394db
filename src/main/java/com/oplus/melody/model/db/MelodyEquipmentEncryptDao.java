/*
 * Wraps the Room equipment DAO so that insertOrUpdate and the targeted updates write encrypted
 * values. MAC address, name, location address and country name go through
 * DeviceAddressCrypto.encrypt, and nonzero coordinates go through encryptCoordinate with a key
 * derived from the plaintext MAC. A single lazily created instance holds the inner DAO. When the
 * database is unavailable that DAO stays null, and each write method returns 0, an empty array or
 * nothing without touching storage. observeAll serves equipmentsSubject instead of the table's own
 * LiveData.
 */
package com.oplus.melody.model.db;

import android.bluetooth.BluetoothAdapter;
import android.text.TextUtils;

import app.livedata.LiveDataExtensionsKt;
import app.livedata.SerialHandlerExecutor;

import device.model.ChangeObserver;

import diagnosis.BeanCopier;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import observer.SentinelLiveData;

import util.AppContext;
import util.Logger2;

import androidx.lifecycle.Transformations;
import androidx.lifecycle.LiveData;

public class MelodyEquipmentEncryptDao extends MelodyEquipmentDao {
    /**
     * volatile lets the double-checked locking in getInstance see a fully constructed instance
     * without taking the lock on later calls.
     */
    public static volatile MelodyEquipmentEncryptDao instance;
    /**
     * Null when MelodyDatabase.getInstance returned null; every write method checks it first.
     */
    public MelodyEquipmentDao dao = null;
    /**
     * This is what observeAll hands out. No method in this class sets its value, but the observer
     * registered in the constructor is given this instance.
     */
    public final SentinelLiveData<List<EquipmentEntity>> equipmentsSubject = new SentinelLiveData<>();
    public final SerialHandlerExecutor executor = new SerialHandlerExecutor("MelodyEquipmentEncryptDao");

    private MelodyEquipmentEncryptDao() {
        MelodyDatabase database = MelodyDatabase.getInstance(AppContext.context);
        if (database != null) {
            this.dao = database.equipmentDao();
        }
        MelodyEquipmentDao melodyEquipmentDao = this.dao;
        if (melodyEquipmentDao == null) {
            return;
        }
        AtomicInteger atomicInteger = new AtomicInteger();
        // distinctUntilChanged passes a list on only when it differs from the previous one, so
        // re-queries that return the same rows are not forwarded.
        LiveDataExtensionsKt.observeSafely(Transformations.distinctUntilChanged(melodyEquipmentDao.observeAll()), new ChangeObserver(this, atomicInteger, 1));
    }

    /**
     * Returns a copy with MAC, name, location address and country name encrypted; productId,
     * colorId, autoOTASwitch, timestamp and firmwareVersionIgnored are not passed through the
     * cipher.
     */
    public final EquipmentEntity encryptEquipment(EquipmentEntity equipmentEntity) {
        EquipmentEntity encrypted = BeanCopier.copyOf(equipmentEntity, EquipmentEntity.class);
        encrypted.setMacAddress(DeviceAddressCrypto.encrypt(equipmentEntity.getMacAddress()));
        encrypted.setName(DeviceAddressCrypto.encrypt(equipmentEntity.getName()));
        encrypted.setLocationAddress(DeviceAddressCrypto.encrypt(equipmentEntity.getLocationAddress()));
        encrypted.setCountryName(DeviceAddressCrypto.encrypt(equipmentEntity.getCountryName()));
        // Double.compare treats only +0.0 as equal to 0.0, so 0.0 stays as it is while -0.0 or
        // 12.5 is encrypted. Longitude uses key flag false and latitude uses true.
        if (Double.compare(equipmentEntity.getLocationLongitude(), 0.0d) != 0) {
            encrypted.setLocationLongitude(DeviceAddressCrypto.encryptCoordinate(DeviceAddressCrypto.coordinateKey(equipmentEntity.getMacAddress(), false), equipmentEntity.getLocationLongitude()));
        }
        if (Double.compare(equipmentEntity.getLocationLatitude(), 0.0d) != 0) {
            encrypted.setLocationLatitude(DeviceAddressCrypto.encryptCoordinate(DeviceAddressCrypto.coordinateKey(equipmentEntity.getMacAddress(), true), equipmentEntity.getLocationLatitude()));
        }
        return encrypted;
    }

    /**
     * The unsynchronized read skips the lock once the instance is set. The second check inside the
     * lock stops two threads that both saw null from building two instances.
     */
    public static MelodyEquipmentEncryptDao getInstance() {
        if (instance == null) {
            synchronized (MelodyEquipmentEncryptDao.class) {
                if (instance == null) {
                    instance = new MelodyEquipmentEncryptDao();
                }
            }
        }
        return instance;
    }

    @Override
    public int delete(List<EquipmentEntity> list) {
        // A null or empty list returns 0 before any logging or access to the inner DAO.
        if (this.dao == null || list == null || list.isEmpty()) {
            return 0;
        }
        Logger2.debug("MelodyEquipmentEncryptDao", "delete " + list.size());
        // Each entity is mapped through EquipmentEncryptMapper before the inner delete, which
        // matches rows by the mapped macAddress.
        return this.dao.delete((List) list.stream().map(new EquipmentEncryptMapper(this, 0)).collect(Collectors.toList()));
    }

    @Override
    public long[] insert(List<EquipmentEntity> list) {
        // A null or empty list returns a new empty array without touching storage.
        if (this.dao == null || list == null || list.isEmpty()) {
            return new long[0];
        }
        Logger2.debug("MelodyEquipmentEncryptDao", "insert " + list.size());
        return this.dao.insert((List) list.stream().map(new EquipmentEncryptMapper(this, 0)).collect(Collectors.toList()));
    }

    @Override
    public int update(List<EquipmentEntity> list) {
        if (this.dao == null || list == null || list.isEmpty()) {
            return 0;
        }
        Logger2.debug("MelodyEquipmentEncryptDao", "update " + list.size());
        return this.dao.update((List) list.stream().map(new EquipmentEncryptMapper(this, 0)).collect(Collectors.toList()));
    }

    @Override
    public int insertOrUpdate(EquipmentEntity equipmentEntity) {
        // There is no address format check here, unlike the targeted updates. Any non-null entity
        // is encrypted once, and the inner DAO's update-then-insert then works on ciphertext.
        if (equipmentEntity == null || this.dao == null) {
            return 0;
        }
        Logger2.debug("MelodyEquipmentEncryptDao", "insertOrUpdate " + Logger2.maskSensitive(equipmentEntity.getMacAddress()));
        return this.dao.insertOrUpdate(encryptEquipment(equipmentEntity));
    }

    @Override
    public LiveData<List<EquipmentEntity>> observeAll() {
        return this.equipmentsSubject;
    }

    @Override
    public void setAutoOTASwitch(String macAddress, int autoOTASwitch) {
        // checkBluetoothAddress accepts only the upper-case colon form such as 00:11:22:AA:BB:CC.
        // A lower-case or null address makes the call return silently.
        if (this.dao == null || !BluetoothAdapter.checkBluetoothAddress(macAddress)) {
            return;
        }
        Logger2.debug("MelodyEquipmentEncryptDao", "setAutoOTASwitch " + autoOTASwitch + " " + Logger2.maskSensitive(macAddress));
        this.dao.setAutoOTASwitch(DeviceAddressCrypto.encrypt(macAddress), autoOTASwitch);
    }

    @Override
    public void setFirmwareVersionIgnored(String macAddress, String firmwareVersionIgnored) {
        if (this.dao == null || !BluetoothAdapter.checkBluetoothAddress(macAddress)) {
            return;
        }
        Logger2.debug("MelodyEquipmentEncryptDao", "update " + Logger2.maskSensitive(macAddress));
        // Only the MAC is encrypted; firmwareVersionIgnored is stored as given.
        this.dao.setFirmwareVersionIgnored(DeviceAddressCrypto.encrypt(macAddress), firmwareVersionIgnored);
    }

    @Override
    public void updateLocation(String macAddress, double longitude, double latitude, String locationAddress, String countryName, long timestamp) {
        if (this.dao == null || !BluetoothAdapter.checkBluetoothAddress(macAddress)) {
            return;
        }
        // Address and country are encrypted only when non-empty; null or an empty string is passed
        // through unchanged.
        Logger2.debug("MelodyEquipmentEncryptDao", "setLocation " + Logger2.maskSensitive(macAddress));
        // 0.0 is left unencrypted, as in encryptEquipment. Each axis uses the plaintext MAC with
        // its own flag: false for longitude and true for latitude.
        if (Double.compare(longitude, 0.0d) != 0) {
            longitude = DeviceAddressCrypto.encryptCoordinate(DeviceAddressCrypto.coordinateKey(macAddress, false), longitude);
        }
        if (Double.compare(latitude, 0.0d) != 0) {
            latitude = DeviceAddressCrypto.encryptCoordinate(DeviceAddressCrypto.coordinateKey(macAddress, true), latitude);
        }
        // The coordinates are stored in their encrypted form, as in encryptEquipment.
        this.dao.updateLocation(DeviceAddressCrypto.encrypt(macAddress), longitude, latitude, TextUtils.isEmpty(locationAddress) ? locationAddress : DeviceAddressCrypto.encrypt(locationAddress), TextUtils.isEmpty(countryName) ? countryName : DeviceAddressCrypto.encrypt(countryName), timestamp);
    }

    @Override
    public int updateInfo(String macAddress, String name, String productId, int colorId) {
        if (this.dao == null || !BluetoothAdapter.checkBluetoothAddress(macAddress)) {
            return 0;
        }
        Logger2.debug("MelodyEquipmentEncryptDao", "update " + Logger2.maskSensitive(macAddress));
        // MAC and name are encrypted but productId is not. The result is the inner row count, or 0
        // for a rejected address.
        return this.dao.updateInfo(DeviceAddressCrypto.encrypt(macAddress), DeviceAddressCrypto.encrypt(name), productId, colorId);
    }
}
