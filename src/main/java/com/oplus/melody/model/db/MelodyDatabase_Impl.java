/*
 * Implements the abstract database by hand, in the style Room generates. createOpenHelper wires up
 * a RoomOpenHelper whose delegate creates the tables from CREATE_TABLES, drops them from TABLES
 * and starts the invalidation tracker on open. Each of the seven DAO getters builds its
 * implementation once and caches it. TABLES and CREATE_TABLES must stay in step with each other
 * and with the entity classes, because nothing at runtime compares them.
 */
package com.oplus.melody.model.db;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;

/**
 * What Room generates for MelodyDatabase: the schema, the open helper and the DAO instances.
 */
public final class MelodyDatabase_Impl extends MelodyDatabase {
    /**
     * Tables are dropped, cleared and registered with the invalidation tracker in this order; the
     * names must match the CREATE statements, including persnoal_dress_series as spelled.
     */
    private static final String[] TABLES = {"melody_equipment", "connected_device", "hearing_enhancement", "zenmode_resource_info", "detail_source",
            "persnoal_dress_series", "spine_history_data"};
    /**
     * Run in this order when the database file is new, and IF NOT EXISTS makes a rerun on an
     * existing file harmless. Column names and NOT NULL flags mirror the entity fields, e.g.
     * hearing_enhancement has u_id as its primary key and create_time as a non-null integer.
     */
    private static final String[] CREATE_TABLES = {
            "CREATE TABLE IF NOT EXISTS `melody_equipment` (`macAddress` TEXT NOT NULL, `macLeft` TEXT, `macRight` TEXT, `productId` TEXT, `colorId` INTEGER NOT NULL, `name` TEXT, `autoOTASwitch` INTEGER NOT NULL, `locationLongitude` REAL NOT NULL, `locationLatitude` REAL NOT NULL, `locationAddress` TEXT, `countryName` TEXT, `timestamp` INTEGER NOT NULL, `firmwareVersionIgnored` TEXT, PRIMARY KEY(`macAddress`))",
            "CREATE TABLE IF NOT EXISTS `connected_device` (`mac_address` TEXT NOT NULL, `id` TEXT, `name` TEXT, `type` TEXT, `brand` TEXT, `cover_image` TEXT, `time` INTEGER NOT NULL, PRIMARY KEY(`mac_address`))",
            "CREATE TABLE IF NOT EXISTS `hearing_enhancement` (`u_id` TEXT NOT NULL, `name` TEXT, `address` TEXT, `data` TEXT, `create_time` INTEGER NOT NULL, `local_index` TEXT, PRIMARY KEY(`u_id`))",
            "CREATE TABLE IF NOT EXISTS `zenmode_resource_info` (`resid` TEXT NOT NULL, `randomid` TEXT, `name_cn` TEXT, `name_en` TEXT, `imgurl` TEXT, `audiourl` TEXT, `audiobinurl` TEXT, `audiobinmd5` TEXT, `createtime` TEXT, `updatetime` TEXT, `audioexist` INTEGER NOT NULL, `productId` TEXT, `color` TEXT, PRIMARY KEY(`resid`))",
            "CREATE TABLE IF NOT EXISTS `detail_source` (`product_id` TEXT NOT NULL, `color_id` INTEGER NOT NULL, `host_auto` TEXT, `host_manual` TEXT, `model_url` TEXT, `model_md5` TEXT, `model_size` INTEGER NOT NULL, `model_file_path` TEXT, `pic_url` TEXT, `pic_md5` TEXT, `pic_size` INTEGER NOT NULL, `pic_file_path` TEXT, `version_code` INTEGER NOT NULL, `biz_version` INTEGER NOT NULL, `request_time` INTEGER NOT NULL, PRIMARY KEY(`product_id`, `color_id`))",
            "CREATE TABLE IF NOT EXISTS `persnoal_dress_series` (`primaryId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `id` INTEGER NOT NULL, `productId` TEXT, `colorId` INTEGER NOT NULL, `identifyId` TEXT, `seriesName` TEXT, `summary` TEXT, `priority` INTEGER NOT NULL, `themeCount` INTEGER NOT NULL, `bannerImgUrl` TEXT, `createTime` TEXT, `updateTime` TEXT, `bottomColor` TEXT, `themeIdList` TEXT)",
            "CREATE TABLE IF NOT EXISTS `spine_history_data` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `time` INTEGER NOT NULL, `type` INTEGER NOT NULL, `value` INTEGER NOT NULL, `mac_address` TEXT, `product_id` TEXT, `product_name` TEXT)"};
    /**
     * Written to room_master_table on create and given to RoomOpenHelper as both identity and
     * legacy hash, so the value stored in the file is checked against this constant when the file
     * is opened.
     */
    private static final String IDENTITY_HASH = "melody_model_schema_v1";

    /**
     * Volatile so that the unlocked first read in each getter sees a DAO another thread has
     * finished building.
     */
    private volatile MelodyEquipmentDao _melodyEquipmentDao;
    private volatile ConnectedDeviceDao _connectedDeviceDao;
    private volatile HearingEnhancementDao _hearingEnhancementDao;
    private volatile ZenModeResourceDao _zenModeResourceDao;
    private volatile DetailSourceDao _detailSourceDao;
    private volatile ObtaTixSeriesDao _obtaTixSeriesDao;
    private volatile SpineHistoryDataDao _spineHistoryDataDao;

