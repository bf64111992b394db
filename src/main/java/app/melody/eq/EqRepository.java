/*
 * Abstract EQ repository for one earphone, addressed by its address string. getInstance() builds
 * one implementation per process, chosen by whether the process is the main one. Callers then
 * request EQ data with the request methods and follow the results through the live data returned
 * by the observe methods.
 */
package app.melody.eq;

import com.oplus.melody.model.repository.eq.EqRepositoryClientImpl;

import java.util.List;

import livedata.EarphoneLiveData;
import app.process.ProcessUtils;
import app.repository.base.BaseRepository;

import util.AppContext;

public abstract class EqRepository extends BaseRepository {
    /**
     * Volatile so that a thread reading it outside the lock sees a fully built instance.
     */
    public static volatile EqRepository sInstance;

    public EqRepository() {
        super(10000);
    }

    // The main process owns the local implementation; other processes use the client
    public static EqRepository getInstance() {
        // The first check skips locking once the instance exists; the second check, inside the
        // lock, stops two racing threads from each building an instance.
        if (sInstance == null) {
            synchronized (EqRepository.class) {
                if (sInstance == null) {
                    if (ProcessUtils.isMainProcess(AppContext.context)) {
                        sInstance = new EqRepositoryLocalImpl();
                    }  else {
                        sInstance = new EqRepositoryClientImpl();
                    }
                }
            }
        }
        return sInstance;
    }

    public abstract EarphoneLiveData<BassEngineState> getBassEngineValueLiveData(String str);

    public abstract List<EqData> getEqInfoList(String str);

    public abstract EarphoneLiveData<List<EqData>> observeEqInfo(String str);

    public abstract int getEqualizerModeType(String str);

    public abstract void requestAllEqInfo(String str);

    public abstract void requestEqDetail(String str);

    public abstract void requestEqParams(String str);

    public abstract void setEqInfo(String str, EqData eqData, int i);
}
