/*
 * Maps each device handed to accept onto the dao's encrypted copy and appends that copy to the
 * shared result list, so iterating over a batch with this consumer encrypts the whole batch.
 */
package com.oplus.melody.model.db;

import java.util.List;
import java.util.function.Consumer;

/**
 * Collects the encrypted copy of each device for ConnectedDeviceEncryptDao's batch writes.
 * Kind 0 = insert, 1 = update, 2 = delete; every kind stores the copy made by encryptDevice.
 */
public final class DeviceEncryptConsumer implements Consumer<DeviceInfoEntity> {
    public final ConnectedDeviceEncryptDao dao;
    public final List<DeviceInfoEntity> result;
    /**
     * Names the operation the batch is for, but every value, unknown ones included, takes the same
     * path through accept.
     */
    public final int kind;

    public DeviceEncryptConsumer(ConnectedDeviceEncryptDao dao, List<DeviceInfoEntity> result, int kind) {
        this.dao = dao;
        this.result = result;
        this.kind = kind;
    }

    @Override
    public void accept(DeviceInfoEntity device) {
        switch (this.kind) {
            case 0:
            case 1:
            case 2:
            default:
                // A null entry is skipped rather than written as an empty row.
                if (device != null) {
                    this.result.add(this.dao.encryptDevice(device));
                }
                break;
        }
    }
}
