/*
 * Room row for one hearing result, with helpers that work on a list of loaded rows.
 * findMatchEntity picks the row with the same uid and address, getLocalIndex ranks a row by
 * creation time to get its local index, and getDisplayName falls back to that index when the
 * result has no record name.
 */
package com.oplus.melody.model.db;

import android.text.TextUtils;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import com.oplus.melody.model.repository.briromex.BriroMexDataDTO;

import diagnosis.BeanCopier;
import util.AppContext;

import java.util.List;
import java.util.Objects;

/**
 * One stored hearing enhancement (hearing test) result of an earphone, table hearing_enhancement.
 * The address column holds the encrypted MAC once HearingEnhancementEncryptDao wrote it. localIndex
 * numbers the results of one earphone in the order they were made.
 */
@Entity(tableName = "hearing_enhancement")
public class HearingEnhancementEntity extends BeanCopier implements java.io.Serializable {
    @PrimaryKey
    @ColumnInfo(name = "u_id")
    private String mUid;
    @ColumnInfo(name = "name")
    private String mName;
    @ColumnInfo(name = "address")
    private String mAddress;
    /**
     * Kept in the TEXT column data, so Room can store the DTO only through a type converter.
     */
    @ColumnInfo(name = "data")
    private BriroMexDataDTO mData;
    @ColumnInfo(name = "create_time")
    private long mCreateTime;
    /**
     * Kept as text; getLocalIndex returns its values in the same string form.
     */
    @ColumnInfo(name = "local_index")
    private String mLocalIndex;

    /**
     * The entity of list with the same uid and address, or null.
     */
    public static HearingEnhancementEntity findMatchEntity(List<HearingEnhancementEntity> list, HearingEnhancementEntity entity) {
        if (list == null || entity == null) {
            return null;
        }
        for (HearingEnhancementEntity item : list) {
            // Objects.equals lets two null uids or two null addresses match; the first match in
            // list order wins.
            if (item != null && Objects.equals(item.getUid(), entity.getUid()) && Objects.equals(item.getAddress(), entity.getAddress())) {
                return item;
            }
        }
        return null;
    }

    /**
     * Position of entity among the results of list ordered by creation time, counted from 1; a
     * result not yet in the list counts as the newest.
     */
    public static String getLocalIndex(List<HearingEnhancementEntity> list, HearingEnhancementEntity entity) {
        int index = 1;
        if (list != null) {
            for (HearingEnhancementEntity item : list) {
                // Rows with the entity's own uid are skipped, so ranking a result that is already
                // in the list does not count it against itself.
                if (item == null || Objects.equals(item.getUid(), entity.getUid())) {
                    continue;
                }
                // Every other row created earlier adds one, and equal times are broken by uid
                // string order. Example: rows at 100 and 300 with an entity at 200 give index 2,
                // and a row also at 200 with uid a counts before an entity with uid b.
                if (item.getCreateTime() < entity.getCreateTime()
                        || (item.getCreateTime() == entity.getCreateTime() && String.valueOf(item.getUid()).compareTo(String.valueOf(entity.getUid())) < 0)) {
                    index++;
                }
            }
        }
        return String.valueOf(index);
    }

    /**
     * The name shown for this result: the name the user gave it (the record name of its data, set
     * by the rename dialog), otherwise the given format (one %1$s) filled with the local index.
     */
    public String getDisplayName(int formatResId) {
        if (this.mData != null && !TextUtils.isEmpty(this.mData.getRecordName())) {
            return this.mData.getRecordName();
        }
        // Needs AppContext.context to be set. With the format "Result %1$s" and index 3 this gives
        // "Result 3"; a null index fills in an empty string.
        return AppContext.context.getString(formatResId, this.mLocalIndex != null ? this.mLocalIndex : "");
    }

    public String getUid() {
        return this.mUid;
    }

    public void setUid(String uid) {
        this.mUid = uid;
    }

    public String getName() {
        return this.mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public String getAddress() {
        return this.mAddress;
    }

    public void setAddress(String address) {
        this.mAddress = address;
    }

    public BriroMexDataDTO getData() {
        return this.mData;
    }

    public void setData(BriroMexDataDTO data) {
        this.mData = data;
    }

    public long getCreateTime() {
        return this.mCreateTime;
    }

    public void setCreateTime(long createTime) {
        this.mCreateTime = createTime;
    }

    public String getLocalIndex() {
        return this.mLocalIndex;
    }

    public void setLocalIndex(String localIndex) {
        this.mLocalIndex = localIndex;
    }
}
