/*
 * Inserts one hearing enhancement record, already built and checked by TableMigratePolicy, through
 * the encrypted DAO when run on the worker, after logging the restore.
 */
package data.migrate;

import com.oplus.melody.model.db.HearingEnhancementEncryptDao;
import com.oplus.melody.model.db.HearingEnhancementEntity;
import com.oplus.melody.model.db.MelodyDbUtils;

import java.util.Objects;

import util.Logger2;

public class HearingEnhancementRestoreTask implements Runnable {
    public final HearingEnhancementEntity entity;

    public HearingEnhancementRestoreTask(TableMigratePolicy tableMigratePolicy, HearingEnhancementEntity hearingEnhancementEntity) {
        entity = hearingEnhancementEntity;
    }

    @Override
    public void run() {
        Logger2.info("TableMigrate", "run: restore hearing enhancement data");
        // Stops with NullPointerException before the insert if the database utility singleton is
        // null.
        Objects.requireNonNull(MelodyDbUtils.getInstance());
        HearingEnhancementEncryptDao.getInstance().insertEntity(entity);
    }
}
