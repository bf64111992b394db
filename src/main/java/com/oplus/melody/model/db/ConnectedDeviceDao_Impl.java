/*
 * Stores and reads the connected_device table through Room. Every write method opens a
 * transaction, hands the rows to a prebuilt adapter or shared statement and marks success only
 * after it returns, while getAllDevices returns a LiveData that re-runs its query whenever the
 * table changes. All statements are built once in the constructor and share one column order, kept
 * by bindColumns. Each method first checks that it is not called inside a suspending transaction.
 */
package com.oplus.melody.model.db;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The code Room generates for ConnectedDeviceDao over table connected_device (one row per MAC).
 */
public final class ConnectedDeviceDao_Impl extends ConnectedDeviceDao {
    /**
     * Column order for INSERT; it must match bind indexes 1 to 7 in bindColumns, or values land in
     * the wrong columns.
     */
    private static final String COLUMNS = "`mac_address`,`id`,`name`,`type`,`brand`,`cover_image`,`time`";
    private final RoomDatabase __db;
    private final EntityInsertionAdapter<DeviceInfoEntity> __insertionAdapterOfDeviceInfoEntity;
    private final EntityDeletionOrUpdateAdapter<DeviceInfoEntity> __deletionAdapterOfDeviceInfoEntity;
    private final EntityDeletionOrUpdateAdapter<DeviceInfoEntity> __updateAdapterOfDeviceInfoEntity;
    private final SharedSQLiteStatement __preparedStmtOfUpdateLastConnected;

    public ConnectedDeviceDao_Impl(RoomDatabase db) {
        this.__db = db;
        this.__insertionAdapterOfDeviceInfoEntity = new EntityInsertionAdapter<DeviceInfoEntity>(db) {
            @Override
            public String createQuery() {
                // OR IGNORE: a row that breaks a constraint, such as a MAC already stored, is
                // skipped rather than failing the whole batch.
                return "INSERT OR IGNORE INTO `connected_device` (" + COLUMNS + ") VALUES (?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, DeviceInfoEntity entity) {
                bindColumns(statement, entity);
            }
        };
        this.__deletionAdapterOfDeviceInfoEntity = new EntityDeletionOrUpdateAdapter<DeviceInfoEntity>(db) {
            @Override
            public String createQuery() {
                return "DELETE FROM `connected_device` WHERE `mac_address` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, DeviceInfoEntity entity) {
                // Only the MAC is bound; the entity's other fields play no part, so an entity
                // holding just the right MAC removes the row.
                bindNullable(statement, 1, entity.getMacAddress());
            }
        };
        this.__updateAdapterOfDeviceInfoEntity = new EntityDeletionOrUpdateAdapter<DeviceInfoEntity>(db) {
            @Override
            public String createQuery() {
                // Sets all seven columns and finds the row by the entity's own MAC at index 8, so
                // an update cannot move a row to a new MAC; OR ABORT makes a conflict throw, which
                // leaves the transaction unmarked and rolls back the batch.
                return "UPDATE OR ABORT `connected_device` SET `mac_address` = ?,`id` = ?,`name` = ?,`type` = ?,`brand` = ?,`cover_image` = ?,`time` = ? WHERE `mac_address` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, DeviceInfoEntity entity) {
                bindColumns(statement, entity);
                bindNullable(statement, 8, entity.getMacAddress());
            }
        };
        // One reusable statement; updateLastConnected acquires and releases it around each use.
        this.__preparedStmtOfUpdateLastConnected = new SharedSQLiteStatement(db) {
            @Override
            public String createQuery() {
                return "UPDATE connected_device SET time = ? WHERE mac_address = ?";
            }
        };
    }

    private static void bindColumns(SupportSQLiteStatement statement, DeviceInfoEntity entity) {
        bindNullable(statement, 1, entity.getMacAddress());
        bindNullable(statement, 2, entity.getId());
        bindNullable(statement, 3, entity.getName());
        bindNullable(statement, 4, entity.getType());
        bindNullable(statement, 5, entity.getBrand());
        bindNullable(statement, 6, entity.getCoverImage());
        statement.bindLong(7, entity.getTime());
    }

    /**
     * Maps null to SQL NULL, since bindString does not accept null.
     */
    private static void bindNullable(SupportSQLiteStatement statement, int index, String value) {
        if (value == null) {
            statement.bindNull(index);
        } else {
            statement.bindString(index, value);
        }
    }

