/*
 * Converts an EquipmentEntity between its stored and readable forms, as a step in a stream map.
 * Mode 0 hands the entity to the dao's encryptEquipment, and any other mode builds a decrypted
 * copy and leaves the input untouched. QueryAllTask uses mode 1 to decrypt rows before it
 * publishes them.
 */
package com.oplus.melody.model.db;

import diagnosis.BeanCopier;

import java.util.Objects;
import java.util.function.Function;

public final class EquipmentEncryptMapper implements Function {
    public final MelodyEquipmentEncryptDao dao;
    public final int mode;

    public EquipmentEncryptMapper(MelodyEquipmentEncryptDao melodyEquipmentEncryptDao, int mode) {
        this.mode = mode;
        this.dao = melodyEquipmentEncryptDao;
    }

    @Override // java.util.function.Function
    public final Object apply(Object obj) {
        switch (this.mode) {
            case 0:
                return this.dao.encryptEquipment((EquipmentEntity) obj);
            default:
                MelodyEquipmentEncryptDao melodyEquipmentEncryptDao = this.dao;
                EquipmentEntity equipmentEntity = (EquipmentEntity) obj;
                // Throws NullPointerException when the mapper was built without a dao, although
                // this branch calls nothing on the dao.
                Objects.requireNonNull(melodyEquipmentEncryptDao);
                // The copy means that decrypting never changes the entity held in the caller's
                // list, which QueryAllTask may still compare or publish.
                EquipmentEntity decrypted = BeanCopier.copyOf(equipmentEntity, EquipmentEntity.class);
                decrypted.setMacAddress(DeviceAddressCrypto.decrypt(equipmentEntity.getMacAddress()));
                decrypted.setName(DeviceAddressCrypto.decrypt(equipmentEntity.getName()));
                decrypted.setCountryName(DeviceAddressCrypto.decrypt(equipmentEntity.getCountryName()));
                decrypted.setLocationAddress(DeviceAddressCrypto.decrypt(equipmentEntity.getLocationAddress()));
                String macAddress = decrypted.getMacAddress();
                // Latitude and longitude are derived from the decrypted MAC address, not copied
                // from the stored coordinates, so these two lines must stay after the address is
                // decrypted.
                decrypted.setLocationLatitude(DeviceAddressCrypto.toDouble(DeviceAddressCrypto.getCoordinate(macAddress, true)));
                decrypted.setLocationLongitude(DeviceAddressCrypto.toDouble(DeviceAddressCrypto.getCoordinate(macAddress, false)));
                return decrypted;
        }
    }
}
