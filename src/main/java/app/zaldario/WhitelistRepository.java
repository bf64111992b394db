/*
 * Defines lookups of product configs in a whitelist and picks once per process which
 * implementation backs them. Subclasses supply the list, current config, live data and refresh.
 * All the final lookup methods here funnel into createWhitelist, which searches whatever list the
 * subclass returns.
 */
package app.zaldario;

import app.util.ByteArrays;

import java.util.List;

import app.process.ProcessUtils;
import app.repository.base.BaseRepository;
import livedata.EarphoneLiveData;
import btsdk.util.BtsdkUtils;
import diagnosis.DiagnosisConfig;
import diagnosis.ProductConfig;
import util.AppContext;
import util.EarphoneUtils;

public abstract class WhitelistRepository extends BaseRepository {
    /**
     * Built lazily with double-checked locking; volatile makes the fully built object visible to
     * other threads.
     */
    public static volatile WhitelistRepository instance;

    public static WhitelistRepository getInstance() {
        if (instance == null) {
            synchronized (WhitelistRepository.class) {
                if (instance == null) {
                    // The main process gets WhitelistConstants, and every other process gets
                    // ServerWhitelistRepository.
                    instance = ProcessUtils.isMainProcess(AppContext.context) ? new WhitelistConstants() : new ServerWhitelistRepository();
                }
            }
        }
        return instance;
    }

    public final ProductConfig getWhitelistByType(int type, String key) {
        // The int type becomes the model string through ByteArrays.toIdString before the key
        // lookup.
        return getWhitelistByKey(ByteArrays.toIdString(type), key);
    }

    public final ProductConfig getWhitelistByKey(String model, String key) {
        return createWhitelist(getWhitelistList(), model, key);
    }

    public final ProductConfig getWhitelistByType(int type) {
        return getWhitelistByType(type, "");
    }

    public final ProductConfig getWhitelistByKey(String key) {
        return getWhitelistByKey(null, key);
    }

    public final ProductConfig createWhitelist(List<ProductConfig> list, String model, String key) {
        // A null list is turned into an empty one before the search.
        return EarphoneUtils.findProductConfig(BtsdkUtils.nullToEmptyList(list), model, key);
    }

    public WhitelistRepository() {
        super(4000);
    }

    public abstract List<ProductConfig> getWhitelistList();

    public abstract DiagnosisConfig getCurrentConfig();

    public abstract EarphoneLiveData<DiagnosisConfig> getWhitelistLiveData();

    public abstract void refreshWhitelist();
}
