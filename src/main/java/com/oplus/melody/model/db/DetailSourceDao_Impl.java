/*
 * Reads and writes the detail_source table, whose rows are addressed by product id plus color id,
 * through Room statements built once in the constructor. insert, insertSource and updateSource
 * assert they are off the main thread, while delete and update go through a shared helper that
 * checks only for a suspending transaction. insertSource wraps the inherited insert-then-update
 * fallback in an outer transaction, so the nested insert and updateSource calls commit or roll
 * back together. findSources maps each returned row back into a ResourceInfo, newest request_time
 * first.
 */
package com.oplus.melody.model.db;

import android.database.Cursor;


import java.util.ArrayList;
import java.util.List;

public final class DetailSourceDao_Impl extends DetailSourceDao {
    /**
     * Shared by every adapter and query here; all transactions and thread assertions go through
     * it.
     */
    public final androidx.room.RoomDatabase __db;
    /**
     * Issues INSERT OR IGNORE, so a row that hits a constraint conflict is skipped rather than
     * overwritten.
     */
    public final androidx.room.EntityInsertionAdapter<ResourceInfo> __insertionAdapterOfResourceInfo;
    /**
     * Used by updateSource; UPDATE OR ABORT makes a constraint conflict fail the statement instead
     * of removing another row.
     */
    public final androidx.room.EntityDeletionOrUpdateAdapter<ResourceInfo> __updateAdapterOfResourceInfo;
    /**
     * Deletes by the product id and color id pair only; the other fields of the passed object are
     * not bound.
     */
    public final androidx.room.EntityDeletionOrUpdateAdapter<ResourceInfo> __deletionAdapterOfResourceInfo;
    /**
     * Used by the inherited update(list); UPDATE OR REPLACE lets a conflicting row be deleted so
     * the update goes through, unlike the ABORT variant behind updateSource.
     */
    public final androidx.room.EntityDeletionOrUpdateAdapter<ResourceInfo> __updateAdapterOfResourceInfo_1;

    /**
     * Inserts the whole list in one transaction and returns one row id per entity, in list order;
     * DetailSourceDao.insertSource reads a negative first id as an ignored insert. If binding or
     * executing throws, setTransactionSuccessful is skipped and endTransaction rolls the batch
     * back.
     */
    @Override
    public long[] insert(final List<ResourceInfo> list) {
        this.__db.assertNotSuspendingTransaction();
        this.__db.assertNotMainThread();
        this.__db.beginTransaction();
        try {
            long[] insertAndReturnIdsArray = this.__insertionAdapterOfResourceInfo.insertAndReturnIdsArray(list);
            this.__db.setTransactionSuccessful();
            return insertAndReturnIdsArray;
        } finally {
            this.__db.endTransaction();
        }
    }

    /**
     * Returns the number of rows removed, summed over the list; an entity whose key matches no row
     * adds 0.
     */
    @Override
    public int delete(final List<ResourceInfo> list) {
        return handleInTransaction(this.__deletionAdapterOfResourceInfo, list);
    }

    /**
     * Goes through the REPLACE adapter, not the ABORT one behind updateSource, so the two update
     * paths behave differently on constraint conflicts.
     */
    @Override
    public int update(final List<ResourceInfo> list) {
        return handleInTransaction(this.__updateAdapterOfResourceInfo_1, list);
    }

