package com.oplus.melody.model.db;

import androidx.room.Dao;

import java.util.List;

/**
 * getLatest is the newest record; getByRange the records with startTime <= time <= endTime, oldest
 * first.
 */
@Dao
public abstract class SpineHistoryDataDao extends BaseDao<SpineHistoryData> {
    public abstract SpineHistoryData getLatest();

    public abstract List<SpineHistoryData> getByRange(int startTime, int endTime);
}
