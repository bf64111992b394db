/*
 * Room DAO for hearing enhancement entities, offering list queries by product and key, LiveData
 * streams for one product or for all entities, and single-entity insert, update and delete;
 * insertEntity turns an ignored insert into an update.
 */
package com.oplus.melody.model.db;

import androidx.room.Dao;

import androidx.lifecycle.LiveData;
import logging.LogBuilder;
import util.Logger2;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@Dao
public abstract class HearingEnhancementDao extends BaseDao<HearingEnhancementEntity> {
    public abstract List<HearingEnhancementEntity> findByProductAndKey(String str, String str2);

    public abstract LiveData<List<HearingEnhancementEntity>> observeByProductId(String str);

    public abstract LiveData<List<HearingEnhancementEntity>> observeEntities();

    /**
     * Returns the inserted count, which is 1 for the one-element list, or else the row count
     * reported by updateEntity; an entity whose row already exists therefore yields the update's
     * count.
     */
    public int insertEntity(HearingEnhancementEntity hearingEnhancementEntity) {
        long[] insert = insert(Collections.singletonList(hearingEnhancementEntity));
        Logger2.d("HearingEnhancementDao", LogBuilder.of("insertSource, ids: ").append(Arrays.toString(insert)).toString());
        // The insert is ignored when the row already exists, so update it instead.
        return (insert == null || insert.length <= 0 || insert[0] < 0) ? updateEntity(hearingEnhancementEntity) : insert.length;
    }

    public abstract List<HearingEnhancementEntity> listByProductId(String str);

    public abstract int updateEntity(HearingEnhancementEntity hearingEnhancementEntity);

    public abstract int deleteEntity(HearingEnhancementEntity hearingEnhancementEntity);
}
