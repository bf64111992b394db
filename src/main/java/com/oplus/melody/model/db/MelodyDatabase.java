/*
 * Holds the process-wide Room database and hands out its DAOs and query executor. getInstance
 * builds the database lazily under a class lock and starts the one-time data migration right after
 * it; getRunner goes through the same instance.
 */
package com.oplus.melody.model.db;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import util.Logger2;

import java.util.concurrent.Executor;

/**
 * The app's Room database: known earphones (melody_equipment), connected-device history,
 * hearing enhancement results, zen mode resources, detail (3D/2D) sources, personal-dress series
 * and spine history. One instance per process, built on first use; null when it cannot be opened,
 * and every caller checks for that.
 */
@Database(entities = {EquipmentEntity.class, DeviceInfoEntity.class, HearingEnhancementEntity.class, ZenModeResource.class, ResourceInfo.class,
        ObtaTixSeries.class, SpineHistoryData.class}, version = MelodyDatabase.VERSION, exportSchema = false)
public abstract class MelodyDatabase extends RoomDatabase {
    // With fallbackToDestructiveMigration, raising this number without a migration drops and
    // recreates every table, and the stored data is lost.
    public static final int VERSION = 1;
    public static final String DB_NAME = "melody_model.db";
    private static final String TAG = "MelodyDatabase";
    private static volatile MelodyDatabase sInstance;

    public static MelodyDatabase getInstance(Context context) {
        if (sInstance == null) {
            synchronized (MelodyDatabase.class) {
                if (sInstance == null) {
                    try {
                        // Passing the application context keeps the singleton from holding on to
                        // an activity.
                        sInstance = Room.databaseBuilder(context.getApplicationContext(), MelodyDatabase.class, DB_NAME)
                                .fallbackToDestructiveMigration()
                                .build();
                        // Data of the older app this one replaces is copied in once, off this thread.
                        data.migrate.MigratePolicyRegistry.migrateOnce(context.getApplicationContext());
                    } catch (RuntimeException e) {
                        // Only RuntimeException is caught, and sInstance stays null, so the next
                        // call tries again. If migrateOnce throws after the build, sInstance is
                        // already set and is still returned.
                        Logger2.log(6, TAG, "getInstance: cannot open " + DB_NAME, e);
                    }
                }
            }
        }
        return sInstance;
    }

    /**
     * The executor database work of this process runs on (Room's query executor); null without a
     * database.
     */
    public static Executor getRunner(Context context) {
        MelodyDatabase database = getInstance(context);
        // Work posted here shares the pool that Room runs its own queries on, which keeps it off
        // the main thread.
        return database != null ? database.getQueryExecutor() : null;
    }

    public abstract MelodyEquipmentDao equipmentDao();

    public abstract ConnectedDeviceDao getConnectedDeviceDao();

    public abstract HearingEnhancementDao getHearingEnhancementDao();

    public abstract ZenModeResourceDao zenModeResourceDao();

    public abstract DetailSourceDao detailSourceDao();

    public abstract ObtaTixSeriesDao obtaTixSeriesDao();

    public abstract SpineHistoryDataDao spineHistoryDataDao();
}
