/*
 * Maps HearingEnhancementEntity objects to rows of the hearing_enhancement table through Room. The
 * constructor builds four statement adapters over one RoomDatabase handle. The write methods run
 * those adapters, while the reads bind their arguments, walk a cursor and rebuild each entity
 * column by column. On the way in, each nullable text field is bound as text or SQL NULL and
 * create_time as a long, with the data field serialized through JsonUtils. On the way out, data is
 * parsed by MelodyTypeConverters. The two observe methods hand their query to Room's invalidation
 * tracker, which reruns it when the table changes while the LiveData is observed.
 */
package com.oplus.melody.model.db;

import android.database.Cursor;

import util.JsonUtils;
import androidx.lifecycle.LiveData;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Every write below runs in a try/finally. setTransactionSuccessful() is reached only when the adapter call returns
 * without throwing, and endTransaction() runs in every case, so a failing write never leaves the transaction
 * open. Reads bind their arguments into a androidx.room.RoomSQLiteQuery statement and release it once the cursor
 * is closed.
 */
public final class HearingEnhancementDao_Impl extends HearingEnhancementDao {
    /**
     * Shared by every adapter and method; it supplies the transactions, the thread checks and the
     * invalidation tracker used by the observe methods.
     */
    public final androidx.room.RoomDatabase __db;
    /**
     * Deletes by u_id alone; every other field of the passed entity is ignored.
     */
    public final androidx.room.EntityDeletionOrUpdateAdapter<HearingEnhancementEntity> __deleteAdapterOfHearingEnhancementEntity;
    /**
     * Built on INSERT OR IGNORE, so a row that hits a uniqueness conflict is skipped instead of
     * failing the whole batch.
     */
    public final androidx.room.EntityInsertionAdapter<HearingEnhancementEntity> __insertAdapterOfHearingEnhancementEntity;
    /**
     * Used by update(list); a conflict is resolved with OR REPLACE.
     */
    public final androidx.room.EntityDeletionOrUpdateAdapter<HearingEnhancementEntity> __updateAdapterOfHearingEnhancementEntity;
    /**
     * Same SET and WHERE as the adapter above but with OR ABORT; only updateEntity uses it.
     */
    public final androidx.room.EntityDeletionOrUpdateAdapter<HearingEnhancementEntity> __updateAdapterOfHearingEnhancementEntity_1;

