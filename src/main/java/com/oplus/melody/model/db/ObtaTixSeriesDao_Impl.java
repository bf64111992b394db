/*
 * Implements the series DAO on Room for the `persnoal_dress_series` table by pairing four
 * prepared-statement adapters, built once in the constructor, with the write methods and a
 * LiveData reader. insert uses INSERT OR IGNORE, delete removes rows by primaryId, update(List)
 * uses UPDATE OR REPLACE and update(ObtaTixSeries) uses UPDATE OR ABORT. Each write checks that it
 * is off the main thread and runs inside its own transaction. Map and list fields are stored as
 * JSON text and decoded again in getAll, whose query reruns whenever Room's invalidation tracker
 * reports a write to the table.
 */
package com.oplus.melody.model.db;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import util.JsonUtils;
import androidx.lifecycle.LiveData;

public final class ObtaTixSeriesDao_Impl extends ObtaTixSeriesDao {
    public static final int ZERO;
    /**
     * Database that every adapter compiles its statement against and that every write method opens
     * its transaction on.
     */
    public final androidx.room.RoomDatabase __db;
    /**
     * Binds only primaryId, so no other field of the entity affects which row is removed.
     */
    public final androidx.room.EntityDeletionOrUpdateAdapter<ObtaTixSeries> __deletionAdapterOfObtaTixSeries;
    /**
     * Uses OR IGNORE, so a row that hits a key or uniqueness conflict is skipped instead of
     * failing the whole batch.
     */
    public final androidx.room.EntityInsertionAdapter<ObtaTixSeries> __insertionAdapterOfObtaTixSeries;
    /**
     * Uses OR REPLACE, so a row whose new values break a uniqueness constraint displaces the
     * conflicting row instead of aborting.
     */
    public final androidx.room.EntityDeletionOrUpdateAdapter<ObtaTixSeries> __replaceAdapterOfObtaTixSeries;
    /**
     * Uses OR ABORT, so a constraint violation throws and the surrounding transaction is rolled
     * back.
     */
    public final androidx.room.EntityDeletionOrUpdateAdapter<ObtaTixSeries> __updateAdapterOfObtaTixSeries;

    static {
        ZERO = 0;
    }

