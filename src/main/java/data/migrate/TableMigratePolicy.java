/*
 * Copies the older app's database into the current stores. init chooses one of two file names by
 * package name and opens that file, trying schema version 13 and then 12. migrate reads
 * find_earphone_info, keeps rows whose name is on the product whitelist and queues one
 * EquipmentMigrateTask per row. It then reads hearing_detection_info and queues one
 * HearingEnhancementRestoreTask per valid row. Tasks carry copied values, so they need neither the
 * cursor nor the database after close, and a failure in one table is logged while the other table
 * is still tried.
 */
package data.migrate;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.oplus.melody.model.db.HearingEnhancementEntity;
import com.oplus.melody.model.db.MelodyDbUtils;
import com.oplus.melody.model.db.MelodyEquipmentDao;
import com.oplus.melody.model.db.MelodyEquipmentEncryptDao;
import com.oplus.melody.model.repository.briromex.BriroMexDataDTO;

import java.io.File;
import java.util.List;
import java.util.Objects;

import app.zaldario.WhitelistRepository;

import diagnosis.ProductConfig;

import util.DeviceCheck;
import util.JsonUtils;
import util.Logger2;
import util.SolvoRiaHelper;

public class TableMigratePolicy extends AbsDataMigratePolicy {
    /**
     * Null when the file is missing or no version could be opened; migrate then only logs.
     */
    public SQLiteDatabase db;

    @Override
    public void init(Context context) {
        this.context = context;
        List<String> packageNames = DeviceCheck.PACKAGE_NAMES;
        final String dbName;
        if ("com.coloros.oppopods".equals(context.getPackageName())) {
            dbName = "oppopods.db";
        } else {
            dbName = "ops_melody.db";
        }
        File databasePath = context.getDatabasePath(dbName);
        if (databasePath.exists()) {
            // Open with schema version 13, falling back to 12.
            int dbVersion = 13;
            while (true) {
                final SQLiteDatabase database = this.openDatabase(dbName, dbVersion);
                db = database;
                if (database != null || --dbVersion < 12) {
                    break;
                }
            }
        } else {
            Logger2.info("TableMigrate", dbName + " not exists");
        }
    }

