/*
 * Room DAO for detail_source rows keyed by product id and color id; findSources reads matching
 * rows, and insertSource first tries an insert, then falls back to updateSource when the returned
 * id array is null or empty or its first id is negative.
 */
package com.oplus.melody.model.db;

import androidx.room.Dao;

import logging.LogBuilder;
import util.Logger2;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@Dao
public abstract class DetailSourceDao extends BaseDao<ResourceInfo> {
    public abstract List<ResourceInfo> findSources(String productId, int colorId);

    public void insertSource(ResourceInfo resourceInfo) {
        long[] insert = insert(Collections.singletonList(resourceInfo));
        Logger2.d("DetailSourceDao", LogBuilder.of("insertSource, ids: ").append(Arrays.toString(insert)).toString());
        // The insert is ignored when the row already exists, so update it instead.
        if (insert == null || insert.length <= 0 || insert[0] < 0) {
            updateSource(resourceInfo);
        }
    }

    public abstract void updateSource(ResourceInfo resourceInfo);
}
