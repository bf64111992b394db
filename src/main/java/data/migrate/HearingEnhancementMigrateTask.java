/*
 * Writes one migrated hearing enhancement record when run on the worker. The action given at
 * construction picks the destination: 0, which HeyMelodyMigratePolicy passes, inserts through the
 * encrypted DAO and logs the insert result. Any other value hands the entity to
 * BriroMexRepository.save.
 */
package data.migrate;

import com.oplus.melody.model.db.HearingEnhancementEncryptDao;
import com.oplus.melody.model.db.HearingEnhancementEntity;
import com.oplus.melody.model.db.MelodyDbUtils;
import com.oplus.melody.model.repository.briromex.BriroMexRepository;

import java.util.Objects;

import util.Logger2;

public final class HearingEnhancementMigrateTask implements Runnable {
    public final int action;
    public final HearingEnhancementEntity entity;

    public HearingEnhancementMigrateTask(HearingEnhancementEntity hearingEnhancementEntity, int action) {
        this.action = action;
        this.entity = hearingEnhancementEntity;
    }

    @Override
    public final void run() {
        // Action 0 inserts into the encrypted table; any other action saves through the repository.
        switch (this.action) {
            case 0:
                HearingEnhancementEntity hearingEnhancementEntity = this.entity;
                // Throws NullPointerException before the DAO is touched if the database utility
                // singleton is null.
                Objects.requireNonNull(MelodyDbUtils.getInstance());
                Logger2.debug("HeyMelodyTableMigrate", "migrateHearingEnhancementTable: insert result :" + HearingEnhancementEncryptDao.getInstance().insertEntity(hearingEnhancementEntity));
                return;
            default:
                HearingEnhancementEntity savedEntity = this.entity;
                BriroMexRepository.getInstance().save(savedEntity);
                return;
        }
    }
}
