/*
 * Copies data from the older headset.db file into the current stores. init opens the file only if
 * it exists. migrate then reads two tables: recent devices rows whose name is on the product
 * whitelist become DeviceInfoEntity inserts, and enhance_resource_info rows become
 * HearingEnhancementEntity inserts. Each insert is queued on the serial worker with values already
 * copied out of the cursor, so the writes do not depend on the cursor or the old database staying
 * open. A failure in one table is logged and does not stop the other, and close releases the
 * helper while the database is open.
 */
package data.migrate;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.oplus.melody.model.db.ConnectedDeviceEncryptDao;

import app.zaldario.WhitelistRepository;

import com.oplus.melody.model.db.DeviceInfoEntity;
import com.oplus.melody.model.db.HearingEnhancementEntity;
import com.oplus.melody.model.repository.briromex.BriroMexDataDTO;

import diagnosis.ProductConfig;

import java.io.File;
import java.util.concurrent.TimeUnit;

import util.JsonUtils;
import util.Logger2;

public class HeyMelodyMigratePolicy extends AbsDataMigratePolicy {
    /**
     * Stays null when headset.db is missing or cannot be opened; migrate and close then do
     * nothing.
     */
    public SQLiteDatabase db;

    @Override
    public void init(Context context) {
        this.context = context;
        File databasePath = context.getDatabasePath("headset.db");
        if (databasePath.exists()) {
            // Version 3 is requested. MelodyDatabaseHelper only logs upgrades and downgrades, so a
            // file stamped with another version still opens and is restamped as 3.
            this.db = openDatabase("headset.db", 3);
        } else {
            Logger2.info("HeyMelodyTableMigrate", "hey melody old db not exists");
        }
    }