    @Override
    public boolean migrate() {
        Logger2.info("TableMigrate", "migrate db");
        if (db != null) {
            try {
                final Cursor query = db.query("find_earphone_info", null, null, null, null, null, null);
                try {
                    if (query != null) {
                        // Throws NullPointerException, caught below, if the database utility
                        // singleton is null. The encrypted equipment DAO is fetched once and
                        // shared by every queued task.
                        Objects.requireNonNull(MelodyDbUtils.getInstance());
                        final MelodyEquipmentDao dao = MelodyEquipmentEncryptDao.getInstance();
                        while (query.moveToNext()) {
                            final String macAddress = query.getString(query.getColumnIndex("mac_address"));
                            final String name = query.getString(query.getColumnIndex("name"));
                            String colorId = query.getString(query.getColumnIndex("color_id"));
                            // An empty or null color_id becomes "-1", so the parseInt in
                            // EquipmentMigrateTask gets a number.
                            if (TextUtils.isEmpty(colorId)) {
                                colorId = "-1";
                            }
                            // Rows are matched to the whitelist by device name. Unmatched names
                            // are logged and skipped, and a match supplies the product id.
                            final ProductConfig whitelistByKey = WhitelistRepository.getInstance().getWhitelistByKey(name);
                            if (whitelistByKey == null) {
                                Logger2.log(Log.ERROR, "TableMigrate", "pro name is null, do not need to migrate");
                                continue;
                            }
                            final String id = whitelistByKey.getId();
                            // The old auto-OTA switch is stored with the MAC address as its key
                            // and defaults to true when absent; it is passed on as 1 or 0.
                            final boolean autoOta = SolvoRiaHelper.getBooleanValue(context, macAddress, Boolean.TRUE);
                            // Queued rather than run inline, so the write happens on the serial
                            // worker using the values captured here.
                            runOnWorker(new EquipmentMigrateTask(this, macAddress, name, id, colorId, autoOta ? 1 : 0, dao));
                        }
                    } else {
                        Logger2.info("TableMigrate", "do not need to migrate EquipmentTable");
                    }
                    if (query != null) {
                        query.close();
                    }
                } catch (Throwable t) {
                    // On failure the cursor is closed before rethrowing, and a close error is kept
                    // as suppressed so the first cause is the one logged.
                    if (query != null) {
                        try {
                            query.close();
                        } catch (Throwable t2) {
                            t.addSuppressed(t2);
                        }
                    }
                    throw t;
                }
            } catch (Exception ex) {
                // Any Exception from the equipment table, such as a missing table, is logged and
                // the hearing table is still tried; rows already queued still run.
                Logger2.log(Log.ERROR, "TableMigrate", "migrateEquipmentTable error:", ex);
            }
        } else {
            Logger2.info("TableMigrate", "do not need to migrate");
        }
        if (db == null) {
            Logger2.info("TableMigrate", "enhancementTable do not need to migrate");
        } else {
            try {
                final Cursor hearingQuery = db.query("hearing_detection_info", null, null, null, null, null, null);
                try {
                    if (hearingQuery == null) {
                        Logger2.info("TableMigrate", "do not need to migrate migrateHearingEnhancementTable");
                    } else {
                        while (hearingQuery.moveToNext()) {
                            HearingEnhancementEntity hearingEnhancementEntity = new HearingEnhancementEntity();
                            hearingEnhancementEntity.setUid(hearingQuery.getString(hearingQuery.getColumnIndex("u_id")));
                            hearingEnhancementEntity.setName(hearingQuery.getString(hearingQuery.getColumnIndex("name")));
                            hearingEnhancementEntity.setAddress(hearingQuery.getString(hearingQuery.getColumnIndex("address")));
                            // create_time is stored as text here. A null or non-numeric value
                            // throws NumberFormatException, which ends the loop and is logged
                            // below, but rows already queued still run.
                            hearingEnhancementEntity.setCreateTime(Long.parseLong(hearingQuery.getString(hearingQuery.getColumnIndex("create_time"))));
                            hearingEnhancementEntity.setLocalIndex(hearingQuery.getString(hearingQuery.getColumnIndex("local_index")));
                            String data = hearingQuery.getString(hearingQuery.getColumnIndex("data"));
                            // A row with no data still migrates. Non-empty JSON must parse with
                            // the enhancement list and both frequency curves present, or the row
                            // is logged and skipped.
                            if (!TextUtils.isEmpty(data)) {
                                BriroMexDataDTO briroMexDataDTO = JsonUtils.fromJson(data, BriroMexDataDTO.class);
                                hearingEnhancementEntity.setData(briroMexDataDTO);
                                if (hearingEnhancementEntity.getData() == null || hearingEnhancementEntity.getData().getHearingEnhancementList() == null || hearingEnhancementEntity.getData().getFrequencyLeftCurveData() == null || hearingEnhancementEntity.getData().getFrequencyRightCurveData() == null) {
                                    Logger2.log(Log.WARN, "TableMigrate", "run: restore hearing enhancement data error, entity: " + hearingEnhancementEntity + ", data: " + data);
                                    continue;
                                }
                            }
                            runOnWorker(new HearingEnhancementRestoreTask(this, hearingEnhancementEntity));
                        }
                    }
                    if (hearingQuery != null) {
                        hearingQuery.close();
                    }
                } catch (Throwable th2) {
                    if (hearingQuery != null) {
                        try {
                            hearingQuery.close();
                        } catch (Throwable th3) {
                            th2.addSuppressed(th3);
                        }
                    }
                    throw th2;
                }
            } catch (Exception ex) {
                Logger2.log(Log.ERROR, "TableMigrate", "migrateHearingEnhancementTable error:", ex);
            }
        }
        // Returns true even when nothing was copied; MigratePolicyRegistry only logs it.
        return true;
    }

    @Override
    public void close() {
        if (db != null && db.isOpen()) {
            // Closing dbHelper closes the database it opened in init.
            dbHelper.close();
        }
    }
}
