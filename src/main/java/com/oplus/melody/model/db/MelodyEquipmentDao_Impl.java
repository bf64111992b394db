/*
 * Maps EquipmentEntity rows of melody_equipment to SQL through Room adapters and shared statements
 * that the constructor creates once. Whole-entity writes go through three entity adapters, which
 * bind the thirteen columns by position. The single-purpose updates go through four
 * SharedSQLiteStatement objects; each is acquired, bound, executed inside a transaction and then
 * released. observeAll returns LiveData that the invalidation tracker re-queries whenever
 * melody_equipment changes. insertOrUpdate reuses the base-class logic and wraps its update and
 * insert in one outer transaction.
 */
package com.oplus.melody.model.db;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import androidx.lifecycle.LiveData;

/**
 * Implementation of MelodyEquipmentDao over the melody_equipment table. Every write follows one
 * pattern: assertNotSuspendingTransaction(), then assertNotMainThread() and beginTransaction(), the work, setTransactionSuccessful() on the normal path only, and endTransaction() in a finally
 * block.
 */
public final class MelodyEquipmentDao_Impl extends MelodyEquipmentDao {
    /**
     * Every adapter, shared statement and transaction in this class is built from and runs against
     * this database.
     */
    public final androidx.room.RoomDatabase __db;
    /**
     * Deletes by macAddress only; the other fields of each entity are never bound.
     */
    public final androidx.room.EntityDeletionOrUpdateAdapter<EquipmentEntity> __deletionAdapterOfEquipmentEntity;
    /**
     * Binds all thirteen columns. Under INSERT OR IGNORE, an entity whose key conflicts with an
     * existing row is skipped rather than raising an error.
     */
    public final androidx.room.EntityInsertionAdapter<EquipmentEntity> __insertionAdapterOfEquipmentEntity;
    /**
     * Rewrites every column of the row found by the entity's current macAddress.
     */
    public final androidx.room.EntityDeletionOrUpdateAdapter<EquipmentEntity> __updateAdapterOfEquipmentEntity;
    /**
     * Each SharedSQLiteStatement compiles its query once and hands back the same statement from
     * acquire() while it is not in use. A caller must release() it afterwards, or later acquire()
     * calls build a new statement each time.
     */
    public final androidx.room.SharedSQLiteStatement __updateAutoOTAStatement;
    public final androidx.room.SharedSQLiteStatement __updateFirmwareStatement;
    public final androidx.room.SharedSQLiteStatement __updateInfoStatement;
    public final androidx.room.SharedSQLiteStatement __updateLocationStatement;

