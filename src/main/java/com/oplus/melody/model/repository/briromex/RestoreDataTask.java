/*
 * Runs once per restore-data event. It turns the earphone's restore entries into DTOs and sends
 * them through helper.setEarRestoreData. Only when the command succeeds does it store the entity
 * and, possibly, publish it as the current usage.
 */
package com.oplus.melody.model.repository.briromex;

import com.oplus.melody.btsdk.protocol.commands.EarRestoreDataInfo;
import com.oplus.melody.btsdk.spp.common.parcel.DeviceInfo;
import com.oplus.melody.model.db.HearingEnhancementEntity;

import java.util.ArrayList;
import java.util.List;

import util.Logger2;

/**
 * Writes the ear restore data the earphone reported back to it for the hearing enhancement in use
 * (EVENT_ID_BT_EAR_RESTORE_DATA_INFO). When the earphone accepts it, the copy of the current entity
 * is stored and, if that entity is still the one in use, published as the current usage.
 */
public final class RestoreDataTask implements Runnable {
    private static final String TAG = "HearingEnhancementRepository";

    public final HearingDetectionHelper helper;
    public final HearingEnhancementEntity entity;
    public final DeviceInfo deviceInfo;
    public final HearingEnhancementEntity currentEntity;

    public RestoreDataTask(HearingDetectionHelper helper, HearingEnhancementEntity entity, DeviceInfo deviceInfo, HearingEnhancementEntity currentEntity) {
        this.helper = helper;
        this.entity = entity;
        this.deviceInfo = deviceInfo;
        this.currentEntity = currentEntity;
    }

    @Override
    public void run() {
        String address = deviceInfo.getDeviceAddress();
        List<EarRestoreDataInfo> infoList = deviceInfo.getEarRestoreDataInfoList();
        // With no entries, nothing is sent and nothing is stored.
        if (infoList == null || infoList.isEmpty()) {
            Logger2.debug(TAG, "restoreData: no restore data for " + Logger2.maskAddress(address));
            return;
        }
        ArrayList<EarRestoreDataDTO> restoreList = new ArrayList<>(infoList.size());
        for (EarRestoreDataInfo info : infoList) {
            if (info != null) {
                restoreList.add(new EarRestoreDataDTO(info.getDataId(), info.getDataLength(), info.getData()));
            }
        }
        // Fills in the device address only when the entity has none. An existing address is kept.
        if (entity.getAddress() == null) {
            entity.setAddress(address);
        }
        helper.setEarRestoreData(address, restoreList).whenComplete((result, error) -> {
            // An error, a null result or any status other than 0 counts as failure, and the entity
            // is then not stored.
            if (error != null || result == null || result.getSetCommandStatus() != 0) {
                Logger2.log(6, TAG, "restoreData failed, status: " + (result == null ? null : result.getSetCommandStatus()), error);
                return;
            }
            helper.updateEnhanceEntity(entity);
            // Compares references, so the entity is published only if currentUsage still holds the
            // object captured at creation. A usage change made while the command was pending is
            // not overwritten. postValue works even when the callback runs off the main thread.
            if (helper.currentUsage.getValue() == currentEntity) {
                helper.currentUsage.postValue(entity);
            }
        });
    }
}
