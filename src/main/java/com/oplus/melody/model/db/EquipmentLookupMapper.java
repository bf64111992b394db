/*
 * Stream mapping step that passes each EquipmentEntity to the dao's encryptEquipment, taking the
 * same path whatever mode the constructor received. QueryAllTask uses it to compute the form each
 * row should have in storage.
 */
package com.oplus.melody.model.db;

import java.util.function.Function;

public final class EquipmentLookupMapper implements Function {
    public final MelodyEquipmentEncryptDao dao;
    public final int mode;

    public EquipmentLookupMapper(MelodyEquipmentEncryptDao melodyEquipmentEncryptDao, int mode) {
        this.mode = mode;
        this.dao = melodyEquipmentEncryptDao;
    }

    @Override // java.util.function.Function
    public final Object apply(Object obj) {
        switch (this.mode) {
            default:
                return this.dao.encryptEquipment((EquipmentEntity) obj);
        }
    }
}
