/*
 * Room data-access contract for connected-device rows, with a single-device insert that falls back
 * to an update.
 */
package com.oplus.melody.model.db;

import androidx.room.Dao;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import androidx.lifecycle.LiveData;

import logging.LogBuilder;

import util.Logger2;

@Dao
public abstract class ConnectedDeviceDao extends BaseDao<DeviceInfoEntity> {

    public abstract int deleteDevice(DeviceInfoEntity info);

    public abstract int getDeviceCount();

    /**
     * Inserts the device; falls back to an update when no valid row id was returned.
     */
    public int insertSource(DeviceInfoEntity list) {
        long[] ids = insert(Collections.singletonList(list));
        Logger2.d("ConnectedDeviceDao", LogBuilder.of("insertSource, ids: ")
                .append(Arrays.toString(ids)).toString());
        // A negative first id, e.g. -1, counts as not inserted, so the update count from
        // updateDevice is returned instead.
        if (ids == null || ids.length <= 0 || ids[0] < 0) {
            return updateDevice(list);
        }
        // ids holds one entry per inserted item, so a successful single insert returns 1.
        return ids.length;
    }

    public abstract LiveData<List<DeviceInfoEntity>> getAllDevices();

    public abstract int updateDevice(DeviceInfoEntity info);

    public abstract void updateLastConnected(String address, long time);
}