    @Override
    public long[] insert(List<DeviceInfoEntity> list) {
        // Shared write pattern: endTransaction in finally commits only if setTransactionSuccessful
        // ran, so an exception from the adapter undoes every row of the list.
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            // Returns one row id per entity, in list order.
            long[] ids = this.__insertionAdapterOfDeviceInfoEntity.insertAndReturnIdsArray(list);
            this.__db.setTransactionSuccessful();
            return ids;
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override
    public int delete(List<DeviceInfoEntity> list) {
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            // handleMultiple adds up the rows each entity removed; an entity whose MAC is not
            // stored adds 0.
            int count = this.__deletionAdapterOfDeviceInfoEntity.handleMultiple(list);
            this.__db.setTransactionSuccessful();
            return count;
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override
    public int update(List<DeviceInfoEntity> list) {
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            // The count is rows changed: for two entities where one MAC is unknown, the result is
            // 1.
            int count = this.__updateAdapterOfDeviceInfoEntity.handleMultiple(list);
            this.__db.setTransactionSuccessful();
            return count;
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override
    public int deleteDevice(DeviceInfoEntity info) {
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            int count = this.__deletionAdapterOfDeviceInfoEntity.handle(info);
            this.__db.setTransactionSuccessful();
            return count;
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override
    public int updateDevice(DeviceInfoEntity info) {
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            int count = this.__updateAdapterOfDeviceInfoEntity.handle(info);
            this.__db.setTransactionSuccessful();
            return count;
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override
    public void updateLastConnected(String address, long time) {
        this.__db.assertNotSuspendingTransaction();
        // Bound before the transaction starts; the statement returns to the shared pool in finally
        // even when the update throws.
        SupportSQLiteStatement statement = this.__preparedStmtOfUpdateLastConnected.acquire();
        statement.bindLong(1, time);
        // A null address binds NULL, and mac_address = NULL matches no row, so nothing changes.
        bindNullable(statement, 2, address);
        this.__db.beginTransaction();
        try {
            statement.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
            this.__preparedStmtOfUpdateLastConnected.release(statement);
        }
    }

    @Override
    public int getDeviceCount() {
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT COUNT(*) FROM connected_device", 0);
        this.__db.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(this.__db, query, false, null);
        try {
            // COUNT(*) always yields one row; the 0 only covers an empty cursor.
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
            query.release();
        }
    }

    @Override
    public LiveData<List<DeviceInfoEntity>> getAllDevices() {
        // Most recent first: rows with larger time values come before smaller ones.
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM connected_device ORDER BY time DESC", 0);
        // Watches connected_device: each write that invalidates the table re-runs call and posts a
        // fresh list, reusing the same acquired query.
        return this.__db.getInvalidationTracker().createLiveData(new String[]{"connected_device"}, false, new Callable<List<DeviceInfoEntity>>() {
            @Override
            public List<DeviceInfoEntity> call() {
                Cursor cursor = DBUtil.query(ConnectedDeviceDao_Impl.this.__db, query, false, null);
                try {
                    // Indexes are looked up by name because SELECT * gives no fixed order; a
                    // missing column throws here.
                    int macIndex = CursorUtil.getColumnIndexOrThrow(cursor, "mac_address");
                    int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
                    int nameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "name");
                    int typeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "type");
                    int brandIndex = CursorUtil.getColumnIndexOrThrow(cursor, "brand");
                    int coverIndex = CursorUtil.getColumnIndexOrThrow(cursor, "cover_image");
                    int timeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "time");
                    List<DeviceInfoEntity> list = new ArrayList<>(cursor.getCount());
                    while (cursor.moveToNext()) {
                        DeviceInfoEntity entity = new DeviceInfoEntity();
                        // Text columns go through isNull so a SQL NULL comes back as a null field.
                        entity.setMacAddress(cursor.isNull(macIndex) ? null : cursor.getString(macIndex));
                        entity.setId(cursor.isNull(idIndex) ? null : cursor.getString(idIndex));
                        entity.setName(cursor.isNull(nameIndex) ? null : cursor.getString(nameIndex));
                        entity.setType(cursor.isNull(typeIndex) ? null : cursor.getString(typeIndex));
                        entity.setBrand(cursor.isNull(brandIndex) ? null : cursor.getString(brandIndex));
                        entity.setCoverImage(cursor.isNull(coverIndex) ? null : cursor.getString(coverIndex));
                        entity.setTime(cursor.getLong(timeIndex));
                        list.add(entity);
                    }
                    return list;
                } finally {
                    cursor.close();
                }
            }

            @Override
            protected void finalize() {
                // The query is shared by every re-run of call, so it is released only when the
                // callable is finalized.
                query.release();
            }
        });
    }
}
