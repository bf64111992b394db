/*
 * Runs a one-row query against the DAO's database and maps the first result row to a
 * ZenModeResource, or returns null when no row matches. The DAO's database and a prepared
 * RoomSQLiteQuery are captured at construction. Each call opens a cursor and reads the thirteen
 * zenmode_resource_info columns by name. It closes the cursor before returning. The statement is
 * released only when the object is finalized.
 */
package com.oplus.melody.model.db;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;

import java.util.concurrent.Callable;

class ZenModeResourceCallable implements Callable<ZenModeResource> {
    /**
     * Supplies the RoomDatabase through its __db field. The callable holds no database reference
     * of its own.
     */
    public final ZenModeResourceDao_Impl dao;
    /**
     * Pre-bound query executed by each call. Its lifetime belongs to this object, not to one call.
     */
    public final RoomSQLiteQuery statement;

    public ZenModeResourceCallable(ZenModeResourceDao_Impl zenModeResourceDao_Impl, RoomSQLiteQuery statement) {
        this.dao = zenModeResourceDao_Impl;
        this.statement = statement;
    }

    /**
     * The statement is passed to release() here rather than in call(), so call() can run repeatedly on
     * the same statement. It stays held until this object is collected.
     */
    @Override
    public void finalize() {
        this.statement.release();
    }

    @Override
    public ZenModeResource call() {
        ZenModeResource zenModeResource;
        RoomDatabase database = this.dao.__db;
        RoomSQLiteQuery query = this.statement;
        // The cursor is opened directly on the DAO's database with no cancellation signal. Nothing
        // here checks for the main thread, so the caller chooses the thread.
        Cursor cursor = androidx.room.util.DBUtil.query(database, query, false, null);
        try {
            // getColumnIndexOrThrow throws IllegalArgumentException if the result lacks a column.
            // A query that selects fewer columns than the table fails here rather than returning
            // partial data.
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
            // Only the first row is read, and any further rows are ignored. An empty result leaves
            // zenModeResource null.
            if (cursor.moveToFirst()) {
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
                // audioexist is read as an int with no null check, unlike the string columns.
                int audioExist = cursor.getInt(audioExistIndex);
                // The constructor takes randomId before resId, which is the reverse of the column
                // order. Swapping them would store each id in the other's field.
                zenModeResource = new ZenModeResource(randomId, resId, nameCn, nameEn, imgUrl, audioUrl, audioBinUrl, md5, createTime, updateTime, audioExist, cursor.isNull(productIdIndex) ? null : cursor.getString(productIdIndex), cursor.isNull(colorIndex) ? null : cursor.getString(colorIndex));
            } else {
                zenModeResource = null;
            }
            return zenModeResource;
        } finally {
            // Closing in finally frees the cursor even when a column lookup throws. The statement
            // itself stays open for later calls.
            cursor.close();
        }
    }
}