    public ObtaTixSeriesDao_Impl(androidx.room.RoomDatabase __db2) {
        this.__db = __db2;
        this.__insertionAdapterOfObtaTixSeries = new androidx.room.EntityInsertionAdapter<ObtaTixSeries>(__db2) {
            @Override
            public String createQuery() {
                // nullif(?, 0) turns a primaryId of 0 into NULL so the table assigns the key,
                // while any nonzero primaryId is inserted as given; for example, primaryId 0
                // inserts NULL and primaryId 7 inserts 7.
                return "INSERT OR IGNORE INTO `persnoal_dress_series` (`primaryId`,`id`,`productId`,`colorId`,`identifyId`,`seriesName`,`summary`,`priority`,`themeCount`,`bannerImgUrl`,`createTime`,`updateTime`,`bottomColor`,`themeIdList`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(androidx.sqlite.db.SupportSQLiteStatement statement, ObtaTixSeries obj) {
                ObtaTixSeries entity = obj;
                // Bind positions 1 to 14 follow the column list of the INSERT exactly, and
                // reordering either side silently stores values in the wrong columns.
                statement.bindLong(1, entity.getPrimaryId());
                statement.bindLong(2, entity.getId());
                // Nullable strings need an explicit bindNull because the statement's bindString
                // rejects a null value.
                if (entity.getMProductId() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, entity.getMProductId());
                }
                statement.bindLong(4, entity.getMColorId());
                if (entity.getIdentifyId() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, entity.getIdentifyId());
                }
                // seriesName is a map stored as its JSON text, and getAll turns that text back
                // into a Map<String, String>.
                String _tmp = JsonUtils.toJson(entity.getSeriesName());
                if (_tmp == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, _tmp);
                }
                String _tmp2 = JsonUtils.toJson(entity.getSummary());
                if (_tmp2 == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, _tmp2);
                }
                statement.bindLong(8, entity.getPriority());
                statement.bindLong(9, entity.getThemeCount());
                if (entity.getBannerImgUrl() == null) {
                    statement.bindNull(10);
                } else {
                    statement.bindString(10, entity.getBannerImgUrl());
                }
                if (entity.getCreateTime() == null) {
                    statement.bindNull(11);
                } else {
                    statement.bindString(11, entity.getCreateTime());
                }
                if (entity.getUpdateTime() == null) {
                    statement.bindNull(12);
                } else {
                    statement.bindString(12, entity.getUpdateTime());
                }
                if (entity.getBottomColor() == null) {
                    statement.bindNull(13);
                } else {
                    statement.bindString(13, entity.getBottomColor());
                }
                // The theme id list is also written as JSON text, but getAll reads it back through
                // MelodyTypeConverters.toStringList, so that converter has to accept what
                // JsonUtils.toJson emits.
                String _tmp3 = JsonUtils.toJson(entity.getThemeIdList());
                if (_tmp3 == null) {
                    statement.bindNull(14);
                } else {
                    statement.bindString(14, _tmp3);
                }
            }
        };
        this.__deletionAdapterOfObtaTixSeries = new androidx.room.EntityDeletionOrUpdateAdapter<ObtaTixSeries>(__db2) {
            @Override
            public String createQuery() {
                // Only primaryId identifies the row, so an entity whose primaryId is 0 or absent
                // from the table deletes nothing and adds 0 to the count.
                return "DELETE FROM `persnoal_dress_series` WHERE `primaryId` = ?";
            }

            @Override
            public void bind(androidx.sqlite.db.SupportSQLiteStatement statement, ObtaTixSeries obj) {
                statement.bindLong(1, obj.getPrimaryId());
            }
        };
        this.__replaceAdapterOfObtaTixSeries = new androidx.room.EntityDeletionOrUpdateAdapter<ObtaTixSeries>(__db2) {
            @Override
            public String createQuery() {
                // Parameters 1 to 14 set every column, including primaryId itself, and parameter
                // 15 selects the row by the entity's current primaryId, so the key is rewritten to
                // the same value.
                return "UPDATE OR REPLACE `persnoal_dress_series` SET `primaryId` = ?,`id` = ?,`productId` = ?,`colorId` = ?,`identifyId` = ?,`seriesName` = ?,`summary` = ?,`priority` = ?,`themeCount` = ?,`bannerImgUrl` = ?,`createTime` = ?,`updateTime` = ?,`bottomColor` = ?,`themeIdList` = ? WHERE `primaryId` = ?";
            }

            @Override
            public void bind(androidx.sqlite.db.SupportSQLiteStatement statement, ObtaTixSeries obj) {
                ObtaTixSeries entity = obj;
                statement.bindLong(1, entity.getPrimaryId());
                statement.bindLong(2, entity.getId());
                if (entity.getMProductId() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, entity.getMProductId());
                }
                statement.bindLong(4, entity.getMColorId());
                if (entity.getIdentifyId() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, entity.getIdentifyId());
                }
                String _tmp = JsonUtils.toJson(entity.getSeriesName());
                if (_tmp == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, _tmp);
                }
                String _tmp2 = JsonUtils.toJson(entity.getSummary());
                if (_tmp2 == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, _tmp2);
                }
                statement.bindLong(8, entity.getPriority());
                statement.bindLong(9, entity.getThemeCount());
                if (entity.getBannerImgUrl() == null) {
                    statement.bindNull(10);
                } else {
                    statement.bindString(10, entity.getBannerImgUrl());
                }
                if (entity.getCreateTime() == null) {
                    statement.bindNull(11);
                } else {
                    statement.bindString(11, entity.getCreateTime());
                }
                if (entity.getUpdateTime() == null) {
                    statement.bindNull(12);
                } else {
                    statement.bindString(12, entity.getUpdateTime());
                }
                if (entity.getBottomColor() == null) {
                    statement.bindNull(13);
                } else {
                    statement.bindString(13, entity.getBottomColor());
                }
                String _tmp3 = JsonUtils.toJson(entity.getThemeIdList());
                if (_tmp3 == null) {
                    statement.bindNull(14);
                } else {
                    statement.bindString(14, _tmp3);
                }
                // Position 15 is the WHERE key, and if it were left unbound it would compare
                // against NULL and match no row.
                statement.bindLong(15, entity.getPrimaryId());
            }
        };
        this.__updateAdapterOfObtaTixSeries = new androidx.room.EntityDeletionOrUpdateAdapter<ObtaTixSeries>(__db2) {
            @Override
            public String createQuery() {
                // Same statement as the replace adapter except for the conflict clause, and only
                // update(ObtaTixSeries) uses it.
                return "UPDATE OR ABORT `persnoal_dress_series` SET `primaryId` = ?,`id` = ?,`productId` = ?,`colorId` = ?,`identifyId` = ?,`seriesName` = ?,`summary` = ?,`priority` = ?,`themeCount` = ?,`bannerImgUrl` = ?,`createTime` = ?,`updateTime` = ?,`bottomColor` = ?,`themeIdList` = ? WHERE `primaryId` = ?";
            }

            @Override
            public void bind(androidx.sqlite.db.SupportSQLiteStatement statement, ObtaTixSeries obj) {
                ObtaTixSeries entity = obj;
                statement.bindLong(1, entity.getPrimaryId());
                statement.bindLong(2, entity.getId());
                if (entity.getMProductId() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, entity.getMProductId());
                }
                statement.bindLong(4, entity.getMColorId());
                if (entity.getIdentifyId() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, entity.getIdentifyId());
                }
                String _tmp = JsonUtils.toJson(entity.getSeriesName());
                if (_tmp == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, _tmp);
                }
                String _tmp2 = JsonUtils.toJson(entity.getSummary());
                if (_tmp2 == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, _tmp2);
                }
                statement.bindLong(8, entity.getPriority());
                statement.bindLong(9, entity.getThemeCount());
                if (entity.getBannerImgUrl() == null) {
                    statement.bindNull(10);
                } else {
                    statement.bindString(10, entity.getBannerImgUrl());
                }
                if (entity.getCreateTime() == null) {
                    statement.bindNull(11);
                } else {
                    statement.bindString(11, entity.getCreateTime());
                }
                if (entity.getUpdateTime() == null) {
                    statement.bindNull(12);
                } else {
                    statement.bindString(12, entity.getUpdateTime());
                }
                if (entity.getBottomColor() == null) {
                    statement.bindNull(13);
                } else {
                    statement.bindString(13, entity.getBottomColor());
                }
                String _tmp3 = JsonUtils.toJson(entity.getThemeIdList());
                if (_tmp3 == null) {
                    statement.bindNull(14);
                } else {
                    statement.bindString(14, _tmp3);
                }
                statement.bindLong(15, entity.getPrimaryId());
            }
        };
    }

    @Override // com.oplus.melody.model.db.ObtaTixSeriesDao
    public int delete(List<ObtaTixSeries> list) {
        // Fails fast with an exception when called on the main thread (unless the database allows
        // main-thread queries) or from inside a suspending transaction, instead of blocking.
        this.__db.assertNotSuspendingTransaction();
        this.__db.assertNotMainThread();
        // The whole list is deleted in one transaction, so if any delete throws, endTransaction
        // runs without setTransactionSuccessful and rolls all of them back.
        this.__db.beginTransaction();
        try {
            // handleMultiple sums the rows affected by each entity; for example, three entities of
            // which one has no matching primaryId return 2.
            int count = this.__deletionAdapterOfObtaTixSeries.handleMultiple(list) + 0;
            this.__db.setTransactionSuccessful();
            return count;
        } finally {
            // Runs on both success and failure so the transaction is always closed, and it commits
            // only when setTransactionSuccessful was reached.
            this.__db.endTransaction();
        }
    }

    @Override // com.oplus.melody.model.db.ObtaTixSeriesDao
    public long[] insert(List<ObtaTixSeries> list) {
        this.__db.assertNotSuspendingTransaction();
        this.__db.assertNotMainThread();
        this.__db.beginTransaction();
        try {
            // Returns one row id per entity in list order, and under OR IGNORE a skipped entity
            // gets -1; for example, one new row plus one conflicting row gives [newId, -1].
            long[] _result = this.__insertionAdapterOfObtaTixSeries.insertAndReturnIdsArray(list);
            this.__db.setTransactionSuccessful();
            return _result;
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override // com.oplus.melody.model.db.ObtaTixSeriesDao
    public int update(List<ObtaTixSeries> list) {
        this.__db.assertNotSuspendingTransaction();
        this.__db.assertNotMainThread();
        this.__db.beginTransaction();
        try {
            // Batch updates use the OR REPLACE adapter rather than the ABORT one used by
            // update(ObtaTixSeries), so a uniqueness conflict removes the other row instead of
            // failing, and the result is the summed count of affected rows.
            int count = this.__replaceAdapterOfObtaTixSeries.handleMultiple(list) + 0;
            this.__db.setTransactionSuccessful();
            return count;
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override // com.oplus.melody.model.db.ObtaTixSeriesDao
    public LiveData<List<ObtaTixSeries>> getAll() {
        // The query takes no arguments, and the statement comes from Room's shared pool, so it
        // must be released back, which finalize below does.
        final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire("SELECT `persnoal_dress_series`.`primaryId` AS `primaryId`, `persnoal_dress_series`.`id` AS `id`, `persnoal_dress_series`.`productId` AS `productId`, `persnoal_dress_series`.`colorId` AS `colorId`, `persnoal_dress_series`.`identifyId` AS `identifyId`, `persnoal_dress_series`.`seriesName` AS `seriesName`, `persnoal_dress_series`.`summary` AS `summary`, `persnoal_dress_series`.`priority` AS `priority`, `persnoal_dress_series`.`themeCount` AS `themeCount`, `persnoal_dress_series`.`bannerImgUrl` AS `bannerImgUrl`, `persnoal_dress_series`.`createTime` AS `createTime`, `persnoal_dress_series`.`updateTime` AS `updateTime`, `persnoal_dress_series`.`bottomColor` AS `bottomColor`, `persnoal_dress_series`.`themeIdList` AS `themeIdList` FROM persnoal_dress_series", 0);
        // The LiveData runs call() on Room's query executor while it has observers, and again
        // whenever the invalidation tracker sees a write to this table; false means the query is
        // not wrapped in a transaction.
        return this.__db.getInvalidationTracker().createLiveData(new String[]{"persnoal_dress_series"}, false, new Callable<List<ObtaTixSeries>>() {

            @Override // java.lang.Object
            public void finalize() {
                // The pooled statement goes back only when this callable, and with it the LiveData
                // holding it, is garbage collected.
                _statement.release();
            }

            @Override // java.util.concurrent.Callable
            public List<ObtaTixSeries> call() {
                // The cursor is closed in the finally block even if a JSON decode throws partway
                // through the rows.
                Cursor _cursor = androidx.room.util.DBUtil.query(ObtaTixSeriesDao_Impl.this.__db, _statement, false, null);
                ArrayList<ObtaTixSeries> _result;
                try {
                    // getCount sizes the list up front, and an empty table yields an empty list
                    // rather than null.
                    _result = new ArrayList<>(_cursor.getCount());
                    // Columns are read by their fixed position in the SELECT list
                    while (_cursor.moveToNext()) {
                        ObtaTixSeries item = new ObtaTixSeries();
                        // Integer columns use getInt, which yields 0 for a NULL value instead of
                        // failing.
                        item.setPrimaryId(_cursor.getInt(0));
                        item.setId(_cursor.getInt(1));
                        item.setMProductId(_cursor.isNull(2) ? null : _cursor.getString(2));
                        item.setMColorId(_cursor.getInt(3));
                        item.setIdentifyId(_cursor.isNull(4) ? null : _cursor.getString(4));
                        // The TypeToken keeps the generic Map<String, String> type so Gson can
                        // build the map with that shape.
                        item.setSeriesName((Map) JsonUtils.fromJson(_cursor.isNull(5) ? null : _cursor.getString(5), new com.google.gson.reflect.TypeToken<Map<String, String>>() {}.getType()));
                        item.setSummary((Map) JsonUtils.fromJson(_cursor.isNull(6) ? null : _cursor.getString(6), new com.google.gson.reflect.TypeToken<Map<String, String>>() {}.getType()));
                        item.setPriority(_cursor.getInt(7));
                        item.setThemeCount(_cursor.getInt(8));
                        item.setBannerImgUrl(_cursor.isNull(9) ? null : _cursor.getString(9));
                        item.setCreateTime(_cursor.isNull(10) ? null : _cursor.getString(10));
                        item.setUpdateTime(_cursor.isNull(11) ? null : _cursor.getString(11));
                        item.setBottomColor(_cursor.isNull(12) ? null : _cursor.getString(12));
                        // Unlike the two map columns, the list is parsed by MelodyTypeConverters
                        // rather than JsonUtils.
                        item.setThemeIdList(MelodyTypeConverters.toStringList(_cursor.isNull(13) ? null : _cursor.getString(13)));
                        _result.add(item);
                    }
                } finally {
                    _cursor.close();
                }
                return _result;
            }
        });
    }

    @Override // com.oplus.melody.model.db.ObtaTixSeriesDao
    public int update(ObtaTixSeries obtaTixSeries) {
        // Uses the OR ABORT adapter, so it returns 1 when primaryId matched a row and 0 when it
        // did not, while a constraint violation throws and the transaction rolls back.
        this.__db.assertNotSuspendingTransaction();
        this.__db.assertNotMainThread();
        this.__db.beginTransaction();
        try {
            int count = this.__updateAdapterOfObtaTixSeries.handle(obtaTixSeries) + 0;
            this.__db.setTransactionSuccessful();
            return count;
        } finally {
            this.__db.endTransaction();
        }
    }
}