    /**
     * Each adapter pairs the SQL returned by createQuery() with a bind() that fills that SQL's
     * placeholders by position.
     */
    public HearingEnhancementDao_Impl(androidx.room.RoomDatabase databaseHandle) {
        this.__db = databaseHandle;
        this.__insertAdapterOfHearingEnhancementEntity = new androidx.room.EntityInsertionAdapter<HearingEnhancementEntity>(databaseHandle) {
            @Override
            public String createQuery() {
                // The placeholder order here must match bind indices 1 to 6 below; reordering one
                // side without the other would store values in the wrong columns.
                return "INSERT OR IGNORE INTO `hearing_enhancement` (`u_id`,`name`,`address`,`data`,`create_time`,`local_index`) VALUES (?,?,?,?,?,?)";
            }

            @Override
            public void bind(androidx.sqlite.db.SupportSQLiteStatement statementBinder, HearingEnhancementEntity obj) {
                HearingEnhancementEntity hearingEnhancementEntity = obj;
                // Each nullable text field binds SQL NULL explicitly rather than passing null to
                // bindString.
                if (hearingEnhancementEntity.getUid() == null) {
                    statementBinder.bindNull(1);
                } else {
                    statementBinder.bindString(1, hearingEnhancementEntity.getUid());
                }
                if (hearingEnhancementEntity.getName() == null) {
                    statementBinder.bindNull(2);
                } else {
                    statementBinder.bindString(2, hearingEnhancementEntity.getName());
                }
                if (hearingEnhancementEntity.getAddress() == null) {
                    statementBinder.bindNull(3);
                } else {
                    statementBinder.bindString(3, hearingEnhancementEntity.getAddress());
                }
                // data is stored as JSON text. When toJson yields null, the column gets SQL NULL,
                // and reads pass that null on to toBriroMexData.
                String json = JsonUtils.toJson(hearingEnhancementEntity.getData());
                if (json == null) {
                    statementBinder.bindNull(4);
                } else {
                    statementBinder.bindString(4, json);
                }
                // create_time is a primitive long, so it is always bound with a value and never as
                // NULL.
                statementBinder.bindLong(5, hearingEnhancementEntity.getCreateTime());
                if (hearingEnhancementEntity.getLocalIndex() == null) {
                    statementBinder.bindNull(6);
                } else {
                    statementBinder.bindString(6, hearingEnhancementEntity.getLocalIndex());
                }
            }
        };
        this.__deleteAdapterOfHearingEnhancementEntity = new androidx.room.EntityDeletionOrUpdateAdapter<HearingEnhancementEntity>(databaseHandle) {
            @Override
            public String createQuery() {
                return "DELETE FROM `hearing_enhancement` WHERE `u_id` = ?";
            }

            @Override
            public void bind(androidx.sqlite.db.SupportSQLiteStatement statementBinder, HearingEnhancementEntity obj) {
                HearingEnhancementEntity hearingEnhancementEntity = obj;
                // A null uid binds NULL, and u_id = NULL matches no row in SQL, so such an entity
                // deletes nothing.
                if (hearingEnhancementEntity.getUid() == null) {
                    statementBinder.bindNull(1);
                } else {
                    statementBinder.bindString(1, hearingEnhancementEntity.getUid());
                }
            }
        };
        this.__updateAdapterOfHearingEnhancementEntity = new androidx.room.EntityDeletionOrUpdateAdapter<HearingEnhancementEntity>(databaseHandle) {
            @Override
            public String createQuery() {
                // The entity's uid fills both the SET slot and the WHERE slot, so the row is found
                // by its current key and keeps it. If a new value clashes with a uniqueness
                // constraint, OR REPLACE removes the clashing row so this update can proceed.
                return "UPDATE OR REPLACE `hearing_enhancement` SET `u_id` = ?,`name` = ?,`address` = ?,`data` = ?,`create_time` = ?,`local_index` = ? WHERE `u_id` = ?";
            }

            @Override
            public void bind(androidx.sqlite.db.SupportSQLiteStatement statementBinder, HearingEnhancementEntity obj) {
                HearingEnhancementEntity hearingEnhancementEntity = obj;
                if (hearingEnhancementEntity.getUid() == null) {
                    statementBinder.bindNull(1);
                } else {
                    statementBinder.bindString(1, hearingEnhancementEntity.getUid());
                }
                if (hearingEnhancementEntity.getName() == null) {
                    statementBinder.bindNull(2);
                } else {
                    statementBinder.bindString(2, hearingEnhancementEntity.getName());
                }
                if (hearingEnhancementEntity.getAddress() == null) {
                    statementBinder.bindNull(3);
                } else {
                    statementBinder.bindString(3, hearingEnhancementEntity.getAddress());
                }
                String json = JsonUtils.toJson(hearingEnhancementEntity.getData());
                if (json == null) {
                    statementBinder.bindNull(4);
                } else {
                    statementBinder.bindString(4, json);
                }
                statementBinder.bindLong(5, hearingEnhancementEntity.getCreateTime());
                if (hearingEnhancementEntity.getLocalIndex() == null) {
                    statementBinder.bindNull(6);
                } else {
                    statementBinder.bindString(6, hearingEnhancementEntity.getLocalIndex());
                }
                // Slot 7 is the WHERE key: for uid "a", slots 1 and 7 both receive "a".
                if (hearingEnhancementEntity.getUid() == null) {
                    statementBinder.bindNull(7);
                } else {
                    statementBinder.bindString(7, hearingEnhancementEntity.getUid());
                }
            }
        };
        this.__updateAdapterOfHearingEnhancementEntity_1 = new androidx.room.EntityDeletionOrUpdateAdapter<HearingEnhancementEntity>(databaseHandle) {
            @Override
            public String createQuery() {
                // With OR ABORT, a constraint clash fails the statement and undoes its changes.
                // The error propagates out of updateEntity before setTransactionSuccessful() is reached.
                return "UPDATE OR ABORT `hearing_enhancement` SET `u_id` = ?,`name` = ?,`address` = ?,`data` = ?,`create_time` = ?,`local_index` = ? WHERE `u_id` = ?";
            }

            @Override
            public void bind(androidx.sqlite.db.SupportSQLiteStatement statementBinder, HearingEnhancementEntity obj) {
                HearingEnhancementEntity hearingEnhancementEntity = obj;
                if (hearingEnhancementEntity.getUid() == null) {
                    statementBinder.bindNull(1);
                } else {
                    statementBinder.bindString(1, hearingEnhancementEntity.getUid());
                }
                if (hearingEnhancementEntity.getName() == null) {
                    statementBinder.bindNull(2);
                } else {
                    statementBinder.bindString(2, hearingEnhancementEntity.getName());
                }
                if (hearingEnhancementEntity.getAddress() == null) {
                    statementBinder.bindNull(3);
                } else {
                    statementBinder.bindString(3, hearingEnhancementEntity.getAddress());
                }
                String json = JsonUtils.toJson(hearingEnhancementEntity.getData());
                if (json == null) {
                    statementBinder.bindNull(4);
                } else {
                    statementBinder.bindString(4, json);
                }
                statementBinder.bindLong(5, hearingEnhancementEntity.getCreateTime());
                if (hearingEnhancementEntity.getLocalIndex() == null) {
                    statementBinder.bindNull(6);
                } else {
                    statementBinder.bindString(6, hearingEnhancementEntity.getLocalIndex());
                }
                if (hearingEnhancementEntity.getUid() == null) {
                    statementBinder.bindNull(7);
                } else {
                    statementBinder.bindString(7, hearingEnhancementEntity.getUid());
                }
            }
        };
    }