    /**
     * Only creates the adapter and statement objects; no SQL is compiled or run until a method
     * first uses them.
     */
    public MelodyEquipmentDao_Impl(androidx.room.RoomDatabase roomDatabase) {
        this.__db = roomDatabase;
        // The bind and createQuery methods pair up by placeholder position: Room prepares the
        // statement from createQuery and calls bind once per entity.
        this.__insertionAdapterOfEquipmentEntity = new androidx.room.EntityInsertionAdapter<EquipmentEntity>(roomDatabase) {
            // Fills placeholders 1 to 13 in the order of the column list in createQuery(). A column added to
            // the INSERT must be bound here at the same position. Nullable String getters take the
            // bindNull branch when null. colorId, autoOTASwitch, the two coordinates and timestamp are
            // bound unconditionally.
            @Override
            public void bind(androidx.sqlite.db.SupportSQLiteStatement supportSQLiteStatement, EquipmentEntity entity) {
                EquipmentEntity equipmentEntity = entity;
                if (equipmentEntity.getMacAddress() == null) {
                    supportSQLiteStatement.bindNull(1);
                } else {
                    supportSQLiteStatement.bindString(1, equipmentEntity.getMacAddress());
                }
                if (equipmentEntity.getMacLeft() == null) {
                    supportSQLiteStatement.bindNull(2);
                } else {
                    supportSQLiteStatement.bindString(2, equipmentEntity.getMacLeft());
                }
                if (equipmentEntity.getMacRight() == null) {
                    supportSQLiteStatement.bindNull(3);
                } else {
                    supportSQLiteStatement.bindString(3, equipmentEntity.getMacRight());
                }
                if (equipmentEntity.getProductId() == null) {
                    supportSQLiteStatement.bindNull(4);
                } else {
                    supportSQLiteStatement.bindString(4, equipmentEntity.getProductId());
                }
                // colorId and autoOTASwitch are ints that bindLong widens to long; they have no
                // null branch.
                supportSQLiteStatement.bindLong(5, equipmentEntity.getColorId());
                if (equipmentEntity.getName() == null) {
                    supportSQLiteStatement.bindNull(6);
                } else {
                    supportSQLiteStatement.bindString(6, equipmentEntity.getName());
                }
                supportSQLiteStatement.bindLong(7, equipmentEntity.getAutoOTASwitch());
                supportSQLiteStatement.bindDouble(8, equipmentEntity.getLocationLongitude());
                supportSQLiteStatement.bindDouble(9, equipmentEntity.getLocationLatitude());
                if (equipmentEntity.getLocationAddress() == null) {
                    supportSQLiteStatement.bindNull(10);
                } else {
                    supportSQLiteStatement.bindString(10, equipmentEntity.getLocationAddress());
                }
                if (equipmentEntity.getCountryName() == null) {
                    supportSQLiteStatement.bindNull(11);
                } else {
                    supportSQLiteStatement.bindString(11, equipmentEntity.getCountryName());
                }
                supportSQLiteStatement.bindLong(12, equipmentEntity.getTimestamp());
                if (equipmentEntity.getFirmwareVersionIgnored() == null) {
                    supportSQLiteStatement.bindNull(13);
                } else {
                    supportSQLiteStatement.bindString(13, equipmentEntity.getFirmwareVersionIgnored());
                }
            }

            @Override
            public String createQuery() {
                return "INSERT OR IGNORE INTO `melody_equipment` (`macAddress`,`macLeft`,`macRight`,`productId`,`colorId`,`name`,`autoOTASwitch`,`locationLongitude`,`locationLatitude`,`locationAddress`,`countryName`,`timestamp`,`firmwareVersionIgnored`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }
        };
        // Binds only placeholder 1. An entity with a null macAddress binds NULL, and because NULL
        // = NULL is not true in SQL, it deletes no row.
        this.__deletionAdapterOfEquipmentEntity = new androidx.room.EntityDeletionOrUpdateAdapter<EquipmentEntity>(roomDatabase) {
            @Override
            public void bind(androidx.sqlite.db.SupportSQLiteStatement supportSQLiteStatement, EquipmentEntity entity) {
                EquipmentEntity equipmentEntity = entity;
                if (equipmentEntity.getMacAddress() == null) {
                    supportSQLiteStatement.bindNull(1);
                } else {
                    supportSQLiteStatement.bindString(1, equipmentEntity.getMacAddress());
                }
            }

            @Override
            public String createQuery() {
                return "DELETE FROM `melody_equipment` WHERE `macAddress` = ?";
            }
        };
        // Binds the thirteen SET values at 1 to 13 in the same order as the insert adapter, then
        // the macAddress again at 14 for the WHERE clause.
        this.__updateAdapterOfEquipmentEntity = new androidx.room.EntityDeletionOrUpdateAdapter<EquipmentEntity>(roomDatabase) {
            @Override
            public void bind(androidx.sqlite.db.SupportSQLiteStatement supportSQLiteStatement, EquipmentEntity entity) {
                EquipmentEntity equipmentEntity = entity;
                if (equipmentEntity.getMacAddress() == null) {
                    supportSQLiteStatement.bindNull(1);
                } else {
                    supportSQLiteStatement.bindString(1, equipmentEntity.getMacAddress());
                }
                if (equipmentEntity.getMacLeft() == null) {
                    supportSQLiteStatement.bindNull(2);
                } else {
                    supportSQLiteStatement.bindString(2, equipmentEntity.getMacLeft());
                }
                if (equipmentEntity.getMacRight() == null) {
                    supportSQLiteStatement.bindNull(3);
                } else {
                    supportSQLiteStatement.bindString(3, equipmentEntity.getMacRight());
                }
                if (equipmentEntity.getProductId() == null) {
                    supportSQLiteStatement.bindNull(4);
                } else {
                    supportSQLiteStatement.bindString(4, equipmentEntity.getProductId());
                }
                supportSQLiteStatement.bindLong(5, equipmentEntity.getColorId());
                if (equipmentEntity.getName() == null) {
                    supportSQLiteStatement.bindNull(6);
                } else {
                    supportSQLiteStatement.bindString(6, equipmentEntity.getName());
                }
                supportSQLiteStatement.bindLong(7, equipmentEntity.getAutoOTASwitch());
                supportSQLiteStatement.bindDouble(8, equipmentEntity.getLocationLongitude());
                supportSQLiteStatement.bindDouble(9, equipmentEntity.getLocationLatitude());
                if (equipmentEntity.getLocationAddress() == null) {
                    supportSQLiteStatement.bindNull(10);
                } else {
                    supportSQLiteStatement.bindString(10, equipmentEntity.getLocationAddress());
                }
                if (equipmentEntity.getCountryName() == null) {
                    supportSQLiteStatement.bindNull(11);
                } else {
                    supportSQLiteStatement.bindString(11, equipmentEntity.getCountryName());
                }
                supportSQLiteStatement.bindLong(12, equipmentEntity.getTimestamp());
                if (equipmentEntity.getFirmwareVersionIgnored() == null) {
                    supportSQLiteStatement.bindNull(13);
                } else {
                    supportSQLiteStatement.bindString(13, equipmentEntity.getFirmwareVersionIgnored());
                }
                // Placeholders 1 and 14 come from the same getter, so this update never moves a
                // row to a different macAddress.
                if (equipmentEntity.getMacAddress() == null) {
                    supportSQLiteStatement.bindNull(14);
                } else {
                    supportSQLiteStatement.bindString(14, equipmentEntity.getMacAddress());
                }
            }

            @Override
            public String createQuery() {
                // With OR REPLACE, if the new values break a uniqueness constraint held by another
                // row, SQLite deletes that other row and completes the update.
                return "UPDATE OR REPLACE `melody_equipment` SET `macAddress` = ?,`macLeft` = ?,`macRight` = ?,`productId` = ?,`colorId` = ?,`name` = ?,`autoOTASwitch` = ?,`locationLongitude` = ?,`locationLatitude` = ?,`locationAddress` = ?,`countryName` = ?,`timestamp` = ?,`firmwareVersionIgnored` = ? WHERE `macAddress` = ?";
            }
        };
        this.__updateInfoStatement = new androidx.room.SharedSQLiteStatement(roomDatabase) {
            @Override
            public String createQuery() {
                // Placeholders are 1 name, 2 productId, 3 colorId and 4 macAddress; updateInfo
                // binds them in that order.
                return "UPDATE melody_equipment SET name = ?, productId = ?, colorId = ? WHERE macAddress = ?";
            }
        };
        this.__updateLocationStatement = new androidx.room.SharedSQLiteStatement(roomDatabase) {
            @Override
            public String createQuery() {
                // Placeholders 1 to 5 are the new location values and 6 is the macAddress;
                // updateLocation binds them in that order.
                return "UPDATE melody_equipment SET locationLongitude = ?, locationLatitude = ?, locationAddress = ?, countryName = ?, timestamp = ? WHERE macAddress = ?";
            }
        };
        this.__updateAutoOTAStatement = new androidx.room.SharedSQLiteStatement(roomDatabase) {
            @Override
            public String createQuery() {
                // Placeholder 1 is the switch value and 2 the MAC.
                return "UPDATE melody_equipment SET autoOTASwitch = ? WHERE macAddress = ?";
            }
        };
        this.__updateFirmwareStatement = new androidx.room.SharedSQLiteStatement(roomDatabase) {
            @Override
            public String createQuery() {
                // Placeholder 1 is the ignored firmware version, which may be NULL, and 2 the MAC.
                return "UPDATE melody_equipment SET firmwareVersionIgnored = ? WHERE macAddress = ?";
            }
        };
    }

    @Override
    public int delete(List<EquipmentEntity> list) {
        // setTransactionSuccessful() is reached only when the adapter call returns normally. endTransaction() in the finally block
        // runs whether or not it throws, so each beginTransaction() here is matched by exactly one endTransaction().
        this.__db.assertNotSuspendingTransaction();
        androidx.room.RoomDatabase roomDatabase = this.__db;
        roomDatabase.assertNotMainThread();
        roomDatabase.beginTransaction();
        try {
            // handleMultiple runs the DELETE once per entity and sums the rows each one removed.
            // For example, with two entities of which only one matches, the result is 1.
            int deleted = this.__deletionAdapterOfEquipmentEntity.handleMultiple(list) + 0;
            this.__db.setTransactionSuccessful();
            return deleted;
        } finally {
            // A throw partway through the list skips setTransactionSuccessful(), so rows already
            // deleted are rolled back and the batch applies all or nothing.
            this.__db.endTransaction();
        }
    }

    @Override
    public int update(List<EquipmentEntity> list) {
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            // Sums the row counts of one UPDATE per entity; an entity whose macAddress matches no
            // row adds 0.
            int updated = this.__updateAdapterOfEquipmentEntity.handleMultiple(list);
            this.__db.setTransactionSuccessful();
            return updated;
        } finally {
            // If any entity's update throws, every earlier update in the list is rolled back here.
            this.__db.endTransaction();
        }
    }

