/*
 * Room-style DAO implementation for the zenmode_resource_info table. It offers batch insert,
 * delete and update of ZenModeResource lists, plus a lookup by product id and color. The
 * constructor builds the statement adapters, each pairing an SQL string with a bind method that
 * copies entity fields into numbered parameters. Each write method asserts it is off the main
 * thread and runs its adapter inside one transaction, so a batch is applied all together or not at
 * all. getResources reads all matching rows into a new list. ZenModeResourceCallable reads __db
 * directly to run its own queries.
 */
package com.oplus.melody.model.db;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

public final class ZenModeResourceDao_Impl extends ZenModeResourceDao {
    /**
     * Shared with ZenModeResourceCallable and used by every method here for transactions and
     * queries.
     */
    public final RoomDatabase __db;
    /**
     * Deletes by resid only, so no other field of the passed entity affects which row goes.
     */
    public final androidx.room.EntityDeletionOrUpdateAdapter<ZenModeResource> __deletionAdapterOfZenModeResource;
    /**
     * Uses INSERT OR IGNORE. A row that would break a table constraint is skipped instead of
     * failing the batch.
     */
    public final androidx.room.EntityInsertionAdapter<ZenModeResource> __insertionAdapterOfZenModeResource;
    /**
     * Rewrites every column of the row found by the entity's resid.
     */
    public final androidx.room.EntityDeletionOrUpdateAdapter<ZenModeResource> __updateAdapterOfZenModeResource;

