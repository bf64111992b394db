/*
 * A thin SQLiteOpenHelper that opens an existing database file at a requested version without
 * creating or changing tables.
 */
package data.migrate;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;


import util.Logger2;

public final class MelodyDatabaseHelper extends SQLiteOpenHelper {
    private static final String TAG = "MelodyDatabaseHelper";

    public MelodyDatabaseHelper(Context context, String dbName, int dbVersion) {
        super(context, dbName, null, dbVersion);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Creates no tables, because the base onOpen does nothing, so a file with no version only
        // gets the requested version stamped on it.
        onOpen(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only logs (level 5 is Log.WARN), so the tables stay as they are while the helper still
        // records the new version.
        Logger2.log(5, TAG, ("onUpgrade from " + oldVersion + " to " + newVersion));
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The base implementation throws on a downgrade. Logging instead lets a request for a
        // lower version open a newer file, which is then stamped with the lower version.
        Logger2.log(5, TAG, ("onDowngrade from " + oldVersion + " to " + newVersion));
    }
}