    @Override
    public long[] insert(List<EquipmentEntity> list) {
        this.__db.assertNotSuspendingTransaction();
        androidx.room.RoomDatabase roomDatabase = this.__db;
        roomDatabase.assertNotMainThread();
        roomDatabase.beginTransaction();
        try {
            // The array from insertAndReturnIdsArray(list) is returned as is. MelodyEquipmentDao.insertOrUpdate uses
            // only its length.
            long[] rowIds = this.__insertionAdapterOfEquipmentEntity.insertAndReturnIdsArray(list);
            this.__db.setTransactionSuccessful();
            // Returned only after setTransactionSuccessful(). A throw from the adapter skips that
            // call, so endTransaction() rolls back every row of the list.
            return rowIds;
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override
    public int insertOrUpdate(EquipmentEntity equipmentEntity) {
        androidx.room.RoomDatabase roomDatabase = this.__db;
        roomDatabase.assertNotMainThread();
        roomDatabase.beginTransaction();
        try {
            // The update and the fallback insert run between one beginTransaction() and endTransaction(). updateInfo and
            // insert each open their own beginTransaction()/endTransaction() pair nested inside this one, and setTransactionSuccessful() here is
            // reached only if both return normally.
            int insertOrUpdate = super.insertOrUpdate(equipmentEntity);
            this.__db.setTransactionSuccessful();
            return insertOrUpdate;
        } finally {
            // If updateInfo or insert threw, setTransactionSuccessful() was skipped and this call
            // rolls back both steps, so a failed insert also undoes the update.
            this.__db.endTransaction();
        }
    }

    @Override
    public LiveData<List<EquipmentEntity>> observeAll() {
        // The SELECT lists the thirteen columns in the fixed order that call() reads by index, and
        // sorts the most recently stamped rows first. The 0 means the query takes no arguments.
        final androidx.room.RoomSQLiteQuery query = androidx.room.RoomSQLiteQuery.acquire("SELECT `melody_equipment`.`macAddress` AS `macAddress`, `melody_equipment`.`macLeft` AS `macLeft`, `melody_equipment`.`macRight` AS `macRight`, `melody_equipment`.`productId` AS `productId`, `melody_equipment`.`colorId` AS `colorId`, `melody_equipment`.`name` AS `name`, `melody_equipment`.`autoOTASwitch` AS `autoOTASwitch`, `melody_equipment`.`locationLongitude` AS `locationLongitude`, `melody_equipment`.`locationLatitude` AS `locationLatitude`, `melody_equipment`.`locationAddress` AS `locationAddress`, `melody_equipment`.`countryName` AS `countryName`, `melody_equipment`.`timestamp` AS `timestamp`, `melody_equipment`.`firmwareVersionIgnored` AS `firmwareVersionIgnored` FROM melody_equipment ORDER BY timestamp DESC", 0);
        // createLiveData re-runs call() each time melody_equipment is invalidated while the
        // LiveData is observed. The false argument means the query is not wrapped in a
        // transaction.
        return this.__db.getInvalidationTracker().createLiveData(new String[]{"melody_equipment"}, false, new Callable<List<EquipmentEntity>>() {
            // The query object is shared by every call() of this Callable, so release() runs only in
            // finalize and not after a single read.
            @Override
            public void finalize() {
                query.release();
            }

            @Override
            public List<EquipmentEntity> call() {
                // false asks DBUtil not to copy the cursor into memory first, and null passes no
                // cancellation signal.
                Cursor cursor = androidx.room.util.DBUtil.query(MelodyEquipmentDao_Impl.this.__db, query, false, null);
                try {
                    // The row count sizes the list up front; an empty table yields an empty list,
                    // not null.
                    ArrayList<EquipmentEntity> arrayList = new ArrayList<>(cursor.getCount());
                    // Columns are read by their position in the SELECT list.
                    while (cursor.moveToNext()) {
                        // A fresh entity is built for each row, so every re-query hands observers
                        // new objects.
                        EquipmentEntity equipmentEntity = new EquipmentEntity();
                        equipmentEntity.setMacAddress(cursor.isNull(0) ? null : cursor.getString(0));
                        equipmentEntity.setMacLeft(cursor.isNull(1) ? null : cursor.getString(1));
                        equipmentEntity.setMacRight(cursor.isNull(2) ? null : cursor.getString(2));
                        equipmentEntity.setProductId(cursor.isNull(3) ? null : cursor.getString(3));
                        // String columns keep SQL NULL as Java null, while the numeric columns are
                        // read straight into primitives with no null branch.
                        equipmentEntity.setColorId(cursor.getInt(4));
                        equipmentEntity.setName(cursor.isNull(5) ? null : cursor.getString(5));
                        equipmentEntity.setAutoOTASwitch(cursor.getInt(6));
                        equipmentEntity.setLocationLongitude(cursor.getDouble(7));
                        equipmentEntity.setLocationLatitude(cursor.getDouble(8));
                        equipmentEntity.setLocationAddress(cursor.isNull(9) ? null : cursor.getString(9));
                        equipmentEntity.setCountryName(cursor.isNull(10) ? null : cursor.getString(10));
                        equipmentEntity.setTimestamp(cursor.getLong(11));
                        equipmentEntity.setFirmwareVersionIgnored(cursor.isNull(12) ? null : cursor.getString(12));
                        arrayList.add(equipmentEntity);
                    }
                    return arrayList;
                } finally {
                    // Closed in finally so the cursor is released even if a getter throws while a
                    // row is being read.
                    cursor.close();
                }
            }
        });
    }

    @Override
    public void setAutoOTASwitch(String macAddress, int autoOTASwitch) {
        this.__db.assertNotSuspendingTransaction();
        // Parameters are bound before the try block. release(statement) sits in the outer finally, so it
        // always runs after the inner endTransaction(), whether or not executeUpdateDelete() throws.
        androidx.sqlite.db.SupportSQLiteStatement statement = this.__updateAutoOTAStatement.acquire();
        // Placeholder 1 is the switch value and 2 the MAC, matching the SET and WHERE order of the
        // query.
        statement.bindLong(1, autoOTASwitch);
        if (macAddress == null) {
            statement.bindNull(2);
        } else {
            statement.bindString(2, macAddress);
        }
        try {
            androidx.room.RoomDatabase roomDatabase = this.__db;
            roomDatabase.assertNotMainThread();
            roomDatabase.beginTransaction();
            try {
                // The row count is discarded, so a macAddress with no row changes nothing and
                // raises no error.
                statement.executeUpdateDelete();
                this.__db.setTransactionSuccessful();
            } finally {
                this.__db.endTransaction();
            }
        } finally {
            this.__updateAutoOTAStatement.release(statement);
        }
    }

    @Override
    public void setFirmwareVersionIgnored(String macAddress, String firmwareVersionIgnored) {
        this.__db.assertNotSuspendingTransaction();
        androidx.sqlite.db.SupportSQLiteStatement statement = this.__updateFirmwareStatement.acquire();
        if (firmwareVersionIgnored == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, firmwareVersionIgnored);
        }
        if (macAddress == null) {
            statement.bindNull(2);
        } else {
            statement.bindString(2, macAddress);
        }
        try {
            androidx.room.RoomDatabase roomDatabase = this.__db;
            roomDatabase.assertNotMainThread();
            roomDatabase.beginTransaction();
            try {
                statement.executeUpdateDelete();
                this.__db.setTransactionSuccessful();
            } finally {
                this.__db.endTransaction();
            }
        } finally {
            // Released even when the update throws, so the shared statement can be handed out
            // again.
            this.__updateFirmwareStatement.release(statement);
        }
    }

    @Override
    public void updateLocation(String macAddress, double longitude, double latitude, String locationAddress, String countryName, long timestamp) {
        this.__db.assertNotSuspendingTransaction();
        androidx.sqlite.db.SupportSQLiteStatement statement = this.__updateLocationStatement.acquire();
        statement.bindDouble(1, longitude);
        statement.bindDouble(2, latitude);
        if (locationAddress == null) {
            statement.bindNull(3);
        } else {
            statement.bindString(3, locationAddress);
        }
        if (countryName == null) {
            statement.bindNull(4);
        } else {
            statement.bindString(4, countryName);
        }
        // timestamp binds at 5 and macAddress last at 6, matching the query text.
        statement.bindLong(5, timestamp);
        if (macAddress == null) {
            statement.bindNull(6);
        } else {
            statement.bindString(6, macAddress);
        }
        try {
            androidx.room.RoomDatabase roomDatabase = this.__db;
            roomDatabase.assertNotMainThread();
            roomDatabase.beginTransaction();
            try {
                // All five location fields are replaced together. There is no partial form, so a
                // caller must pass every value it wants to keep.
                statement.executeUpdateDelete();
                this.__db.setTransactionSuccessful();
            } finally {
                this.__db.endTransaction();
            }
        } finally {
            this.__updateLocationStatement.release(statement);
        }
    }

    @Override
    public int updateInfo(String macAddress, String name, String productId, int colorId) {
        this.__db.assertNotSuspendingTransaction();
        androidx.sqlite.db.SupportSQLiteStatement statement = this.__updateInfoStatement.acquire();
        if (name == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, name);
        }
        if (productId == null) {
            statement.bindNull(2);
        } else {
            statement.bindString(2, productId);
        }
        // colorId binds unconditionally. A null name or productId binds NULL and overwrites the
        // stored value with NULL.
        statement.bindLong(3, colorId);
        if (macAddress == null) {
            statement.bindNull(4);
        } else {
            statement.bindString(4, macAddress);
        }
        try {
            androidx.room.RoomDatabase roomDatabase = this.__db;
            roomDatabase.assertNotMainThread();
            roomDatabase.beginTransaction();
            try {
                // This value is returned only after setTransactionSuccessful(). MelodyEquipmentDao.insertOrUpdate treats
                // a result below 1 as no matching row and inserts instead.
                int updated = statement.executeUpdateDelete();
                this.__db.setTransactionSuccessful();
                return updated;
            } finally {
                this.__db.endTransaction();
            }
        } finally {
            // Released in the outer finally, after endTransaction(), whether the update returned
            // or threw.
            this.__updateInfoStatement.release(statement);
        }
    }
}
