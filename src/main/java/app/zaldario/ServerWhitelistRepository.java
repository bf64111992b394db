/*
 * Serves the product whitelist in every process except the main one, keeping the config in live
 * data that is mapped by ResultMapper.stringToDiagnosisConfig. Reads go to the live data's current
 * value, and refreshWhitelist only sends a request.
 */
package app.zaldario;

import java.util.List;

import app.livedata.LiveDataExtensionsKt;
import app.livedata.MessengerClient;
import app.livedata.MessengerClientLiveData;
import btsdk.util.BtsdkUtils;
import diagnosis.DiagnosisConfig;
import diagnosis.ProductConfig;
import firmware.ResultMapper;
import util.AppContext;
import util.EarphoneUtils;
import livedata.EarphoneLiveData;

public final class ServerWhitelistRepository extends WhitelistRepository {
    public static final int DEFAULT_STATE = 0;

    /**
     * Keyed by 4001 with a null argument; getCurrentConfig and getWhitelistList both read its
     * current value.
     */
    public final EarphoneLiveData<DiagnosisConfig> liveData = new MessengerClientLiveData<>(
            4001,
            null,
            ResultMapper.stringToDiagnosisConfig);

    public ServerWhitelistRepository() {
        // Attaches the shared logging observer as soon as the repository is built.
        LiveDataExtensionsKt.observeSafely(liveData, WhitelistChangedObserver.INSTANCE);
    }

    @Override
    public List<ProductConfig> getWhitelistList() {
        DiagnosisConfig config = liveData.getValue();
        // Falls back to the default list from EarphoneUtils when no config is held or its white
        // list is null or empty, so an empty server list never hides the default.
        if (config != null && !BtsdkUtils.isEmptyOrNull(config.getWhiteList())) {
            return config.getWhiteList();
        }
        return EarphoneUtils.getDefaultWhiteList(AppContext.context);
    }

    @Override
    public DiagnosisConfig getCurrentConfig() {
        return liveData.getValue();
    }

    @Override
    public EarphoneLiveData<DiagnosisConfig> getWhitelistLiveData() {
        return liveData;
    }

    @Override
    public void refreshWhitelist() {
        // Sends request 4002 with no payload and returns at once; nothing here updates liveData.
        MessengerClient.INSTANCE.sendRequest(
                4002,
                null
        );
    }
}