    /**
     * Returns one row id per element, in list order; an element skipped by INSERT OR IGNORE yields
     * -1 in the array.
     */
    @Override
    public long[] insert(List<HearingEnhancementEntity> list) {
        // Batch insert: the whole list is written under one transaction, so a throw partway
        // through reaches endTransaction() without setTransactionSuccessful().
        this.__db.assertNotSuspendingTransaction();
        // Throws when called on the main thread, so callers must run every write here on a
        // background thread.
        this.__db.assertNotMainThread();
        this.__db.beginTransaction();
        try {
            long[] insertAndReturnIds = this.__insertAdapterOfHearingEnhancementEntity.insertAndReturnIdsArray(list);
            this.__db.setTransactionSuccessful();
            return insertAndReturnIds;
        } finally {
            this.__db.endTransaction();
        }
    }

    /**
     * Returns the total number of rows removed across the list; an entity whose uid matches no row
     * adds 0.
     */
    @Override
    public int delete(List<HearingEnhancementEntity> list) {
        this.__db.assertNotSuspendingTransaction();
        // Write inside a transaction; setTransactionSuccessful() marks it successful, endTransaction() ends it.
        this.__db.assertNotMainThread();
        this.__db.beginTransaction();
        try {
            // handleMultiple runs the DELETE once per element and sums the affected-row counts;
            // for example, three entities where two match one row each give 2.
            int handleAll = this.__deleteAdapterOfHearingEnhancementEntity.handleMultiple(list) + 0;
            this.__db.setTransactionSuccessful();
            return handleAll;
        } finally {
            this.__db.endTransaction();
        }
    }

    /**
     * Updates each element by its uid with OR REPLACE and returns the summed count of changed
     * rows; elements with no matching uid add 0.
     */
    @Override
    public int update(List<HearingEnhancementEntity> list) {
        this.__db.assertNotSuspendingTransaction();
        this.__db.assertNotMainThread();
        this.__db.beginTransaction();
        try {
            int handleAll = this.__updateAdapterOfHearingEnhancementEntity.handleMultiple(list) + 0;
            this.__db.setTransactionSuccessful();
            return handleAll;
        } finally {
            this.__db.endTransaction();
        }
    }

    /**
     * Single-entity form of delete(list); returns the number of rows removed for this entity's
     * uid.
     */
    @Override
    public int deleteEntity(HearingEnhancementEntity hearingEnhancementEntity) {
        this.__db.assertNotSuspendingTransaction();
        this.__db.assertNotMainThread();
        this.__db.beginTransaction();
        try {
            int handle = this.__deleteAdapterOfHearingEnhancementEntity.handle(hearingEnhancementEntity) + 0;
            this.__db.setTransactionSuccessful();
            return handle;
        } finally {
            this.__db.endTransaction();
        }
    }