    @Override
    public boolean migrate() {
        if (db != null) {
            // Only devices seen within the last 180 days are migrated.
            String minTime = String.valueOf(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(180L));
            try {
                // With time DESC ordering the newest rows come first, so their inserts are queued
                // first.
                final Cursor query = db.query("devices", null, "time > ?", new String[]{minTime}, null, null, "time DESC");
                if (query != null) {
                    try {
                        if (query.getCount() != 0) {
                            while (query.moveToNext()) {
                                String name = query.getString(query.getColumnIndexOrThrow("name"));
                                // The device name is the whitelist key. A name with no
                                // ProductConfig is logged and skipped, and the other columns are
                                // read only for accepted rows.
                                ProductConfig whitelistByKey = WhitelistRepository.getInstance().getWhitelistByKey(name);
                                if (whitelistByKey == null) {
                                    Logger2.log(Log.ERROR, "HeyMelodyTableMigrate", "not support device...");
                                } else {
                                    String id = query.getString(query.getColumnIndexOrThrow("id"));
                                    String brand = query.getString(query.getColumnIndexOrThrow("brand"));
                                    String type = query.getString(query.getColumnIndexOrThrow("type"));
                                    String image = query.getString(query.getColumnIndexOrThrow("image"));
                                    long time = query.getLong(query.getColumnIndexOrThrow("time"));
                                    String address = query.getString(query.getColumnIndexOrThrow("address"));
                                    DeviceInfoEntity deviceInfoEntity = new DeviceInfoEntity();
                                    deviceInfoEntity.setId(id);
                                    deviceInfoEntity.setName(name);
                                    deviceInfoEntity.setBrand(brand);
                                    deviceInfoEntity.setType(type);
                                    deviceInfoEntity.setCoverImage(image);
                                    deviceInfoEntity.setMacAddress(address);
                                    deviceInfoEntity.setTime(time);
                                    // Each accepted row becomes its own single-element insert on
                                    // the worker; the lambda captures the built entity, not the
                                    // cursor.
                                    runOnWorker(() -> ConnectedDeviceEncryptDao.getInstance().insert(java.util.Collections.singletonList(deviceInfoEntity)));
                                }
                            }
                        }
                    } catch (Throwable th) {
                        // On any failure the cursor is closed before rethrowing, and a close error
                        // is attached as suppressed so the original cause is the one logged below.
                        try {
                            query.close();
                        } catch (Throwable th2) {
                            th.addSuppressed(th2);
                        }
                        throw th;
                    }
                    query.close();
                }
            } catch (Throwable th) {
                // Catching Throwable here means a devices failure, such as a missing column from
                // getColumnIndexOrThrow, is logged and the hearing enhancement migration below
                // still runs. Rows queued before the failure are still written.
                Logger2.log(Log.ERROR, "HeyMelodyTableMigrate", "addConnectedDevice", th);
            }
        }
        if (db != null) {
            try {
                // Reads every row, with no filter or ordering, unlike the devices query.
                Cursor hearingQuery = db.query("enhance_resource_info", null, null, null, null, null, null);
                try {
                    if (hearingQuery == null) {
                        Logger2.info("HeyMelodyTableMigrate", "do not need to migrate migrateHearingEnhancementTable");
                    } else {
                        while (hearingQuery.moveToNext()) {
                            HearingEnhancementEntity hearingEnhancementEntity = new HearingEnhancementEntity();
                            hearingEnhancementEntity.setUid(hearingQuery.getString(hearingQuery.getColumnIndex("u_id")));
                            hearingEnhancementEntity.setName(hearingQuery.getString(hearingQuery.getColumnIndex("name")));
                            hearingEnhancementEntity.setAddress(hearingQuery.getString(hearingQuery.getColumnIndex("address")));
                            // create_time is read directly as a long here, whereas
                            // TableMigratePolicy parses it from text.
                            hearingEnhancementEntity.setCreateTime(hearingQuery.getLong(hearingQuery.getColumnIndex("create_time")));
                            hearingEnhancementEntity.setLocalIndex(hearingQuery.getString(hearingQuery.getColumnIndex("local_index")));
                            String data = hearingQuery.getString(hearingQuery.getColumnIndex("data"));
                            // An empty or null data column still migrates the row, only without
                            // data set.
                            if (!TextUtils.isEmpty(data)) {
                                BriroMexDataDTO briroMexDataDTO = JsonUtils.fromJson(data, BriroMexDataDTO.class);
                                hearingEnhancementEntity.setData(briroMexDataDTO);
                                // Non-empty JSON must parse into a DTO that has the enhancement
                                // list and both frequency curves. Otherwise the row is logged with
                                // its raw data and skipped, so a partly parsed record is not
                                // written.
                                if (hearingEnhancementEntity.getData() == null || hearingEnhancementEntity.getData().getHearingEnhancementList() == null || hearingEnhancementEntity.getData().getFrequencyLeftCurveData() == null || hearingEnhancementEntity.getData().getFrequencyRightCurveData() == null) {
                                    Logger2.log(Log.WARN, "HeyMelodyTableMigrate", "run: restore hearing enhancement data error, entity: " + hearingEnhancementEntity + ", data: " + data);
                                    continue;
                                }
                            }
                            // Action 0 makes the task insert through the encrypted DAO rather than
                            // through the repository.
                            runOnWorker(new HearingEnhancementMigrateTask(hearingEnhancementEntity, 0));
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
            } catch (Exception e) {
                // Any Exception from the query, a column read or JSON parsing ends the remaining
                // rows, but rows already queued still run.
                Logger2.log(Log.ERROR, "HeyMelodyTableMigrate", "migrateHearingEnhancementTable error:", e);
            }
        }
        // Returns true whether or not anything was copied; MigratePolicyRegistry only writes the
        // value to its log.
        return true;
    }

    @Override
    public void close() {
        SQLiteDatabase database = this.db;
        if (database != null && database.isOpen()) {
            // The open check is made on db, but the close goes through dbHelper, which opened that
            // database.
            this.dbHelper.close();
        }
    }
}
