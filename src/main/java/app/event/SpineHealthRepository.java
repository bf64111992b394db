/*
 * Declares the abstract spine health data source and hands out one shared instance. getInstance
 * creates the concrete SpineHealthRepositoryImpl lazily, so callers depend only on the abstract
 * methods for live state, counts, sending data and history queries.
 */
package app.event;

import app.repository.base.BaseRepository;

import com.oplus.melody.model.db.SpineHistoryData;

import java.util.List;

import observer.SentinelLiveData;

import util.Logger2;

public abstract class SpineHealthRepository extends BaseRepository {

    /**
     * volatile so a thread that sees it non-null also sees a fully built instance under
     * double-checked locking.
     */
    public static volatile SpineHealthRepository INSTANCE;

    public SpineHealthRepository() {
        super(0);
    }

    /**
     * The second null check inside the lock stops two racing threads from each creating an
     * instance.
     */
    public static SpineHealthRepository getInstance() {
        if (INSTANCE == null) {
            synchronized (SpineHealthRepository.class) {
                if (INSTANCE == null) {
                    Logger2.info("SpineHealthRepository", "getInstance: <init>");
                    INSTANCE = new SpineHealthRepositoryImpl();
                }
            }
        }
        return INSTANCE;
    }

    public abstract SentinelLiveData<Integer> getSpineStateLiveData();

    public abstract SentinelLiveData<Integer> getSpineCountLiveData();

    public abstract void addSpineData(String address, int type, int value);

    public abstract List<SpineHistoryData> getSpineHistoryData(int startDate, int endData);

    public abstract SpineHistoryData getLatestSpineData();


}
