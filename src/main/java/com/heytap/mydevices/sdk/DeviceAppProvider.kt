/*
 * Exposes one SQLite table of device records through a ContentProvider whose authority each
 * subclass supplies. onCreate builds the database helper, passes the context and authority to
 * DeviceSdk, and registers the table path in the URI matcher. Delete, insert, query and update
 * each check the URI against that single code, then go through the helper's null-returning
 * database getters, so an unmatched URI or a failed open gives 0 or null instead of an exception.
 * Queries also grant icon URI permissions row by row before the cursor is returned, and
 * openAssetFile serves raw resources by a numeric id, read-only.
 */
package com.heytap.mydevices.sdk

import android.annotation.SuppressLint
import android.content.ContentProvider
import android.content.ContentValues
import android.content.UriMatcher
import android.content.res.AssetFileDescriptor
import android.content.res.Resources
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import com.oplus.melody.model.db.MelodyDbUtils

/**
 * The matcher and helper are only filled in onCreate, so before it every URI misses the matcher
 * and the CRUD methods return 0 or null.
 */
abstract class DeviceAppProvider : ContentProvider() {

    /**
     * 已连接设备数据库帮助类
     *
     */
    private var mDbOpenHelper: DeviceInfoDbOpenHelper? = null

    /**
     * URI 匹配器
     *
     */
    private val mUriMatcher: UriMatcher = UriMatcher(UriMatcher.NO_MATCH)

    /**
     * 判断 URI 是否匹配设备信息表
     *
     */
    private fun isSupportedUri(uri: Uri): Boolean {
        // Only the bare table path under this provider's authority matches; any other path,
        // including one with an appended row id, gives NO_MATCH.
        return mUriMatcher.match(uri) == URL_CODE_DEVICES_INFO
    }

    /**
     * DeviceAppProvider中，通过该方法获取Provider的authority
     *
     */
    abstract fun getAuthority():String?

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int {
        LogUtils.d(TAG,"delete uri: $uri, selection: $selection")
        if (!isSupportedUri(uri)) {
            LogUtils.d(TAG,"not support uri")
            return 0
        }
        // When the database cannot be opened, db is null, nothing is deleted and 0 is reported.
        val db = mDbOpenHelper?.getWritableDatabaseSafely()
        // A null selection deletes every row in the table.
        val deleteCount = db?.delete(DeviceInfoDbOpenHelper.DEVICE_INFO_TABLE_NAME,selection,selectionArgs)
        LogUtils.d(TAG,"delete count: $deleteCount")
        return deleteCount ?: 0
    }

    /**
     * No MIME type is declared for any URI, whether it matches or not.
     */
    override fun getType(uri: Uri): String? {
        LogUtils.d(TAG,"getType")
        return null
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        LogUtils.d(TAG,"insert uri:$uri")
        if (!isSupportedUri(uri)) {
            LogUtils.d(TAG,"not support uri")
            return null
        }
        val db = mDbOpenHelper?.getWritableDatabaseSafely()
        // Because device_mac is unique, inserting a row whose MAC already exists replaces the old
        // row, so insert works as an upsert keyed by MAC.
        val ret = db?.insertWithOnConflict(DeviceInfoDbOpenHelper.DEVICE_INFO_TABLE_NAME,null,
            values, SQLiteDatabase.CONFLICT_REPLACE) ?: -1
        // A failed insert, including one with a null database that yields -1, is only logged.
        if (ret < 0) {
            LogUtils.e(TAG,"insert failed !")
        }

        // The input URI comes back unchanged even when the insert failed, and no row id is
        // appended.
        return uri
    }

    override fun onCreate(): Boolean {
        val context = context
        LogUtils.d(TAG,"onCreate")
        mDbOpenHelper = DeviceInfoDbOpenHelper(context)
        // DeviceInfoManager reads DeviceSdk's context and authority when it is first created.
        DeviceSdk.init(context, getAuthority())
        // The registered path is the table name, the same default path that DeviceRepository uses
        // to build its URI.
        mUriMatcher.addURI(
            getAuthority(),
            DeviceInfoDbOpenHelper.DEVICE_INFO_TABLE_NAME,
            URL_CODE_DEVICES_INFO
        )
        return true
    }

    @SuppressLint("ResourceType")
    override fun openAssetFile(uri: Uri, mode: String): AssetFileDescriptor? {
        LogUtils.d(TAG,"openAssetFile with uri: $uri, mode: $mode")

        // Any mode other than exactly "r", such as "rw" or "w", is refused with null.
        if ("r" != mode) {
            LogUtils.e(TAG,"openAssetFile, Only read-only access is supported, mode must be [r].")
            return null
        }
        var resId: Int = -1
        try {
            // A last segment of "123" gives resource id 123; a non-numeric segment or a URI with
            // no path leaves -1.
            resId = uri.lastPathSegment?.toInt() ?: -1
        } catch (e: NumberFormatException) {
            LogUtils.e(TAG,"e: $e")
        }
        var resources: Resources? = context?.resources
        var afd: AssetFileDescriptor? = null
        if (resources != null) {
            try {
                // An id that names no resource throws NotFoundException, which is logged, and null
                // is returned.
                afd = resources.openRawResourceFd(resId)
            } catch (e: Resources.NotFoundException) {
                LogUtils.e(TAG,"$e")
            }
        }
        return afd
    }



    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Cursor? {
        LogUtils.d(TAG,"query uri: $uri")
        if (!isSupportedUri(uri)) {
            LogUtils.d(TAG,"not support uri")
            return null
        }

        val db = mDbOpenHelper?.getReadableDatabaseSafely()
        // No grouping or limit is applied, and a null database yields a null cursor.
        val cursor = db?.query(DeviceInfoDbOpenHelper.DEVICE_INFO_TABLE_NAME, projection,
                selection, selectionArgs, null, null, sortOrder, null)
        grantUriPermissionIfNeed(cursor)
        return cursor
    }

    /**
     * The card apps read the icons of each row through the app's FileProvider, so each row's
     * device data grants them its icon URIs before the cursor is handed out.
     */
    private fun grantUriPermissionIfNeed(cursor: Cursor?) {
        // Returns early for a null cursor or when the projection leaves out the device_data
        // column.
        val column = cursor?.getColumnIndex(DeviceConstants.KEY_DEVICE_DATA) ?: -1
        if (column < 0) {
            return
        }
        // Walks every row from the cursor's starting position, passing each row's device_data
        // string to the icon-permission helper.
        while (cursor!!.moveToNext()) {
            MelodyDbUtils.grantIconUriPermissions(cursor.getString(column), context)
        }
        // Rewinds to before the first row so the caller's own iteration starts at row 0 and does
        // not find an exhausted cursor.
        cursor.moveToPosition(-1)
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int {
        LogUtils.d(TAG,"update uri: $uri, selection: $selection")
        if (!isSupportedUri(uri)) {
            LogUtils.d(TAG,"not support uri")
            return 0
        }
        val db = mDbOpenHelper?.getWritableDatabaseSafely()
        // Null values skip the update and report 0 rows changed.
        val updateCount = if (values != null) {
            db?.update(DeviceInfoDbOpenHelper.DEVICE_INFO_TABLE_NAME, values, selection, selectionArgs)
        } else {
            null
        }
        LogUtils.d(TAG,"update count:$updateCount")
        return updateCount ?: 0
    }

    companion object {
        private const val TAG = "DeviceAppProvider"

        // 已配对设备表
        private const val URL_CODE_DEVICES_INFO = 1
    }
}
