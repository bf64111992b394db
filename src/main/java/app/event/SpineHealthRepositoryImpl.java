/*
 * Implements the spine health repository over the app database's spine history DAO and the
 * Bluetooth service. The constructor looks up the DAO once and registers an observer on the
 * service's received data; history queries go to the DAO, while addSpineData sends a request to
 * the device through BtsdkUtils. If the database is unavailable, the DAO stays null and both
 * queries return null rather than throwing.
 */
package app.event;

import android.text.TextUtils;

import app.bluetooth.service.BluetoothServiceBase;
import app.livedata.LiveDataExtensionsKt;

import btsdk.util.BtsdkUtils;

import com.oplus.melody.model.db.MelodyDatabase;
import com.oplus.melody.model.db.SpineHistoryData;
import com.oplus.melody.model.db.SpineHistoryDataDao;

import java.util.List;

import observer.SentinelLiveData;

import util.AppContext;
import util.Logger2;

public final class SpineHealthRepositoryImpl extends SpineHealthRepository {

    public final SentinelLiveData<Integer> spineStateLiveData = new SentinelLiveData<>();

    public final SentinelLiveData<Integer> spineCountLiveData = new SentinelLiveData<>();

    /**
     * Null when MelodyDatabase.getInstance returned null; every read checks this first.
     */
    public final SpineHistoryDataDao spineHistoryDao;

    public SpineHealthRepositoryImpl() {
        MelodyDatabase melodyDatabase = MelodyDatabase.getInstance(AppContext.context);
        if (melodyDatabase != null) {
            spineHistoryDao = melodyDatabase.spineHistoryDataDao();
        } else {
            spineHistoryDao = null;
        }
        // Registered once per instance, and getInstance builds a single instance, so received
        // Bluetooth data is observed once.
        LiveDataExtensionsKt.observeSafely(BluetoothServiceBase.getInstance().getReceiveData(),
                new MelodyEventObserver(this, 0));
    }

    @Override
    public SentinelLiveData<Integer> getSpineCountLiveData() {
        return spineCountLiveData;
    }

    @Override
    public SentinelLiveData<Integer> getSpineStateLiveData() {
        return spineStateLiveData;
    }

    @Override
    public void addSpineData(String address, int type, int value) {
        // A null or empty address is logged and nothing is sent.
        if (TextUtils.isEmpty(address)) {
            Logger2.log(6, "SpineHealthRepository", "getSpineRelatedDataRange add is null");
            return;
        }
        BtsdkUtils.sendSpineRelatedTime(AppContext.context, address, type, value);
    }

    @Override
    public List<SpineHistoryData> getSpineHistoryData(int startDate,int endDate) {
        if (spineHistoryDao != null) {
            // Start and end are passed to the DAO as given; null here means no database, as
            // distinct from an empty result.
            return spineHistoryDao.getByRange(startDate, endDate);
        } else {
            return null;
        }
    }

    @Override
    public SpineHistoryData getLatestSpineData() {
        if (spineHistoryDao != null) {
            // Null either when there is no DAO or when the DAO's latest query returns null.
            return spineHistoryDao.getLatest();
        } else {
            return null;
        }
    }
}
