/*
 * Collects address-encrypted copies of HearingEnhancementEntity objects. Each accepted entity goes
 * through the dao's copyWithEncryptedAddress, and the copy is appended to the list, whatever the
 * mode.
 */
package com.oplus.melody.model.db;

import java.util.List;
import java.util.function.Consumer;

public final class EncryptedEntityCollector implements Consumer {
    public final int mode;
    public final HearingEnhancementEncryptDao dao;
    /**
     * The constructor stores the caller's list reference, so the copies appear in the caller's own
     * list.
     */
    public final List list;

    @Override
    public final void accept(Object obj) {
        switch (this.mode) {
            case 0:
                this.list.add(this.dao.copyWithEncryptedAddress((HearingEnhancementEntity) obj));
                return;
            default:
                this.list.add(this.dao.copyWithEncryptedAddress((HearingEnhancementEntity) obj));
                return;
        }
    }

    public EncryptedEntityCollector(HearingEnhancementEncryptDao hearingEnhancementEncryptDao, List list, int mode) {
        this.mode = mode;
        this.dao = hearingEnhancementEncryptDao;
        this.list = list;
    }
}
