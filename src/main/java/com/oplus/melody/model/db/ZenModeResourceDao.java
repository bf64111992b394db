/*
 * Room DAO adding a ZenModeResource list lookup, taking deviceMac and resCategory, to BaseDao.
 */
package com.oplus.melody.model.db;

import androidx.room.Dao;

import java.util.List;

@Dao
public abstract class ZenModeResourceDao extends BaseDao<ZenModeResource> {
    public abstract List<ZenModeResource> getResources(String deviceMac, String resCategory);
}
