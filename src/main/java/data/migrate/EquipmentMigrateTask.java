/*
 * Carries one device row read by TableMigratePolicy and, when run on the worker, turns it into an
 * EquipmentEntity that the given DAO inserts or updates. All values are captured at construction,
 * so the task needs neither the cursor nor the old database.
 */
package data.migrate;

import com.oplus.melody.model.db.EquipmentEntity;
import com.oplus.melody.model.db.MelodyEquipmentDao;

public class EquipmentMigrateTask implements Runnable {
    public final String macAddress;
    public final String name;
    public final String productId;
    public final String colorId;
    public final int autoOtaSwitch;
    public final MelodyEquipmentDao dao;

    public EquipmentMigrateTask(TableMigratePolicy tableMigratePolicy, String macAddress, String name, String productId, String colorId, int autoOtaSwitch, MelodyEquipmentDao dao) {
        this.macAddress = macAddress;
        this.name = name;
        this.productId = productId;
        this.colorId = colorId;
        this.autoOtaSwitch = autoOtaSwitch;
        this.dao = dao;
    }

    @Override
    public void run() {
        EquipmentEntity equipmentEntity = new EquipmentEntity();
        equipmentEntity.setMacAddress(macAddress);
        equipmentEntity.setName(name);
        equipmentEntity.setProductId(productId);
        // colorId must be a decimal integer string. TableMigratePolicy turns an empty value into
        // "-1", which becomes -1 here, and any other non-numeric text makes parseInt throw
        // NumberFormatException.
        equipmentEntity.setColorId(Integer.parseInt(colorId));
        equipmentEntity.setAutoOTASwitch(autoOtaSwitch);
        dao.insertOrUpdate(equipmentEntity);
    }
}