    /**
     * Shared body for delete and update: runs the adapter over every element inside one
     * transaction and returns the total changed-row count, so a failure partway through rolls back
     * the rows already handled. For example, updating three entities of which two exist returns 2.
     */
    private int handleInTransaction(androidx.room.EntityDeletionOrUpdateAdapter<ResourceInfo> adapter, List<ResourceInfo> list) {
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            int count = adapter.handleMultiple(list);
            this.__db.setTransactionSuccessful();
            return count;
        } finally {
            this.__db.endTransaction();
        }
    }

    /**
     * Opens an outer transaction around the base logic, so the insert and, when it is ignored, the
     * follow-up updateSource run as one unit; their own begin and end calls nest inside this one.
     * Nothing is committed unless super.insertSource returns normally.
     */
    @Override
    public void insertSource(final ResourceInfo resourceInfo) {
        this.__db.assertNotMainThread();
        this.__db.beginTransaction();
        try {
            super.insertSource(resourceInfo);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }

    /**
     * Builds the four statement adapters up front; each compiles its SQL from createQuery and
     * reuses the compiled statement across calls.
     */
    public DetailSourceDao_Impl(final androidx.room.RoomDatabase appDatabase) {
        this.__db = appDatabase;
        this.__insertionAdapterOfResourceInfo = new androidx.room.EntityInsertionAdapter<ResourceInfo>(appDatabase) {
            @Override
            public void bind(androidx.sqlite.db.SupportSQLiteStatement statement, ResourceInfo obj) {
                ResourceInfo resourceInfo = obj;
                if (resourceInfo.getProductId() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, resourceInfo.getProductId());
                }
                statement.bindLong(2, resourceInfo.getColorId());
                if (resourceInfo.getAutoUrl() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, resourceInfo.getAutoUrl());
                }
                if (resourceInfo.getManualUrl() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, resourceInfo.getManualUrl());
                }
                if (resourceInfo.getModelUrl() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, resourceInfo.getModelUrl());
                }
                if (resourceInfo.getModelMd5() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, resourceInfo.getModelMd5());
                }
                statement.bindLong(7, resourceInfo.getModelSize());
                if (resourceInfo.getModelFilePath() == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindString(8, resourceInfo.getModelFilePath());
                }
                if (resourceInfo.getPicUrl() == null) {
                    statement.bindNull(9);
                } else {
                    statement.bindString(9, resourceInfo.getPicUrl());
                }
                if (resourceInfo.getPicMd5() == null) {
                    statement.bindNull(10);
                } else {
                    statement.bindString(10, resourceInfo.getPicMd5());
                }
                statement.bindLong(11, resourceInfo.getPicSize());
                if (resourceInfo.getPicFilePath() == null) {
                    statement.bindNull(12);
                } else {
                    statement.bindString(12, resourceInfo.getPicFilePath());
                }
                statement.bindLong(13, resourceInfo.getVersionCode());
                statement.bindLong(14, resourceInfo.getBizVersion());
                statement.bindLong(15, resourceInfo.getRequestTime());
            }

            // Any change to this column list must be mirrored in bind above, in both update
            // adapters and in the column lookups in findSources.
            @Override
            public String createQuery() {
                return "INSERT OR IGNORE INTO `detail_source` (`product_id`,`color_id`,`host_auto`,`host_manual`,`model_url`,`model_md5`,`model_size`,`model_file_path`,`pic_url`,`pic_md5`,`pic_size`,`pic_file_path`,`version_code`,`biz_version`,`request_time`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }
        };
        this.__deletionAdapterOfResourceInfo = new androidx.room.EntityDeletionOrUpdateAdapter<ResourceInfo>(appDatabase) {
            @Override
            public void bind(androidx.sqlite.db.SupportSQLiteStatement statement, ResourceInfo obj) {
                ResourceInfo resourceInfo = obj;
                if (resourceInfo.getProductId() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, resourceInfo.getProductId());
                }
                statement.bindLong(2, resourceInfo.getColorId());
            }

            @Override
            public String createQuery() {
                return "DELETE FROM `detail_source` WHERE `product_id` = ? AND `color_id` = ?";
            }
        };
        this.__updateAdapterOfResourceInfo_1 = new androidx.room.EntityDeletionOrUpdateAdapter<ResourceInfo>(appDatabase) {
            @Override
            public void bind(androidx.sqlite.db.SupportSQLiteStatement statement, ResourceInfo obj) {
                ResourceInfo resourceInfo = obj;
                if (resourceInfo.getProductId() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, resourceInfo.getProductId());
                }
                statement.bindLong(2, resourceInfo.getColorId());
                if (resourceInfo.getAutoUrl() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, resourceInfo.getAutoUrl());
                }
                if (resourceInfo.getManualUrl() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, resourceInfo.getManualUrl());
                }
                if (resourceInfo.getModelUrl() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, resourceInfo.getModelUrl());
                }
                if (resourceInfo.getModelMd5() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, resourceInfo.getModelMd5());
                }
                statement.bindLong(7, resourceInfo.getModelSize());
                if (resourceInfo.getModelFilePath() == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindString(8, resourceInfo.getModelFilePath());
                }
                if (resourceInfo.getPicUrl() == null) {
                    statement.bindNull(9);
                } else {
                    statement.bindString(9, resourceInfo.getPicUrl());
                }
                if (resourceInfo.getPicMd5() == null) {
                    statement.bindNull(10);
                } else {
                    statement.bindString(10, resourceInfo.getPicMd5());
                }
                statement.bindLong(11, resourceInfo.getPicSize());
                if (resourceInfo.getPicFilePath() == null) {
                    statement.bindNull(12);
                } else {
                    statement.bindString(12, resourceInfo.getPicFilePath());
                }
                statement.bindLong(13, resourceInfo.getVersionCode());
                statement.bindLong(14, resourceInfo.getBizVersion());
                statement.bindLong(15, resourceInfo.getRequestTime());
                // Positions 16 and 17 bind the same product id and color id again for the WHERE
                // clause, so SET rewrites the key to its current value and the row is found by the
                // key carried in the object. An object whose key is not in the table updates 0
                // rows.
                if (resourceInfo.getProductId() == null) {
                    statement.bindNull(16);
                } else {
                    statement.bindString(16, resourceInfo.getProductId());
                }
                statement.bindLong(17, resourceInfo.getColorId());
            }

            // REPLACE means a uniqueness conflict during this update deletes the other row instead
            // of failing.
            @Override
            public String createQuery() {
                return "UPDATE OR REPLACE `detail_source` SET `product_id` = ?,`color_id` = ?,`host_auto` = ?,`host_manual` = ?,`model_url` = ?,`model_md5` = ?,`model_size` = ?,`model_file_path` = ?,`pic_url` = ?,`pic_md5` = ?,`pic_size` = ?,`pic_file_path` = ?,`version_code` = ?,`biz_version` = ?,`request_time` = ? WHERE `product_id` = ? AND `color_id` = ?";
            }
        };
        this.__updateAdapterOfResourceInfo = new androidx.room.EntityDeletionOrUpdateAdapter<ResourceInfo>(appDatabase) {
            @Override
            public void bind(androidx.sqlite.db.SupportSQLiteStatement statement, ResourceInfo obj) {
                ResourceInfo resourceInfo = obj;
                if (resourceInfo.getProductId() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, resourceInfo.getProductId());
                }
                statement.bindLong(2, resourceInfo.getColorId());
                if (resourceInfo.getAutoUrl() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, resourceInfo.getAutoUrl());
                }
                if (resourceInfo.getManualUrl() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, resourceInfo.getManualUrl());
                }
                if (resourceInfo.getModelUrl() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, resourceInfo.getModelUrl());
                }
                if (resourceInfo.getModelMd5() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, resourceInfo.getModelMd5());
                }
                statement.bindLong(7, resourceInfo.getModelSize());
                if (resourceInfo.getModelFilePath() == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindString(8, resourceInfo.getModelFilePath());
                }
                if (resourceInfo.getPicUrl() == null) {
                    statement.bindNull(9);
                } else {
                    statement.bindString(9, resourceInfo.getPicUrl());
                }
                if (resourceInfo.getPicMd5() == null) {
                    statement.bindNull(10);
                } else {
                    statement.bindString(10, resourceInfo.getPicMd5());
                }
                statement.bindLong(11, resourceInfo.getPicSize());
                if (resourceInfo.getPicFilePath() == null) {
                    statement.bindNull(12);
                } else {
                    statement.bindString(12, resourceInfo.getPicFilePath());
                }
                statement.bindLong(13, resourceInfo.getVersionCode());
                statement.bindLong(14, resourceInfo.getBizVersion());
                statement.bindLong(15, resourceInfo.getRequestTime());
                if (resourceInfo.getProductId() == null) {
                    statement.bindNull(16);
                } else {
                    statement.bindString(16, resourceInfo.getProductId());
                }
                statement.bindLong(17, resourceInfo.getColorId());
            }

            @Override
            public String createQuery() {
                // ABORT makes a conflicting update throw and undoes this statement's changes; the
                // transaction in updateSource then ends without being marked successful.
                return "UPDATE OR ABORT `detail_source` SET `product_id` = ?,`color_id` = ?,`host_auto` = ?,`host_manual` = ?,`model_url` = ?,`model_md5` = ?,`model_size` = ?,`model_file_path` = ?,`pic_url` = ?,`pic_md5` = ?,`pic_size` = ?,`pic_file_path` = ?,`version_code` = ?,`biz_version` = ?,`request_time` = ? WHERE `product_id` = ? AND `color_id` = ?";
            }
        };
    }

    @Override
    public List<ResourceInfo> findSources(String productId, int colorId) {
        // Pooled query with two arguments; ORDER BY request_time DESC puts the most recently
        // requested row first, so a caller wanting the latest source can take element 0.
        androidx.room.RoomSQLiteQuery statement = androidx.room.RoomSQLiteQuery.acquire("SELECT * FROM detail_source WHERE product_id = ? AND color_id = ? ORDER BY request_time DESC", 2);
        // A null productId is bound as NULL, and since product_id = NULL is never true in SQL, the
        // result is then an empty list.
        if (productId == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, productId);
        }
        statement.bindLong(2, colorId);
        this.__db.assertNotSuspendingTransaction();
        // Executes on the calling thread without opening a transaction of its own.
        Cursor query = androidx.room.util.DBUtil.query(this.__db, statement, false, null);
        try {
            // Column positions are looked up by name once, before the loop, so the mapping does
            // not depend on the column order of SELECT *; a missing column throws
            // IllegalArgumentException.
            int columnIndex = androidx.room.util.CursorUtil.getColumnIndexOrThrow(query, "product_id");
            int columnIndex2 = androidx.room.util.CursorUtil.getColumnIndexOrThrow(query, "color_id");
            int columnIndex3 = androidx.room.util.CursorUtil.getColumnIndexOrThrow(query, "host_auto");
            int columnIndex4 = androidx.room.util.CursorUtil.getColumnIndexOrThrow(query, "host_manual");
            int columnIndex5 = androidx.room.util.CursorUtil.getColumnIndexOrThrow(query, "model_url");
            int columnIndex6 = androidx.room.util.CursorUtil.getColumnIndexOrThrow(query, "model_md5");
            int columnIndex7 = androidx.room.util.CursorUtil.getColumnIndexOrThrow(query, "model_size");
            int columnIndex8 = androidx.room.util.CursorUtil.getColumnIndexOrThrow(query, "model_file_path");
            int columnIndex9 = androidx.room.util.CursorUtil.getColumnIndexOrThrow(query, "pic_url");
            int columnIndex10 = androidx.room.util.CursorUtil.getColumnIndexOrThrow(query, "pic_md5");
            int columnIndex11 = androidx.room.util.CursorUtil.getColumnIndexOrThrow(query, "pic_size");
            int columnIndex12 = androidx.room.util.CursorUtil.getColumnIndexOrThrow(query, "pic_file_path");
            int columnIndex13 = androidx.room.util.CursorUtil.getColumnIndexOrThrow(query, "version_code");
            int columnIndex14 = androidx.room.util.CursorUtil.getColumnIndexOrThrow(query, "biz_version");
            int columnIndex15 = androidx.room.util.CursorUtil.getColumnIndexOrThrow(query, "request_time");
            // Sized from the row count so the list does not grow while filling; an empty result
            // gives an empty list, never null.
            ArrayList<ResourceInfo> arrayList = new ArrayList<>(query.getCount());
            while (query.moveToNext()) {
                ResourceInfo resourceInfo = new ResourceInfo();
                String picFilePath = null;
                if (query.isNull(columnIndex)) {
                    resourceInfo.setProductId(null);
                } else {
                    resourceInfo.setProductId(query.getString(columnIndex));
                }
                // colorId, the sizes and the version fields are read with getInt, while
                // request_time uses getLong.
                resourceInfo.setColorId(query.getInt(columnIndex2));
                if (query.isNull(columnIndex3)) {
                    resourceInfo.setAutoUrl(null);
                } else {
                    resourceInfo.setAutoUrl(query.getString(columnIndex3));
                }
                if (query.isNull(columnIndex4)) {
                    resourceInfo.setManualUrl(null);
                } else {
                    resourceInfo.setManualUrl(query.getString(columnIndex4));
                }
                if (query.isNull(columnIndex5)) {
                    resourceInfo.setModelUrl(null);
                } else {
                    resourceInfo.setModelUrl(query.getString(columnIndex5));
                }
                if (query.isNull(columnIndex6)) {
                    resourceInfo.setModelMd5(null);
                } else {
                    resourceInfo.setModelMd5(query.getString(columnIndex6));
                }
                resourceInfo.setModelSize(query.getInt(columnIndex7));
                if (query.isNull(columnIndex8)) {
                    resourceInfo.setModelFilePath(null);
                } else {
                    resourceInfo.setModelFilePath(query.getString(columnIndex8));
                }
                if (query.isNull(columnIndex9)) {
                    resourceInfo.setPicUrl(null);
                } else {
                    resourceInfo.setPicUrl(query.getString(columnIndex9));
                }
                if (query.isNull(columnIndex10)) {
                    resourceInfo.setPicMd5(null);
                } else {
                    resourceInfo.setPicMd5(query.getString(columnIndex10));
                }
                resourceInfo.setPicSize(query.getInt(columnIndex11));
                // Same null handling as the other string fields, through a local that stays null
                // when the column is NULL.
                if (!query.isNull(columnIndex12)) {
                    picFilePath = query.getString(columnIndex12);
                }
                resourceInfo.setPicFilePath(picFilePath);
                resourceInfo.setVersionCode(query.getInt(columnIndex13));
                resourceInfo.setBizVersion(query.getInt(columnIndex14));
                resourceInfo.setRequestTime(query.getLong(columnIndex15));
                arrayList.add(resourceInfo);
            }
            return arrayList;
        } finally {
            query.close();
            statement.release();
        }
    }

    /**
     * Updates the row matching the object's product id and color id through the ABORT adapter; the
     * changed-row count from handle is discarded, so the caller cannot tell whether any row
     * matched.
     */
    @Override
    public void updateSource(ResourceInfo resourceInfo) {
        this.__db.assertNotSuspendingTransaction();
        this.__db.assertNotMainThread();
        this.__db.beginTransaction();
        try {
            this.__updateAdapterOfResourceInfo.handle(resourceInfo);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }
}
