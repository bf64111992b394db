/*
 * Remapping function for a per-address map of equipment records that always stores the captured
 * record by returning it as the new value. Before that, when the record carries a valid product id
 * and differs from the stored one, it asks the repository to refresh that address. When no record
 * was stored before, it also posts the address to the repository's three added-device live data
 * holders.
 */
package com.oplus.melody.model.repository.earphone;

import com.oplus.melody.model.db.EquipmentEntity;

import app.util.ByteArrays;
import app.livedata.LiveDataExtensionsKt;

import java.util.Objects;
import java.util.function.BiFunction;

public final class DeviceRecordUpdater implements BiFunction {
    public final EquipmentEntity device;
    public final EarphoneRepositoryServerImpl repository;

    public DeviceRecordUpdater(EarphoneRepositoryServerImpl earphoneRepositoryServerImpl, EquipmentEntity equipmentEntity) {
        this.repository = earphoneRepositoryServerImpl;
        this.device = equipmentEntity;
    }

    @Override // java.util.function.BiFunction
    public final Object apply(Object obj, Object obj2) {
        EarphoneRepositoryServerImpl earphoneRepositoryServerImpl = this.repository;
        EquipmentEntity equipmentEntity = this.device;
        String str = (String) obj;
        EquipmentEntity equipmentEntity2 = (EquipmentEntity) obj2;
        Objects.requireNonNull(earphoneRepositoryServerImpl);
        if (ByteArrays.isValidProductId(equipmentEntity.getProductId()) && !Objects.equals(equipmentEntity2, equipmentEntity)) {
            earphoneRepositoryServerImpl.refreshEquipment(str);
            // Only the first record for an address counts as newly added; later changes just
            // refresh.
            if (equipmentEntity2 == null) {
                LiveDataExtensionsKt.postValueIfChanged(earphoneRepositoryServerImpl.addedDeviceData, str, str);
                LiveDataExtensionsKt.postValueIfChanged(earphoneRepositoryServerImpl.addedDeviceEvent, str, str);
                LiveDataExtensionsKt.postValueIfChanged(earphoneRepositoryServerImpl.addedDeviceNotice, str, str);
            }
        }
        return equipmentEntity;
    }
}
