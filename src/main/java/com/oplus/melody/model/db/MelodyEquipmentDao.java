/*
 * Declares the Room access contract for equipment rows: a LiveData view of all rows, targeted
 * updates keyed by MAC address, and an insert-or-update built on top of them.
 */
package com.oplus.melody.model.db;

import androidx.room.Dao;

import java.util.Collections;
import java.util.List;

import androidx.lifecycle.LiveData;

@Dao
public abstract class MelodyEquipmentDao extends BaseDao<EquipmentEntity> {
    // Updates the known row first and inserts the entity only when no row was changed.
    public int insertOrUpdate(EquipmentEntity equipmentEntity) {
        int updateInfo = updateInfo(equipmentEntity.getMacAddress(), equipmentEntity.getName(), equipmentEntity.getProductId(), equipmentEntity.getColorId());
        // When the MAC matches no row, updateInfo returns 0 and the entity is inserted instead.
        // The result then becomes the length of the returned id array, which is 1 for this
        // single-entry list in the Room implementation.
        if (updateInfo < 1) {
            updateInfo = insert(Collections.singletonList(equipmentEntity)).length;
        }
        return updateInfo;
    }

    public abstract LiveData<List<EquipmentEntity>> observeAll();

    public abstract void setAutoOTASwitch(String macAddress, int autoOTASwitch);

    public abstract void setFirmwareVersionIgnored(String macAddress, String firmwareVersionIgnored);

    public abstract void updateLocation(String macAddress, double longitude, double latitude, String locationAddress, String countryName, long timestamp);

    public abstract int updateInfo(String macAddress, String name, String productId, int colorId);
}
