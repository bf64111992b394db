package com.oplus.melody.model.db;

import java.util.List;

/**
 * This class is abstract, so the meaning of getLatest and getByRange lives in its implementations.
 */
public abstract class SpineHistoryDataDao extends BaseDao<SpineHistoryData> {
    public abstract SpineHistoryData getLatest();

    public abstract List<SpineHistoryData> getByRange(int limit, int fetchCount);
}
