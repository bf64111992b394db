/*
 * Base for one-shot data migrations: a caller sets the context through init and then calls migrate
 * and close. Subclasses open old SQLite files with openDatabase and queue per-row writes on a
 * shared serial executor through runOnWorker.
 */
package data.migrate;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import app.livedata.MelodyThreads;

import util.Logger2;

public abstract class AbsDataMigratePolicy {
    public Context context;
    public MelodyDatabaseHelper dbHelper;

    public void runOnWorker(final Runnable runnable) {
        // Every task from every policy goes onto the same serial executor.
        MelodyThreads.SerialExecutors.serialExecutor.execute(runnable);
    }

    public void init(Context context) {
        this.context = context;
    }

    public abstract boolean migrate();

    public abstract void close();

    /**
     * Each call replaces dbHelper, and a file that cannot be opened is logged and returns null
     * instead of throwing, so subclasses test the result for null.
     */
    public SQLiteDatabase openDatabase(String name, int version) {
        try {
            Context context = this.context;
            this.dbHelper = new MelodyDatabaseHelper(context, name, version);
            return this.dbHelper.getWritableDatabase();
        } catch (Exception e) {
            Logger2.log(Log.ERROR, "AbsDataMigratePolicy", "init failed", e);
            return null;
        }
    }

}
