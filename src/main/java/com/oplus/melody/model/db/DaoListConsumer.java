/*
 * Adapts a stream of hearing enhancement results to a batch: each result passed to accept is
 * swapped for the dao's copy with an encrypted address and appended, in the order received, to a
 * list the caller owns.
 */
package com.oplus.melody.model.db;

import java.util.List;
import java.util.function.Consumer;

/**
 * Collects the copies with encrypted address for HearingEnhancementEncryptDao's batch writes.
 * Kind 0 = delete, 1 = insert, 2 = update; every kind stores copyWithEncryptedAddress.
 */
public final class DaoListConsumer implements Consumer<HearingEnhancementEntity> {
    public final HearingEnhancementEncryptDao dao;
    public final List<HearingEnhancementEntity> result;
    public final int kind;

    public DaoListConsumer(HearingEnhancementEncryptDao dao, List<HearingEnhancementEntity> result, int kind) {
        this.dao = dao;
        this.result = result;
        this.kind = kind;
    }

    @Override
    public void accept(HearingEnhancementEntity entity) {
        switch (this.kind) {
            case 0:
            case 1:
            case 2:
            default:
                // Null results are dropped, so result can end up shorter than the input it was
                // fed.
                if (entity != null) {
                    this.result.add(this.dao.copyWithEncryptedAddress(entity));
                }
                break;
        }
    }
}
