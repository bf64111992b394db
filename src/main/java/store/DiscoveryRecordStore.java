/*
 * Keeps the records as one JSON list in private preferences and mirrors them into a single
 * LiveData held by a lazily created singleton. readRecords parses a fresh, mutable copy on every
 * call. getTipCleanLiveData loads the list only while the LiveData has no value. clearRecord
 * rewrites the stored JSON and then posts the new list, so observers follow what is stored.
 */
package store;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.gson.reflect.TypeToken;
import com.oplus.melody.model.repository.headsettip.HeadsetTipCleanDTO;

import java.util.ArrayList;
import java.util.List;

import util.AppContext;
import util.JsonUtils;

/**
 * The "clean the ear tips" records of the earphones (one HeadsetTipCleanDTO per address), kept in
 * the preferences file "melody_discovery_record". The discovery popup shows an enabled record on
 * its connected card; once the user saw it there, clearRecord turns it off.
 */
public final class DiscoveryRecordStore {
    private static final String PREFS_NAME = "melody_discovery_record";
    private static final String KEY_TIP_CLEAN = "tip_clean_list";

    /**
     * Starts with no value. getTipCleanLiveData treats that null as "not loaded yet".
     */
    private final MutableLiveData<List<HeadsetTipCleanDTO>> tipCleanLiveData = new MutableLiveData<>();

    /**
     * The nested holder class creates the instance on the first getInstance call, through
     * class-loading laziness.
     */
    private static final class Holder {
        static final DiscoveryRecordStore INSTANCE = new DiscoveryRecordStore();
    }

    public static DiscoveryRecordStore getInstance() {
        return Holder.INSTANCE;
    }

    private SharedPreferences prefs() {
        return AppContext.context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private synchronized List<HeadsetTipCleanDTO> readRecords() {
        List<HeadsetTipCleanDTO> list = JsonUtils.fromJson(prefs().getString(KEY_TIP_CLEAN, null),
                new TypeToken<List<HeadsetTipCleanDTO>>() { }.getType());
        // When fromJson returns null, the caller gets an empty list. In either case it gets its
        // own ArrayList, which it may change.
        return list != null ? new ArrayList<>(list) : new ArrayList<>();
    }

    /** The tip-clean records, loaded on first use and updated whenever a record changes. */
    public LiveData<List<HeadsetTipCleanDTO>> getTipCleanLiveData() {
        if (this.tipCleanLiveData.getValue() == null) {
            // postValue delivers later on the main thread, so getValue can stay null in the
            // meantime, and an early second call may read and post again.
            this.tipCleanLiveData.postValue(readRecords());
        }
        return this.tipCleanLiveData;
    }

    /** Turns the tip-clean record of address off (it was shown); unknown addresses are ignored. */
    public synchronized void clearRecord(String address) {
        if (TextUtils.isEmpty(address)) {
            return;
        }
        // readRecords and clearRecord both lock this object, so two clears cannot interleave their
        // read-modify-write.
        List<HeadsetTipCleanDTO> records = readRecords();
        boolean changed = false;
        for (HeadsetTipCleanDTO record : records) {
            // Only records that are still enabled are touched. A second clear for the same address
            // therefore changes nothing and writes nothing.
            if (address.equals(record.getAddress()) && record.getEnable()) {
                record.setEnable(false);
                record.setTime(System.currentTimeMillis());
                changed = true;
            }
        }
        if (changed) {
            // The whole list is rewritten as JSON. SharedPreferences updates its memory copy
            // before the asynchronous disk write, so the next readRecords already sees the change.
            prefs().edit().putString(KEY_TIP_CLEAN, JsonUtils.toJson(records)).apply();
            this.tipCleanLiveData.postValue(records);
        }
    }
}