    @NonNull
    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(@NonNull DatabaseConfiguration config) {
        // VERSION is the version the open helper compares with the version stored in the file.
        RoomOpenHelper openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(VERSION) {
            @Override
            public void createAllTables(@NonNull SupportSQLiteDatabase db) {
                for (String sql : CREATE_TABLES) {
                    db.execSQL(sql);
                }
                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // Id 42 is the single row Room reads back for the identity hash; INSERT OR REPLACE
                // keeps it at one row.
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '" + IDENTITY_HASH + "')");
            }

            @Override
            public void dropAllTables(@NonNull SupportSQLiteDatabase db) {
                // Runs before the tables are recreated on a destructive migration; IF EXISTS
                // tolerates tables that a file never had.
                for (String table : TABLES) {
                    db.execSQL("DROP TABLE IF EXISTS `" + table + "`");
                }
            }

            @Override
            public void onCreate(@NonNull SupportSQLiteDatabase db) {
            }

            @Override
            public void onOpen(@NonNull SupportSQLiteDatabase db) {
                // mDatabase must be set before the tracker is initialised, because the tracker
                // sets up its tracking on this open database.
                mDatabase = db;
                internalInitInvalidationTracker(db);
            }

            @Override
            public void onPreMigrate(@NonNull SupportSQLiteDatabase db) {
            }

            @Override
            public void onPostMigrate(@NonNull SupportSQLiteDatabase db) {
            }

            @NonNull
            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(@NonNull SupportSQLiteDatabase db) {
                // Always reports a valid schema, so a file whose tables differ from CREATE_TABLES
                // still opens without complaint.
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, IDENTITY_HASH, IDENTITY_HASH);
        SupportSQLiteOpenHelper.Configuration sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context)
                .name(config.name).callback(openCallback).build();
        // The factory passed in by the Room builder decides how the SQLite file is actually
        // opened.
        return config.sqliteOpenHelperFactory.create(sqliteConfig);
    }

    @NonNull
    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // The shadow-table and view maps are empty, so only the plain TABLES are watched for
        // changes.
        return new InvalidationTracker(this, new HashMap<>(0), new HashMap<>(0), TABLES);
    }

    @Override
    public void clearAllTables() {
        // Room throws here on the main thread unless the builder allowed main-thread queries.
        assertNotMainThread();
        SupportSQLiteDatabase db = getOpenHelper().getWritableDatabase();
        try {
            // All deletes share one transaction, so a failure part way through rolls every table
            // back to how it was.
            beginTransaction();
            for (String table : TABLES) {
                db.execSQL("DELETE FROM `" + table + "`");
            }
            setTransactionSuccessful();
        } finally {
            endTransaction();
            // Runs even when a delete failed. The checkpoint folds the WAL into the main file, and
            // VACUUM, which SQLite refuses inside a transaction, then shrinks the file, but only
            // when no outer transaction is open.
            db.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!db.inTransaction()) {
                db.execSQL("VACUUM");
            }
        }
    }

    @Override
    public MelodyEquipmentDao equipmentDao() {
        // Every DAO getter follows this pattern: an unlocked check, then a second check under this
        // instance's lock, so exactly one implementation is built per DAO.
        if (_melodyEquipmentDao == null) {
            synchronized (this) {
                if (_melodyEquipmentDao == null) {
                    _melodyEquipmentDao = new MelodyEquipmentDao_Impl(this);
                }
            }
        }
        return _melodyEquipmentDao;
    }

    @Override
    public ConnectedDeviceDao getConnectedDeviceDao() {
        if (_connectedDeviceDao == null) {
            synchronized (this) {
                if (_connectedDeviceDao == null) {
                    _connectedDeviceDao = new ConnectedDeviceDao_Impl(this);
                }
            }
        }
        return _connectedDeviceDao;
    }

    @Override
    public HearingEnhancementDao getHearingEnhancementDao() {
        if (_hearingEnhancementDao == null) {
            synchronized (this) {
                if (_hearingEnhancementDao == null) {
                    _hearingEnhancementDao = new HearingEnhancementDao_Impl(this);
                }
            }
        }
        return _hearingEnhancementDao;
    }

    @Override
    public ZenModeResourceDao zenModeResourceDao() {
        if (_zenModeResourceDao == null) {
            synchronized (this) {
                if (_zenModeResourceDao == null) {
                    _zenModeResourceDao = new ZenModeResourceDao_Impl(this);
                }
            }
        }
        return _zenModeResourceDao;
    }

    @Override
    public DetailSourceDao detailSourceDao() {
        if (_detailSourceDao == null) {
            synchronized (this) {
                if (_detailSourceDao == null) {
                    _detailSourceDao = new DetailSourceDao_Impl(this);
                }
            }
        }
        return _detailSourceDao;
    }

    @Override
    public ObtaTixSeriesDao obtaTixSeriesDao() {
        if (_obtaTixSeriesDao == null) {
            synchronized (this) {
                if (_obtaTixSeriesDao == null) {
                    _obtaTixSeriesDao = new ObtaTixSeriesDao_Impl(this);
                }
            }
        }
        return _obtaTixSeriesDao;
    }

    @Override
    public SpineHistoryDataDao spineHistoryDataDao() {
        if (_spineHistoryDataDao == null) {
            synchronized (this) {
                if (_spineHistoryDataDao == null) {
                    _spineHistoryDataDao = new SpineHistoryDataDao_Impl(this);
                }
            }
        }
        return _spineHistoryDataDao;
    }
}
