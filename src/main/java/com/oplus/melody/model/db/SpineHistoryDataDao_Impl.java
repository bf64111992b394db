/*
 * Binds SpineHistoryData fields to positional SQL parameters for insert, update and delete, and
 * maps cursor columns back to entities for the two queries. The three adapters are built once in
 * the constructor against the same RoomDatabase. Each batch write runs in its own transaction,
 * which commits only if every row in the batch succeeds. Both reads share read(), which closes the
 * cursor and releases the query.
 */
package com.oplus.melody.model.db;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

/**
 * The code Room generates for SpineHistoryDataDao over table spine_history_data.
 */
public final class SpineHistoryDataDao_Impl extends SpineHistoryDataDao {
    private final RoomDatabase __db;
    private final EntityInsertionAdapter<SpineHistoryData> __insertionAdapterOfSpineHistoryData;
    private final EntityDeletionOrUpdateAdapter<SpineHistoryData> __deletionAdapterOfSpineHistoryData;
    private final EntityDeletionOrUpdateAdapter<SpineHistoryData> __updateAdapterOfSpineHistoryData;

    public SpineHistoryDataDao_Impl(RoomDatabase db) {
        this.__db = db;
        this.__insertionAdapterOfSpineHistoryData = new EntityInsertionAdapter<SpineHistoryData>(db) {
            @Override
            public String createQuery() {
                // INSERT OR IGNORE skips a row whose id already exists instead of failing, and
                // that row's slot in the returned id array is -1. nullif turns an id of 0 into
                // NULL, so SQLite assigns a new key.
                return "INSERT OR IGNORE INTO `spine_history_data` (`id`,`time`,`type`,`value`,`mac_address`,`product_id`,`product_name`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, SpineHistoryData entity) {
                bindColumns(statement, entity);
            }
        };
        this.__deletionAdapterOfSpineHistoryData = new EntityDeletionOrUpdateAdapter<SpineHistoryData>(db) {
            @Override
            public String createQuery() {
                // Matches on the id only; the entity's other fields are not checked.
                return "DELETE FROM `spine_history_data` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, SpineHistoryData entity) {
                statement.bindLong(1, entity.getId());
            }
        };
        this.__updateAdapterOfSpineHistoryData = new EntityDeletionOrUpdateAdapter<SpineHistoryData>(db) {
            @Override
            public String createQuery() {
                // Parameters 1 to 7 set every column and parameter 8 selects the row. Both id
                // values come from the same getId, so the key stays unchanged. OR ABORT makes any
                // conflict fail the statement, and the batch transaction then rolls back.
                return "UPDATE OR ABORT `spine_history_data` SET `id` = ?,`time` = ?,`type` = ?,`value` = ?,`mac_address` = ?,`product_id` = ?,`product_name` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, SpineHistoryData entity) {
                bindColumns(statement, entity);
                // Position 8 is the id in the WHERE clause, after the seven SET values that
                // bindColumns binds.
                statement.bindLong(8, entity.getId());
            }
        };
    }

    /**
     * Positions follow the column order of the INSERT and UPDATE texts: id 1, time 2, type 3,
     * value 4, then the three strings at 5 to 7. Reordering a column in the SQL needs the same
     * change here.
     */
    private static void bindColumns(SupportSQLiteStatement statement, SpineHistoryData entity) {
        statement.bindLong(1, entity.getId());
        statement.bindLong(2, entity.getTime());
        statement.bindLong(3, entity.getType());
        statement.bindLong(4, entity.getValue());
        bindNullable(statement, 5, entity.getMacAddress());
        bindNullable(statement, 6, entity.getProductId());
        bindNullable(statement, 7, entity.getProductName());
    }

    /**
     * The text columns may be null, and bindString rejects null, so a null value is bound as SQL
     * NULL explicitly.
     */
    private static void bindNullable(SupportSQLiteStatement statement, int index, String value) {
        if (value == null) {
            statement.bindNull(index);
        } else {
            statement.bindString(index, value);
        }
    }

    @Override
    public long[] insert(List<SpineHistoryData> list) {
        // Room's check that this blocking call is not made inside a suspending transaction; it
        // throws if it is.
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            // Returns one id per input row, in input order.
            long[] ids = this.__insertionAdapterOfSpineHistoryData.insertAndReturnIdsArray(list);
            this.__db.setTransactionSuccessful();
            return ids;
        } finally {
            // If setTransactionSuccessful has not run, endTransaction rolls back, so an exception
            // partway through leaves no row of the batch written.
            this.__db.endTransaction();
        }
    }

    @Override
    public int delete(List<SpineHistoryData> list) {
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            // The number of rows removed; an entity whose id is not in the table adds 0.
            int count = this.__deletionAdapterOfSpineHistoryData.handleMultiple(list);
            this.__db.setTransactionSuccessful();
            return count;
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override
    public int update(List<SpineHistoryData> list) {
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            int count = this.__updateAdapterOfSpineHistoryData.handleMultiple(list);
            this.__db.setTransactionSuccessful();
            return count;
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override
    public SpineHistoryData getLatest() {
        // The largest time wins, and an empty table gives null. When times tie, SQLite decides
        // which row comes first.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM spine_history_data ORDER BY time DESC LIMIT 1", 0);
        List<SpineHistoryData> list = read(query);
        return list.isEmpty() ? null : list.get(0);
    }

    @Override
    public List<SpineHistoryData> getByRange(int startTime, int endTime) {
        // Both bounds are inclusive: start 100 and end 200 return the rows with time 100 through
        // 200, oldest first. A start greater than the end returns an empty list.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM spine_history_data WHERE time >= ? AND time <= ? ORDER BY time ASC", 2);
        query.bindLong(1, startTime);
        query.bindLong(2, endTime);
        return read(query);
    }

    private List<SpineHistoryData> read(RoomSQLiteQuery query) {
        this.__db.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(this.__db, query, false, null);
        try {
            // Indexes are looked up by name, so the column order of SELECT * does not matter; a
            // missing column throws.
            int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
            int timeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "time");
            int typeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "type");
            int valueIndex = CursorUtil.getColumnIndexOrThrow(cursor, "value");
            int macIndex = CursorUtil.getColumnIndexOrThrow(cursor, "mac_address");
            int productIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "product_id");
            int productNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "product_name");
            List<SpineHistoryData> list = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                SpineHistoryData data = new SpineHistoryData();
                data.setId(cursor.getLong(idIndex));
                data.setTime(cursor.getInt(timeIndex));
                data.setType(cursor.getInt(typeIndex));
                data.setValue(cursor.getInt(valueIndex));
                // A NULL string column stays null instead of being read as text.
                data.setMacAddress(cursor.isNull(macIndex) ? null : cursor.getString(macIndex));
                data.setProductId(cursor.isNull(productIdIndex) ? null : cursor.getString(productIdIndex));
                data.setProductName(cursor.isNull(productNameIndex) ? null : cursor.getString(productNameIndex));
                list.add(data);
            }
            return list;
        } finally {
            // Both must run even if mapping throws: the cursor holds database resources, and
            // release returns the query object to Room's shared pool.
            cursor.close();
            query.release();
        }
    }
}
