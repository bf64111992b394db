/*
 * Wraps the Room DAO so that entities reach the database with an encrypted device address, and
 * keeps in-memory LiveData lists that can answer reads without a query. A single lazily created
 * instance obtains the real DAO from MelodyDatabase and observes its whole table through a
 * ChangeObserver. If no database is available, the delegate stays null and every write returns 0,
 * or {0} for insert. insertEntity, deleteEntity and updateEntity encrypt a copy, so the caller's
 * object keeps its address. Reads check entitiesByAddress first, keyed by the address as passed
 * in; only listByProductId falls back to the delegate.
 */
package com.oplus.melody.model.db;

import android.bluetooth.BluetoothAdapter;

import app.callbacks.DispatchConsumer;
import app.dispatch3.TaggedConsumer;
import app.headset.ChangeObserver;
import app.livedata.LiveDataExtensionsKt;
import observer.SentinelLiveData;
import util.AppContext;
import androidx.lifecycle.LiveData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class HearingEnhancementEncryptDao extends HearingEnhancementDao {
    /**
     * Returned as is by observeEntities; deleteEntity removes matching entries from the list it
     * currently holds, in place.
     */
    public final SentinelLiveData<List<HearingEnhancementEntity>> allEntitiesLiveData;
    /**
     * Null when MelodyDatabase.getInstance returned null; each write and query checks it before
     * calling through.
     */
    public HearingEnhancementDao delegate;
    /**
     * Entries are created only by observeByProductId and are looked up with the address exactly as
     * callers pass it.
     */
    public final Map<String, SentinelLiveData<List<HearingEnhancementEntity>>> entitiesByAddress;
    /**
     * volatile so that the double-checked locking in getInstance publishes a fully constructed
     * object to other threads.
     */
    public static volatile HearingEnhancementEncryptDao instance = null;

    private HearingEnhancementEncryptDao() {
        this.allEntitiesLiveData = new SentinelLiveData<>();
        this.entitiesByAddress = new ConcurrentHashMap<>();
        this.delegate = null;
        MelodyDatabase melodyDatabase = MelodyDatabase.getInstance(AppContext.context);
        if (melodyDatabase != null) {
            this.delegate = melodyDatabase.getHearingEnhancementDao();
        }
        HearingEnhancementDao hearingEnhancementDao = this.delegate;
        if (hearingEnhancementDao == null) {
            return;
        }
        // Reached only with a non-null delegate; the delegate's observeEntities LiveData reruns on
        // table changes and feeds this ChangeObserver.
        LiveDataExtensionsKt.observeSafely(hearingEnhancementDao.observeEntities(), new ChangeObserver(this, 3));
    }

    public static HearingEnhancementEncryptDao getInstance() {
        if (instance == null) {
            synchronized (HearingEnhancementEncryptDao.class) {
                if (instance == null) {
                    instance = new HearingEnhancementEncryptDao();
                }
            }
        }
        return instance;
    }

    /**
     * The encrypted address is set on the copy from BeanCopier, not on the argument.
     */
    public final HearingEnhancementEntity copyWithEncryptedAddress(HearingEnhancementEntity hearingEnhancementEntity) {
        HearingEnhancementEntity copy = diagnosis.BeanCopier.copyOf(hearingEnhancementEntity, HearingEnhancementEntity.class);
        copy.setAddress(DeviceAddressCrypto.encrypt(hearingEnhancementEntity.getAddress()));
        return copy;
    }

    /**
     * Null or empty input returns 0 before anything else runs. Otherwise each element goes through
     * DaoListConsumer, which fills the list later handed to the delegate. The cache entry is
     * chosen by the first element's address only.
     */
    @Override
    public int delete(List<HearingEnhancementEntity> list) {
        ArrayList arrayList = new ArrayList();
        if (list != null && !list.isEmpty()) {
            list.forEach(new DaoListConsumer(this, arrayList, 0));
            SentinelLiveData<List<HearingEnhancementEntity>> value = this.entitiesByAddress.get(list.get(0).getAddress());
            if (value != null && value.getValue() != null) {
                list.forEach(new TaggedConsumer(value, 2));
            }
            if (this.allEntitiesLiveData.getValue() != null) {
                list.forEach(new DispatchConsumer(this, 5));
            }
            HearingEnhancementDao hearingEnhancementDao = this.delegate;
            if (hearingEnhancementDao != null) {
                return hearingEnhancementDao.delete(arrayList);
            }
            return 0;
        }
        return 0;
    }

    /**
     * Null or empty input returns the one-element array {0}, and so does a missing delegate;
     * otherwise the delegate's ids are returned for the list that DaoListConsumer builds.
     */
    @Override
    public long[] insert(List<HearingEnhancementEntity> list) {
        ArrayList arrayList = new ArrayList();
        if (list != null && !list.isEmpty()) {
            list.forEach(new DaoListConsumer(this, arrayList, 1));
            HearingEnhancementDao hearingEnhancementDao = this.delegate;
            return hearingEnhancementDao != null ? hearingEnhancementDao.insert(arrayList) : new long[]{0};
        }
        return new long[]{0};
    }

    /**
     * An empty list returns 0 without reaching the delegate.
     */
    @Override
    public int update(List<HearingEnhancementEntity> list) {
        ArrayList arrayList = new ArrayList();
        if (!list.isEmpty()) {
            list.forEach(new DaoListConsumer(this, arrayList, 2));
            HearingEnhancementDao hearingEnhancementDao = this.delegate;
            if (hearingEnhancementDao != null) {
                return hearingEnhancementDao.update(arrayList);
            }
            return 0;
        }
        return 0;
    }

    /**
     * The cache is searched with the caller's address as given, while the database delete receives
     * the copy with the encrypted address. Matches are removed from the lists the LiveData objects
     * already hold, without posting a new value.
     */
    @Override
    public int deleteEntity(HearingEnhancementEntity hearingEnhancementEntity) {
        HearingEnhancementEntity hearingEntity = copyWithEncryptedAddress(hearingEnhancementEntity);
        SentinelLiveData<List<HearingEnhancementEntity>> liveData = this.entitiesByAddress.get(hearingEnhancementEntity.getAddress());
        if (liveData != null && liveData.getValue() != null) {
            HearingEnhancementEntity matchEntity = HearingEnhancementEntity.findMatchEntity(liveData.getValue(), hearingEnhancementEntity);
            if (matchEntity != null) {
                liveData.getValue().remove(matchEntity);
            }
        }
        if (this.allEntitiesLiveData.getValue() != null) {
            HearingEnhancementEntity matchEntity = HearingEnhancementEntity.findMatchEntity(this.allEntitiesLiveData.getValue(), hearingEnhancementEntity);
            if (matchEntity != null) {
                this.allEntitiesLiveData.getValue().remove(matchEntity);
            }
        }
        HearingEnhancementDao hearingEnhancementDao = this.delegate;
        if (hearingEnhancementDao != null) {
            return hearingEnhancementDao.deleteEntity(hearingEntity);
        }
        return 0;
    }

    /**
     * No entry registers a new, empty SentinelLiveData under the address and returns it. An entry
     * with data returns a new LiveData posted with a copy of that data, leaving the registered one
     * in place. An entry whose value is null returns a new LiveData that is neither filled nor
     * registered.
     */
    @Override
    public LiveData<List<HearingEnhancementEntity>> observeByProductId(String address) {
        SentinelLiveData<List<HearingEnhancementEntity>> liveData = this.entitiesByAddress.get(address);
        SentinelLiveData<List<HearingEnhancementEntity>> sentinelLiveData = new SentinelLiveData<>();
        if (liveData == null) {
            this.entitiesByAddress.put(address, sentinelLiveData);
        } else if (liveData.getValue() != null) {
            sentinelLiveData.postValue(new ArrayList<>(liveData.getValue()));
        }
        return sentinelLiveData;
    }

    @Override
    public int insertEntity(HearingEnhancementEntity hearingEnhancementEntity) {
        if (hearingEnhancementEntity == null) {
            return 0;
        }
        HearingEnhancementEntity hearingEntity = copyWithEncryptedAddress(hearingEnhancementEntity);
        HearingEnhancementDao hearingEnhancementDao = this.delegate;
        if (hearingEnhancementDao != null) {
            return hearingEnhancementDao.insertEntity(hearingEntity);
        }
        return 0;
    }

    @Override
    public LiveData<List<HearingEnhancementEntity>> observeEntities() {
        return this.allEntitiesLiveData;
    }

    /**
     * A cached list is returned as a copy. Otherwise the delegate is queried with the encrypted
     * address, and each row is passed to DispatchConsumer along with the caller's address. Those
     * rows are returned without being stored in entitiesByAddress, and a null or empty result
     * becomes Collections.emptyList().
     */
    @Override
    public List<HearingEnhancementEntity> listByProductId(String address) {
        List<HearingEnhancementEntity> value;
        SentinelLiveData<List<HearingEnhancementEntity>> liveData = this.entitiesByAddress.get(address);
        if (liveData != null && liveData.getValue() != null) {
            return new ArrayList<>(liveData.getValue());
        }
        String strEncrypt = DeviceAddressCrypto.encrypt(address);
        HearingEnhancementDao hearingEnhancementDao = this.delegate;
        if (hearingEnhancementDao != null) {
            value = hearingEnhancementDao.listByProductId(strEncrypt);
        } else {
            value = null;
        }
        if (value != null && !value.isEmpty()) {
            value.forEach(new DispatchConsumer(address, 4));
            return value;
        }
        return Collections.emptyList();
    }

    /**
     * Answers from the cache alone: null when no data is held for the address, otherwise the
     * entries whose uid equals the given one, which may be an empty list.
     */
    @Override
    public List<HearingEnhancementEntity> findByProductAndKey(String uid, String address) {
        SentinelLiveData<List<HearingEnhancementEntity>> sentinelLiveData = this.entitiesByAddress.get(address);
        if (sentinelLiveData != null && sentinelLiveData.getValue() != null) {
            ArrayList<HearingEnhancementEntity> arrayList = new ArrayList<>();
            for (HearingEnhancementEntity hearingEnhancementEntity : sentinelLiveData.getValue()) {
                if (hearingEnhancementEntity != null && uid.equals(hearingEnhancementEntity.getUid())) {
                    arrayList.add(hearingEnhancementEntity);
                }
            }
            return arrayList;
        }
        return null;
    }

    /**
     * Writes only when the address passes BluetoothAdapter.checkBluetoothAddress and
     * DeviceAddressCrypto.isEncrypted reports false; any other address returns 0 with no database
     * call.
     */
    @Override
    public int updateEntity(HearingEnhancementEntity hearingEnhancementEntity) {
        if (BluetoothAdapter.checkBluetoothAddress(hearingEnhancementEntity.getAddress()) && !DeviceAddressCrypto.isEncrypted(hearingEnhancementEntity.getAddress())) {
            HearingEnhancementEntity hearingEntity = copyWithEncryptedAddress(hearingEnhancementEntity);
            HearingEnhancementDao hearingEnhancementDao = this.delegate;
            if (hearingEnhancementDao != null) {
                return hearingEnhancementDao.updateEntity(hearingEntity);
            }
            return 0;
        }
        return 0;
    }
}