    /**
     * The parameters arrive as (uid, address), but the SQL names address first, so address binds
     * slot 1 and uid binds slot 2. A null argument binds NULL, which equals nothing in SQL, so the
     * result is then an empty list.
     */
    @Override
    public List<HearingEnhancementEntity> findByProductAndKey(String uid, String address) {
        androidx.room.RoomSQLiteQuery sqlStatementAcquire= androidx.room.RoomSQLiteQuery.acquire("SELECT * FROM hearing_enhancement WHERE address = ? AND u_id = ?", 2);
        if (address == null) {
            sqlStatementAcquire.bindNull(1);
        } else {
            sqlStatementAcquire.bindString(1, address);
        }
        if (uid == null) {
            sqlStatementAcquire.bindNull(2);
        } else {
            sqlStatementAcquire.bindString(2, uid);
        }
        this.__db.assertNotSuspendingTransaction();
        // The false argument requests the cursor as is, without copying it first, and null means
        // no cancellation signal is attached.
        Cursor cursorQuery = androidx.room.util.DBUtil.query(this.__db, sqlStatementAcquire, false, null);
        try {
            // Column indexes are looked up by name once, before the loop; getColumnIndexOrThrow
            // throws if the result lacks one of the six columns.
            int columnIndex = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursorQuery, "u_id");
            int columnIndex2 = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursorQuery, "name");
            int columnIndex3 = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursorQuery, "address");
            int columnIndex4 = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursorQuery, "data");
            int columnIndex5 = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursorQuery, "create_time");
            int columnIndex6 = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursorQuery, "local_index");
            // getCount() presizes the list to the number of matching rows.
            ArrayList<HearingEnhancementEntity> arrayList = new ArrayList<>(cursorQuery.getCount());
            while (cursorQuery.moveToNext()) {
                HearingEnhancementEntity hearingEnhancementEntity = new HearingEnhancementEntity();
                String dataJson = null;
                hearingEnhancementEntity.setUid(cursorQuery.isNull(columnIndex) ? null : cursorQuery.getString(columnIndex));
                hearingEnhancementEntity.setName(cursorQuery.isNull(columnIndex2) ? null : cursorQuery.getString(columnIndex2));
                hearingEnhancementEntity.setAddress(cursorQuery.isNull(columnIndex3) ? null : cursorQuery.getString(columnIndex3));
                // data is read only when the column is non-NULL, so an empty column reaches
                // toBriroMexData as null.
                if (!cursorQuery.isNull(columnIndex4)) {
                    dataJson = cursorQuery.getString(columnIndex4);
                }
                hearingEnhancementEntity.setData(MelodyTypeConverters.toBriroMexData(dataJson));
                hearingEnhancementEntity.setCreateTime(cursorQuery.getLong(columnIndex5));
                hearingEnhancementEntity.setLocalIndex(cursorQuery.isNull(columnIndex6) ? null : cursorQuery.getString(columnIndex6));
                arrayList.add(hearingEnhancementEntity);
            }
            return arrayList;
        } finally {
            // Closing the cursor and releasing the statement in finally returns the pooled
            // RoomSQLiteQuery even when mapping a row throws.
            cursorQuery.close();
            sqlStatementAcquire.release();
        }
    }

    /**
     * Uses the same row mapping as findByProductAndKey but filters by address only. Rows sort by
     * name descending, then by newer create_time first: names b, a, b with times 5, 9, 7 come back
     * as b(7), b(5), a(9).
     */
    @Override
    public List<HearingEnhancementEntity> listByProductId(String address) {
        androidx.room.RoomSQLiteQuery sqlStatementAcquire= androidx.room.RoomSQLiteQuery.acquire("SELECT * FROM hearing_enhancement WHERE address = ?  ORDER BY name DESC, create_time DESC", 1);
        if (address == null) {
            sqlStatementAcquire.bindNull(1);
        } else {
            sqlStatementAcquire.bindString(1, address);
        }
        this.__db.assertNotSuspendingTransaction();
        Cursor cursorQuery = androidx.room.util.DBUtil.query(this.__db, sqlStatementAcquire, false, null);
        try {
            int columnIndex = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursorQuery, "u_id");
            int columnIndex2 = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursorQuery, "name");
            int columnIndex3 = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursorQuery, "address");
            int columnIndex4 = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursorQuery, "data");
            int columnIndex5 = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursorQuery, "create_time");
            int columnIndex6 = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursorQuery, "local_index");
            ArrayList<HearingEnhancementEntity> arrayList = new ArrayList<>(cursorQuery.getCount());
            while (cursorQuery.moveToNext()) {
                HearingEnhancementEntity hearingEnhancementEntity = new HearingEnhancementEntity();
                String dataJson = null;
                hearingEnhancementEntity.setUid(cursorQuery.isNull(columnIndex) ? null : cursorQuery.getString(columnIndex));
                hearingEnhancementEntity.setName(cursorQuery.isNull(columnIndex2) ? null : cursorQuery.getString(columnIndex2));
                hearingEnhancementEntity.setAddress(cursorQuery.isNull(columnIndex3) ? null : cursorQuery.getString(columnIndex3));
                if (!cursorQuery.isNull(columnIndex4)) {
                    dataJson = cursorQuery.getString(columnIndex4);
                }
                hearingEnhancementEntity.setData(MelodyTypeConverters.toBriroMexData(dataJson));
                hearingEnhancementEntity.setCreateTime(cursorQuery.getLong(columnIndex5));
                hearingEnhancementEntity.setLocalIndex(cursorQuery.isNull(columnIndex6) ? null : cursorQuery.getString(columnIndex6));
                arrayList.add(hearingEnhancementEntity);
            }
            return arrayList;
        } finally {
            cursorQuery.close();
            sqlStatementAcquire.release();
        }
    }

    /**
     * The address is bound once, up front, and the returned LiveData reuses that bound statement
     * every time it reruns.
     */
    @Override
    public LiveData<List<HearingEnhancementEntity>> observeByProductId(String address) {
        final androidx.room.RoomSQLiteQuery sqlStatementAcquire= androidx.room.RoomSQLiteQuery.acquire("SELECT * FROM hearing_enhancement WHERE address = ?  ORDER BY name DESC, create_time DESC", 1);
        if (address == null) {
            sqlStatementAcquire.bindNull(1);
        } else {
            sqlStatementAcquire.bindString(1, address);
        }
        // Room reruns call() whenever hearing_enhancement is invalidated while the LiveData has
        // active observers; false means the query is not wrapped in a transaction.
        return this.__db.getInvalidationTracker().createLiveData(new String[]{"hearing_enhancement"}, false, new Callable<List<HearingEnhancementEntity>>() {
            @Override // java.lang.Object
            public void finalize() {
                sqlStatementAcquire.release();
            }

            @Override // java.util.concurrent.Callable
            public List<HearingEnhancementEntity> call() throws Exception {
                Cursor cursorQuery = androidx.room.util.DBUtil.query(HearingEnhancementDao_Impl.this.__db, sqlStatementAcquire, false, null);
                try {
                    int columnIndex = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursorQuery, "u_id");
                    int columnIndex2 = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursorQuery, "name");
                    int columnIndex3 = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursorQuery, "address");
                    int columnIndex4 = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursorQuery, "data");
                    int columnIndex5 = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursorQuery, "create_time");
                    int columnIndex6 = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursorQuery, "local_index");
                    ArrayList<HearingEnhancementEntity> arrayList = new ArrayList<>(cursorQuery.getCount());
                    while (cursorQuery.moveToNext()) {
                        HearingEnhancementEntity hearingEnhancementEntity = new HearingEnhancementEntity();
                        hearingEnhancementEntity.setUid(cursorQuery.isNull(columnIndex) ? null : cursorQuery.getString(columnIndex));
                        hearingEnhancementEntity.setName(cursorQuery.isNull(columnIndex2) ? null : cursorQuery.getString(columnIndex2));
                        hearingEnhancementEntity.setAddress(cursorQuery.isNull(columnIndex3) ? null : cursorQuery.getString(columnIndex3));
                        String dataJson = null;
                        if (!cursorQuery.isNull(columnIndex4)) {
                            dataJson = cursorQuery.getString(columnIndex4);
                        }
                        hearingEnhancementEntity.setData(MelodyTypeConverters.toBriroMexData(dataJson));
                        hearingEnhancementEntity.setCreateTime(cursorQuery.getLong(columnIndex5));
                        String localIndex = null;
                        if (!cursorQuery.isNull(columnIndex6)) {
                            localIndex = cursorQuery.getString(columnIndex6);
                        }
                        hearingEnhancementEntity.setLocalIndex(localIndex);
                        arrayList.add(hearingEnhancementEntity);
                    }
                    return arrayList;
                } finally {
                    // Only the cursor is closed here; the statement stays acquired for later runs.
                    cursorQuery.close();
                }
            }
        });
    }

    @Override
    public LiveData<List<HearingEnhancementEntity>> observeEntities() {
        // Takes no arguments and lists the six columns in a fixed order with explicit aliases. The
        // mapping below depends on that order, reading positions 0 to 5 (u_id, name, address,
        // data, create_time, local_index) instead of looking columns up by name.
        final androidx.room.RoomSQLiteQuery sqlStatementAcquire= androidx.room.RoomSQLiteQuery.acquire("SELECT `hearing_enhancement`.`u_id` AS `u_id`, `hearing_enhancement`.`name` AS `name`, `hearing_enhancement`.`address` AS `address`, `hearing_enhancement`.`data` AS `data`, `hearing_enhancement`.`create_time` AS `create_time`, `hearing_enhancement`.`local_index` AS `local_index` FROM hearing_enhancement ORDER BY name DESC, create_time DESC", 0);
        return this.__db.getInvalidationTracker().createLiveData(new String[]{"hearing_enhancement"}, false, new Callable<List<HearingEnhancementEntity>>() {
            @Override // java.lang.Object
            public void finalize() {
                sqlStatementAcquire.release();
            }

            @Override // java.util.concurrent.Callable
            public List<HearingEnhancementEntity> call() throws Exception {
                Cursor cursorQuery = androidx.room.util.DBUtil.query(HearingEnhancementDao_Impl.this.__db, sqlStatementAcquire, false, null);
                try {
                    ArrayList<HearingEnhancementEntity> arrayList = new ArrayList<>(cursorQuery.getCount());
                    while (cursorQuery.moveToNext()) {
                        HearingEnhancementEntity hearingEnhancementEntity = new HearingEnhancementEntity();
                        hearingEnhancementEntity.setUid(cursorQuery.isNull(0) ? null : cursorQuery.getString(0));
                        hearingEnhancementEntity.setName(cursorQuery.isNull(1) ? null : cursorQuery.getString(1));
                        hearingEnhancementEntity.setAddress(cursorQuery.isNull(2) ? null : cursorQuery.getString(2));
                        String dataJson = null;
                        if (!cursorQuery.isNull(3)) {
                            dataJson = cursorQuery.getString(3);
                        }
                        hearingEnhancementEntity.setData(MelodyTypeConverters.toBriroMexData(dataJson));
                        hearingEnhancementEntity.setCreateTime(cursorQuery.getLong(4));
                        String localIndex = null;
                        if (!cursorQuery.isNull(5)) {
                            localIndex = cursorQuery.getString(5);
                        }
                        hearingEnhancementEntity.setLocalIndex(localIndex);
                        arrayList.add(hearingEnhancementEntity);
                    }
                    return arrayList;
                } finally {
                    cursorQuery.close();
                }
            }
        });
    }

    /**
     * Uses the OR ABORT adapter, so unlike update(list) a constraint clash throws instead of
     * replacing another row. Returns the number of rows changed, which is 0 when no row has the
     * entity's uid.
     */
    @Override
    public int updateEntity(HearingEnhancementEntity hearingEnhancementEntity) {
        this.__db.assertNotSuspendingTransaction();
        this.__db.assertNotMainThread();
        this.__db.beginTransaction();
        try {
            int handle = this.__updateAdapterOfHearingEnhancementEntity_1.handle(hearingEnhancementEntity) + 0;
            this.__db.setTransactionSuccessful();
            return handle;
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override
    public int insertEntity(HearingEnhancementEntity hearingEnhancementEntity) {
        // Runs the base-class insertEntity inside this transaction, so everything it writes forms
        // one unit. setTransactionSuccessful() is reached only if it returns normally.
        this.__db.assertNotMainThread();
        this.__db.beginTransaction();
        try {
            int result = super.insertEntity(hearingEnhancementEntity);
            this.__db.setTransactionSuccessful();
            return result;
        } finally {
            this.__db.endTransaction();
        }
    }
}
