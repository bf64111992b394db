/*
 * Owns the device_info.db SQLite file. It creates the device table on first open and, when the
 * stored version is lower than DB_VERSION, drops and recreates it. It gives callers null instead
 * of an exception when opening fails.
 */
package com.heytap.mydevices.sdk

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

class DeviceInfoDbOpenHelper(context: Context?) :
    SQLiteOpenHelper(context, DB_NAME, null, DB_VERSION) {
    companion object {
        private const val TAG = "DeviceInfoDbOpenHelper"
        const val DEVICE_INFO_TABLE_NAME = "device_info_table_new"
        private const val DB_NAME = "device_info.db"
        private const val DB_VERSION: Int = 2

        /**
         * The unique constraint on device_mac is what makes the provider's CONFLICT_REPLACE
         * inserts replace a device's earlier row.
         */
        private const val CREATE_TABLE_DEVICE_INFO =
            "create table $DEVICE_INFO_TABLE_NAME(_id integer primary key autoincrement, " +
                    "${DeviceConstants.KEY_DEVICE_ID} text, " +
                    "${DeviceConstants.KEY_DEVICE_MAC} text, " +
                    "${DeviceConstants.KEY_AUTHORITY} text, " +
                    "${DeviceConstants.KEY_DEVICE_DATA} text, " +
                    "unique(${DeviceConstants.KEY_DEVICE_MAC}))"

    }

    /**
     * Any exception thrown while opening, creating or upgrading is logged and turned into null, so
     * every caller must handle a null database.
     */
    fun getReadableDatabaseSafely(): SQLiteDatabase? {
        try {
            return readableDatabase
        } catch (e: Exception) {
            LogUtils.e("open readable db error: ${e.message}")
        }
        return null
    }

    fun getWritableDatabaseSafely(): SQLiteDatabase? {
        try {
            return writableDatabase
        } catch (e: Exception) {
            LogUtils.e("open writable db error: ${e.message}")
        }
        return null
    }

    override fun onCreate(db: SQLiteDatabase) {
        LogUtils.i(TAG,"onCreate")
        db.execSQL(CREATE_TABLE_DEVICE_INFO)
        LogUtils.i(TAG,"onCreate end")
    }

    /**
     * 直接删除旧表并重建
     *
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        LogUtils.i(TAG,"onUpgrade")
        // Upgrading keeps no data: a rise from version 1 to 2 leaves an empty table.
        db.execSQL("drop table if exists $DEVICE_INFO_TABLE_NAME")
        onCreate(db)
        LogUtils.i(TAG,"onUpgrade end")
    }
}