    public ZenModeResourceDao_Impl(RoomDatabase database) {
        this.__db = database;
        this.__insertionAdapterOfZenModeResource = new androidx.room.EntityInsertionAdapter<ZenModeResource>(database) {
            @Override
            public void bind(SupportSQLiteStatement statement, ZenModeResource object) {
                // Parameters 1 to 13 must follow the column order in createQuery. Binding a field
                // at the wrong index would silently store it in another column.
                ZenModeResource zenModeResource = object;
                // Null strings go through bindNull, because bindString on Android SQLite
                // statements rejects null. The same pattern repeats for every string column below.
                if (zenModeResource.mResId == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, zenModeResource.mResId);
                }
                if (zenModeResource.mRandomId == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, zenModeResource.mRandomId);
                }
                if (zenModeResource.mNameCN == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, zenModeResource.mNameCN);
                }
                if (zenModeResource.mNameEN == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, zenModeResource.mNameEN);
                }
                if (zenModeResource.mImgUrl == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, zenModeResource.mImgUrl);
                }
                if (zenModeResource.mAudioUrl == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, zenModeResource.mAudioUrl);
                }
                if (zenModeResource.mAudioBinUrl == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, zenModeResource.mAudioBinUrl);
                }
                if (zenModeResource.mMD5 == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindString(8, zenModeResource.mMD5);
                }
                if (zenModeResource.mCreateTime == null) {
                    statement.bindNull(9);
                } else {
                    statement.bindString(9, zenModeResource.mCreateTime);
                }
                if (zenModeResource.mUpdateTime == null) {
                    statement.bindNull(10);
                } else {
                    statement.bindString(10, zenModeResource.mUpdateTime);
                }
                // audioexist is a primitive bound as a long, so it never becomes NULL.
                statement.bindLong(11, zenModeResource.mAudioExist);
                if (zenModeResource.mProductId == null) {
                    statement.bindNull(12);
                } else {
                    statement.bindString(12, zenModeResource.mProductId);
                }
                if (zenModeResource.mColor == null) {
                    statement.bindNull(13);
                } else {
                    statement.bindString(13, zenModeResource.mColor);
                }
            }

            @Override
            public String createQuery() {
                // Thirteen placeholders match the thirteen bind calls above. Adding a column means
                // changing both the list and the bind method.
                return "INSERT OR IGNORE INTO `zenmode_resource_info` (`resid`,`randomid`,`name_cn`,`name_en`,`imgurl`,`audiourl`,`audiobinurl`,`audiobinmd5`,`createtime`,`updatetime`,`audioexist`,`productId`,`color`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }
        };
        this.__deletionAdapterOfZenModeResource = new androidx.room.EntityDeletionOrUpdateAdapter<ZenModeResource>(database) {
            @Override
            public void bind(SupportSQLiteStatement statement, ZenModeResource object) {
                // A null resid binds NULL, and `resid = NULL` matches no row in SQL, so such an
                // entity deletes nothing.
                ZenModeResource zenModeResource = object;
                if (zenModeResource.mResId == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, zenModeResource.mResId);
                }
            }

            @Override
            public String createQuery() {
                return "DELETE FROM `zenmode_resource_info` WHERE `resid` = ?";
            }
        };
        this.__updateAdapterOfZenModeResource = new androidx.room.EntityDeletionOrUpdateAdapter<ZenModeResource>(database) {
            @Override
            public void bind(SupportSQLiteStatement statement, ZenModeResource object) {
                ZenModeResource zenModeResource = object;
                // Parameters 1 to 13 fill the SET clause in the same order as the insert adapter.
                if (zenModeResource.mResId == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, zenModeResource.mResId);
                }
                if (zenModeResource.mRandomId == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, zenModeResource.mRandomId);
                }
                if (zenModeResource.mNameCN == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, zenModeResource.mNameCN);
                }
                if (zenModeResource.mNameEN == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, zenModeResource.mNameEN);
                }
                if (zenModeResource.mImgUrl == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, zenModeResource.mImgUrl);
                }
                if (zenModeResource.mAudioUrl == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, zenModeResource.mAudioUrl);
                }
                if (zenModeResource.mAudioBinUrl == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, zenModeResource.mAudioBinUrl);
                }
                if (zenModeResource.mMD5 == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindString(8, zenModeResource.mMD5);
                }
                if (zenModeResource.mCreateTime == null) {
                    statement.bindNull(9);
                } else {
                    statement.bindString(9, zenModeResource.mCreateTime);
                }
                if (zenModeResource.mUpdateTime == null) {
                    statement.bindNull(10);
                } else {
                    statement.bindString(10, zenModeResource.mUpdateTime);
                }
                statement.bindLong(11, zenModeResource.mAudioExist);
                if (zenModeResource.mProductId == null) {
                    statement.bindNull(12);
                } else {
                    statement.bindString(12, zenModeResource.mProductId);
                }
                if (zenModeResource.mColor == null) {
                    statement.bindNull(13);
                } else {
                    statement.bindString(13, zenModeResource.mColor);
                }
                // Parameter 14 is the WHERE key and repeats mResId. The row is found by its
                // current resid, and that key is written back unchanged.
                if (zenModeResource.mResId == null) {
                    statement.bindNull(14);
                } else {
                    statement.bindString(14, zenModeResource.mResId);
                }
            }

            @Override
            public String createQuery() {
                // Under OR REPLACE, an update that would clash with a uniqueness constraint
                // removes the conflicting row instead of aborting.
                return "UPDATE OR REPLACE `zenmode_resource_info` SET `resid` = ?,`randomid` = ?,`name_cn` = ?,`name_en` = ?,`imgurl` = ?,`audiourl` = ?,`audiobinurl` = ?,`audiobinmd5` = ?,`createtime` = ?,`updatetime` = ?,`audioexist` = ?,`productId` = ?,`color` = ? WHERE `resid` = ?";
            }
        };
        new androidx.room.EntityDeletionOrUpdateAdapter<ZenModeResource>(database) {
            @Override
            public void bind(SupportSQLiteStatement statement, ZenModeResource object) {
                ZenModeResource zenModeResource = object;
                if (zenModeResource.mResId == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, zenModeResource.mResId);
                }
                if (zenModeResource.mRandomId == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, zenModeResource.mRandomId);
                }
                if (zenModeResource.mNameCN == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, zenModeResource.mNameCN);
                }
                if (zenModeResource.mNameEN == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, zenModeResource.mNameEN);
                }
                if (zenModeResource.mImgUrl == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, zenModeResource.mImgUrl);
                }
                if (zenModeResource.mAudioUrl == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, zenModeResource.mAudioUrl);
                }
                if (zenModeResource.mAudioBinUrl == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, zenModeResource.mAudioBinUrl);
                }
                if (zenModeResource.mMD5 == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindString(8, zenModeResource.mMD5);
                }
                if (zenModeResource.mCreateTime == null) {
                    statement.bindNull(9);
                } else {
                    statement.bindString(9, zenModeResource.mCreateTime);
                }
                if (zenModeResource.mUpdateTime == null) {
                    statement.bindNull(10);
                } else {
                    statement.bindString(10, zenModeResource.mUpdateTime);
                }
                statement.bindLong(11, zenModeResource.mAudioExist);
                if (zenModeResource.mProductId == null) {
                    statement.bindNull(12);
                } else {
                    statement.bindString(12, zenModeResource.mProductId);
                }
                if (zenModeResource.mColor == null) {
                    statement.bindNull(13);
                } else {
                    statement.bindString(13, zenModeResource.mColor);
                }
                if (zenModeResource.mResId == null) {
                    statement.bindNull(14);
                } else {
                    statement.bindString(14, zenModeResource.mResId);
                }
            }

            @Override
            public String createQuery() {
                return "UPDATE OR ABORT `zenmode_resource_info` SET `resid` = ?,`randomid` = ?,`name_cn` = ?,`name_en` = ?,`imgurl` = ?,`audiourl` = ?,`audiobinurl` = ?,`audiobinmd5` = ?,`createtime` = ?,`updatetime` = ?,`audioexist` = ?,`productId` = ?,`color` = ? WHERE `resid` = ?";
            }
        };
    }

    @Override
    public int delete(List<ZenModeResource> list) {
        // Rejects calls from inside a suspending transaction, and on the next line from the main
        // thread, before any database work starts.
        this.__db.assertNotSuspendingTransaction();
        RoomDatabase database = this.__db;
        database.assertNotMainThread();
        // The whole list is handled in one transaction, so a failure partway through leaves no row
        // deleted.
        database.beginTransaction();
        try {
            // setTransactionSuccessful() is reached only when the adapter call returns without throwing. endTransaction() in finally
            // runs on every path, including after an exception.
            int count = this.__deletionAdapterOfZenModeResource.handleMultiple(list) + 0;
            this.__db.setTransactionSuccessful();
            // The count is the number of rows actually removed. For example, 3 entities of which
            // one resid has no row return 2.
            return count;
        } finally {
            this.__db.endTransaction();
        }
    }

    /**
     * Returns the array from the insertion adapter, using the same setTransactionSuccessful()/endTransaction() pairing as delete.
     */
    @Override
    public long[] insert(List<ZenModeResource> list) {
        this.__db.assertNotSuspendingTransaction();
        RoomDatabase database = this.__db;
        database.assertNotMainThread();
        database.beginTransaction();
        try {
            // The result holds one row id per list element, in list order. Elements skipped by OR
            // IGNORE get -1. For example, inserting [new, existing-resid] gives [rowId, -1].
            long[] rowIds = this.__insertionAdapterOfZenModeResource.insertAndReturnIdsArray(list);
            this.__db.setTransactionSuccessful();
            return rowIds;
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override
    public List<ZenModeResource> getResources(String productId, String color) {
        // The query comes from a pool with 2 bind slots. It must be released after use, which the
        // finally block does.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM zenmode_resource_info WHERE productId = ? AND color = ?", 2);
        // A null productId or color binds NULL, and `= NULL` is never true in SQL, so the result
        // is then an empty list.
        if (productId == null) {
            query.bindNull(1);
        } else {
            query.bindString(1, productId);
        }
        if (color == null) {
            query.bindNull(2);
        } else {
            query.bindString(2, color);
        }
        // Only the suspending-transaction check runs here. Unlike the write methods, there is no
        // main-thread assertion.
        this.__db.assertNotSuspendingTransaction();
        Cursor cursor = androidx.room.util.DBUtil.query(this.__db, query, false, null);
        try {
            int resIdIndex = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "resid");
            int randomIdIndex = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "randomid");
            int nameCnIndex = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "name_cn");
            int nameEnIndex = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "name_en");
            int imgUrlIndex = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "imgurl");
            int audioUrlIndex = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "audiourl");
            int audioBinUrlIndex = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "audiobinurl");
            int md5Index = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "audiobinmd5");
            int createTimeIndex = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "createtime");
            int updateTimeIndex = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "updatetime");
            int audioExistIndex = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "audioexist");
            int productIdIndex = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "productId");
            int colorIndex = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "color");
            // The list is sized to the row count up front.
            ArrayList<ZenModeResource> arrayList = new ArrayList<>(cursor.getCount());
            // Iteration starts before the first row and visits every match. No match yields an
            // empty list, never null.
            while (cursor.moveToNext()) {
                String resId = cursor.isNull(resIdIndex) ? null : cursor.getString(resIdIndex);
                String randomId = cursor.isNull(randomIdIndex) ? null : cursor.getString(randomIdIndex);
                String nameCn = cursor.isNull(nameCnIndex) ? null : cursor.getString(nameCnIndex);
                String nameEn = cursor.isNull(nameEnIndex) ? null : cursor.getString(nameEnIndex);
                String imgUrl = cursor.isNull(imgUrlIndex) ? null : cursor.getString(imgUrlIndex);
                String audioUrl = cursor.isNull(audioUrlIndex) ? null : cursor.getString(audioUrlIndex);
                String audioBinUrl = cursor.isNull(audioBinUrlIndex) ? null : cursor.getString(audioBinUrlIndex);
                String md5 = cursor.isNull(md5Index) ? null : cursor.getString(md5Index);
                String createTime = cursor.isNull(createTimeIndex) ? null : cursor.getString(createTimeIndex);
                String updateTime = cursor.isNull(updateTimeIndex) ? null : cursor.getString(updateTimeIndex);
                int audioExist = cursor.getInt(audioExistIndex);
                // As in ZenModeResourceCallable, randomId is passed before resId. The
                // constructor's order differs from the column order.
                arrayList.add(new ZenModeResource(randomId, resId, nameCn, nameEn, imgUrl, audioUrl, audioBinUrl, md5, createTime, updateTime, audioExist, cursor.isNull(productIdIndex) ? null : cursor.getString(productIdIndex), cursor.isNull(colorIndex) ? null : cursor.getString(colorIndex)));
            }
            return arrayList;
        } finally {
            // The cursor is closed before the pooled query is released. Both steps run even if
            // reading a row throws.
            cursor.close();
            query.release();
        }
    }

    /**
     * Updates each entity by resid and returns the total count from the adapter, using the same
     * setTransactionSuccessful()/endTransaction() pairing as delete.
     */
    @Override
    public int update(List<ZenModeResource> list) {
        this.__db.assertNotSuspendingTransaction();
        RoomDatabase database = this.__db;
        database.assertNotMainThread();
        database.beginTransaction();
        try {
            // Rows whose resid is absent add 0 to the count. For example, updating 2 entities with
            // only one stored resid returns 1.
            int count = this.__updateAdapterOfZenModeResource.handleMultiple(list) + 0;
            this.__db.setTransactionSuccessful();
            return count;
        } finally {
            this.__db.endTransaction();
        }
    }
}
