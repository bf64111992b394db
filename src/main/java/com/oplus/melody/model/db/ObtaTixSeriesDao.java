/*
 * Room DAO for ObtaTixSeries rows that adds, to the shared BaseDao operations, a live list of all
 * rows and a single-row update.
 */
package com.oplus.melody.model.db;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;

import java.util.List;

/**
 * Personal-dress series rows; getAll follows every change of the table.
 */
@Dao
public abstract class ObtaTixSeriesDao extends BaseDao<ObtaTixSeries> {
    public abstract LiveData<List<ObtaTixSeries>> getAll();

    public abstract int update(ObtaTixSeries obtaTixSeries);
}
