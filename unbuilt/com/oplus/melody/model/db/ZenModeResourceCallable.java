package com.oplus.melody.model.db;

import android.database.Cursor;

import app.dispatch.m_2;
import app.dispatch.o_2;
import e1.a_2;
import e1.b_2;

import java.util.concurrent.Callable;

/**
 * Runs the held query against the DAO's database and maps the first row, or returns null when the
 * result is empty.
 */
class ZenModeResourceCallable implements Callable<ZenModeResource> {
    public final ZenModeResourceDao_Impl dao;
    public final o_2 statement;

    public ZenModeResourceCallable(ZenModeResourceDao_Impl zenModeResourceDao_Impl, o_2 statement) {
        this.dao = zenModeResourceDao_Impl;
        this.statement = statement;
    }

    /**
     * The statement is passed to n() here rather than in call(), so call() can run repeatedly on
     * the same statement. It stays held until this object is collected.
     */
    @Override
    public void finalize() {
        this.statement.n();
    }

    @Override
    public ZenModeResource call() {
        ZenModeResource zenModeResource;
        m_2 database = this.dao.__db;
        o_2 query = this.statement;
        Cursor cursor = b_2.b(database, query, false, null);
        try {
            int resIdIndex = a_2.a(cursor, "resid");
            int randomIdIndex = a_2.a(cursor, "randomid");
            int nameCnIndex = a_2.a(cursor, "name_cn");
            int nameEnIndex = a_2.a(cursor, "name_en");
            int imgUrlIndex = a_2.a(cursor, "imgurl");
            int audioUrlIndex = a_2.a(cursor, "audiourl");
            int audioBinUrlIndex = a_2.a(cursor, "audiobinurl");
            int md5Index = a_2.a(cursor, "audiobinmd5");
            int createTimeIndex = a_2.a(cursor, "createtime");
            int updateTimeIndex = a_2.a(cursor, "updatetime");
            int audioExistIndex = a_2.a(cursor, "audioexist");
            int productIdIndex = a_2.a(cursor, "productId");
            int colorIndex = a_2.a(cursor, "color");
            // Only the first row is read. Further rows are ignored, and an empty result gives
            // null.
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
                int audioExist = cursor.getInt(audioExistIndex);
                // As in getResources, randomId is passed before resId.
                zenModeResource = new ZenModeResource(randomId, resId, nameCn, nameEn, imgUrl, audioUrl, audioBinUrl, md5, createTime, updateTime, audioExist, cursor.isNull(productIdIndex) ? null : cursor.getString(productIdIndex), cursor.isNull(colorIndex) ? null : cursor.getString(colorIndex));
            } else {
                zenModeResource = null;
            }
            return zenModeResource;
        } finally {
            // Only the cursor is closed here, since the statement has to outlive each call.
            cursor.close();
        }
    }
}
