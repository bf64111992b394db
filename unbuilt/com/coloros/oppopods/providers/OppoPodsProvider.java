/*
 * Exposes four SQLite tables to content resolvers under one authority, with the table chosen from
 * the URI path. Writes through insert, update and delete are refused unless the binder caller runs
 * under this app's own uid, while reads are open to other callers except for one filtered case.
 * onCreate must run first, since every operation uses the database helper and the cached
 * ContentResolver it sets. Each successful write notifies observers, so cursors returned by query,
 * which register on the request URI, can refresh.
 */
package com.coloros.oppopods.providers;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Binder;
import android.os.Process;

import com.coloros.oppopods.i.LogUtils;
import com.coloros.oppopods.i.ScreenUtils;

public class OppoPodsProvider extends ContentProvider {

    private static final UriMatcher uriMatcher;
    private ContentResolver resolver = null;
    private Context context;
    private PodsDatabaseHelper dbHelper;

    static {
        // Match codes 1 to 4 must stay in step with the cases in getTableName, which turns them
        // back into table names; any other path gets NO_MATCH and yields no table.
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI("com.coloros.oppopods.providers.OppoPodsProvider",
                "find_earphone_info", 1);
        uriMatcher.addURI("com.coloros.oppopods.providers.OppoPodsProvider", "ears_whitelist",
                2);
        uriMatcher.addURI("com.coloros.oppopods.providers.OppoPodsProvider", "headset_status_info",
                3);
        uriMatcher.addURI("com.coloros.oppopods.providers.OppoPodsProvider", "zenmode_resource_info",
                4);
    }

    /**
     * Compares the uid of the current binder caller with this process's uid; a call made inside
     * the same process outside a binder transaction reports the process's own uid, so local calls
     * pass.
     */
    private boolean isSelfCall() {
        int callUid = Binder.getCallingUid();
        int selfUid = Process.myUid();
        if (callUid == selfUid) {
            return true;
        }
        LogUtils.a("OppoPodsProvider",
                "isSelfCall, callUid=" + callUid + ",selfUid=" + selfUid + ",result=false");
        return false;
    }

    @Override
    public int delete(Uri uri, String where, String[] whereArgs) {
        try {
            if (!isSelfCall()) {
                LogUtils.a("OppoPodsProvider", "other app don't allowed delete!");
                // A rejected call returns -1 here, while an exception below returns 0, the same
                // value as a delete that matched no rows.
                return -1;
            }

            int rows = 0;
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            // The switch has only a default branch, so every URI goes through getTableName, and an
            // unmatched path ends with -1 before the database is touched.
            switch (uriMatcher.match(uri)) {
                default:
                    String tableName = getTableName(uri);
                    if (tableName == null) {
                        return -1;
                    }
                    rows = db.delete(tableName, where, whereArgs);
                    // Observers are notified even when rows is 0.
                    resolver.notifyChange(uri, null);
            }
            return rows;
        } catch (Exception e) {
            LogUtils.b("OppoPodsProvider", "execute function delete throws Exception:" + e.toString());
            return 0;
        }
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        try {
            if (!isSelfCall()) {
                LogUtils.a("OppoPodsProvider", "other app don't allowed insert!");
                return null;
            }

            Uri u = null;
            long rowID = 0;
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            // SQLiteDatabase.insert reports failure as -1, which the check below catches; on
            // success it gives the new row id.
            rowID = db.insert(getTableName(uri), null, values);
            if (rowID < 0) {
                LogUtils.b("OppoPodsProvider", "Unable to insert " + values + " for " + uri);
                return null;
            }
            // The returned URI is the request URI with the row id appended, so a request on
            // .../ears_whitelist that gets id 7 yields .../ears_whitelist/7, and observers are
            // notified on that row URI.
            u = ContentUris.withAppendedId(uri, rowID);
            if (u != null) {
                resolver.notifyChange(u, null);
            }
            return u;
        } catch (Exception e) {
            LogUtils.b("OppoPodsProvider", "execute function insert throws Exception:" + e.toString());
            return null;
        }
    }

    @Override
    public boolean onCreate() {
        context = getContext();
        resolver = context.getContentResolver();
        // Returning false when the helper is null tells the framework that the provider failed to
        // start.
        dbHelper = PodsDatabaseHelper.a(getContext());
        return dbHelper == null ? false : true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String orderBy) {
        try {
            Cursor c = null;
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            String tableName = getTableName(uri);
            // No uid check guards reads. The one refusal is for the ears_whitelist table when
            // ScreenUtils.f() returns false and the calling package is com.android.bluetooth; that
            // caller then gets null, just as it would on any exception.
            if (!ScreenUtils.f() && "ears_whitelist".equals(tableName)
                    && "com.android.bluetooth".equals(getCallingPackage())) {
                LogUtils.b("OppoPodsProvider", "privcay is off, not return to bluetooth belnolor list! ");
                return null;
            }

            c = db.query(tableName, projection, selection, selectionArgs, null, null, orderBy);
            // Registering the cursor on the request URI ties it to the notifyChange calls the
            // write methods make for that URI.
            c.setNotificationUri(resolver, uri);
            return c;
        } catch (Exception e2) {
            LogUtils.b("OppoPodsProvider", "execute function query throws Exception:" + e2.toString());
            return null;
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String where,
                      String[] whereArgs) {
        try {
            if (!isSelfCall()) {
                LogUtils.a("OppoPodsProvider", "other app call update!!!");
                return -1;
            }

            int count = 0;
            // Unlike the other methods, update checks the helper and the database for null; those
            // checks, a rejected caller and an exception all report -1.
            if (dbHelper == null) {
                LogUtils.a("OppoPodsProvider", "create DatabaseHelper is null pointer!");
                return -1;
            }

            SQLiteDatabase db = dbHelper.getWritableDatabase();
            if (db == null) {
                LogUtils.a("OppoPodsProvider", "create SQLiteDatabase is null pointer!");
                return -1;
            }

            switch (uriMatcher.match(uri)) {
                default:
                    count = db.update(getTableName(uri), values, where, whereArgs);
                    resolver.notifyChange(uri, null);
                    return count;
            }
        } catch (Exception e) {
            LogUtils.b("OppoPodsProvider", "execute function update throws Exception:" + e.toString());
            return -1;
        }
    }

    /**
     * Mirrors the static matcher setup: each match code maps back to the same string that was
     * registered as its path segment.
     */
    private String getTableName(Uri uri) {
        switch (uriMatcher.match(uri)) {
            case 1:
                return "find_earphone_info";
            case 2:
                return "ears_whitelist";
            case 3:
                return "headset_status_info";
            case 4:
                return "zenmode_resource_info";
            default:
                LogUtils.a("OppoPodsProvider", "Error Uri:" + uri);
                return null;
        }
    }
}
