/*
 * Decides whether a feature type must be hidden for a connected earphone, using filter rules from
 * the current diagnosis config. needFilter finds the earphone by address and takes the rules for
 * its name, which are parsed once and cached per name. For each rule of the requested type, it
 * filters when the firmware is too old, the app version is too old, or the rule needs SPP while
 * BitUtils.isSppOverLeSupported() is false. The async variants run the work off the caller's
 * thread and hand the outcome to the main serial executor. loadFilterFunctions fills the shared
 * base list from which the per-name cache is built.
 */
package renmezo.filter;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.text.TextUtils;

import app.zaldario.WhitelistRepository;
import app.livedata.MelodyThreads;
import com.oplus.melody.leaudio.model.LeAudioRepository;
import com.oplus.melody.model.repository.earphone.EarCapabilityUtils;
import com.oplus.melody.model.repository.earphone.EarphoneDTO;
import com.oplus.melody.model.repository.earphone.EarphoneRepository;
import diagnosis.DiagnosisConfig;
import diagnosis.ProductConfig;
import app.util.BitUtils;
import util.AppContext;
import util.DeviceCheck;
import util.Logger2;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 耳机是否支持某项功能过滤的帮助类
 */
public final class RenmeZoFilterHelper {
    // 缓存配置信息, key：name
    public final Map<String, List<ProductConfig.FilterFunction>> filtersByName = new ConcurrentHashMap<>();
    // 基础配置信息
    public final List<ProductConfig.FilterFunction> allFilterFunctions = new ArrayList<>();
    /**
     * volatile for the double-checked creation in getInstance, so an unlocked reader never sees a
     * partly built helper.
     */
    public volatile static RenmeZoFilterHelper instance;

    public RenmeZoFilterHelper() {
        loadFilterFunctions();
    }

    public static RenmeZoFilterHelper getInstance() {
        if (instance == null) {
            synchronized (RenmeZoFilterHelper.class) {
                if (instance == null) {
                    instance = new RenmeZoFilterHelper();
                }
            }
        }
        return instance;
    }

    public void needFilterAsync(String address, String funType, ResultCallback callback) {
        // supplyAsync without an executor runs the supplier on the common fork-join pool. The
        // result, or any exception, is passed to the consumer on the main serial executor.
        CompletableFuture.supplyAsync(new ResourceSupplier(this, address, funType))
                .whenCompleteAsync(new MultiBiConsumer(address, callback, 0), MelodyThreads.SerialExecutors.mainExecutor);
    }

    public void refreshFilterAsync(Context context, String address, String funType, CompletionCallback callback) {
        // Same split as needFilterAsync: the supplier runs on the common pool, and
        // FilterRefreshHandler receives the outcome on the main serial executor.
        CompletableFuture.supplyAsync(
                new ZenDaoSupplier(this, address, funType, 0))
                .whenCompleteAsync(new FilterRefreshHandler(this, address, funType, callback, context, 0), MelodyThreads.SerialExecutors.mainExecutor);
    }

    public final void loadFilterFunctions() {
        DiagnosisConfig diagnosisConfig = WhitelistRepository.getInstance().getCurrentConfig();
        // Cleared first so that a reload replaces the rules. If the config or its list is null,
        // the list stays empty and needFilter reloads it on its next call.
        allFilterFunctions.clear();
        if (diagnosisConfig != null && diagnosisConfig.getLeAllFilterFunctions() != null) {
            allFilterFunctions.addAll(diagnosisConfig.getLeAllFilterFunctions());
        }
        if (Logger2.debugEnabled) {
            Logger2.debug("m_bt_le.RenmeZoFilterFunHelper", "RenmeZoFilterFunHelper, "
                    + "mLeAllFilterFunctions = " + allFilterFunctions);
        }
    }

    public final boolean needFilter(String address, String funType) {
        EarphoneDTO earphone = EarphoneRepository.getInstance().getEarphoneByAddress(address);
        // Without a known earphone, a name, or RenmeZo open for this address, nothing is filtered.
        if (earphone == null || TextUtils.isEmpty(earphone.getName()) || !LeAudioRepository.getInstance().isRenmeZoOpen(address)) {
            if (Logger2.isVerbose()) {
                Logger2.verbose("m_bt_le.RenmeZoFilterFunHelper",
                        "needFilter not support le audio, funType: " + funType + ", leOpen: " +
                                LeAudioRepository.getInstance().isRenmeZoOpen(address) + ", addr: " + Logger2.maskAddress(address));
            }
            return false;
        }

        List<ProductConfig.FilterFunction> filterFunctions = filtersByName.get(earphone.getName());
        // The cache entry for this name is rebuilt when it is missing or the base list is empty,
        // so once the base list is loaded each name is parsed once. Earphones that share a name
        // share one rule list.
        if (filtersByName.get(earphone.getName()) == null || allFilterFunctions.isEmpty()) {
            if (allFilterFunctions.isEmpty()) {
                loadFilterFunctions();
            }
            filterFunctions = FilterFunctionParser.parseFilterFunctions(earphone.getName(), allFilterFunctions);
            filtersByName.put(earphone.getName(), filterFunctions);

            if (Logger2.isVerbose()) {
                Logger2.verbose("m_bt_le.RenmeZoFilterFunHelper",
                        "needFilter, name: " + Logger2.maskName(earphone.getName())
                                + ", addr: " + Logger2.maskAddress(address) + ", filterFunctions: " + filterFunctions);
            }
        }
        if (filterFunctions != null) {
            // Only rules whose function type equals funType are checked. Each check below can
            // return true, and a matching rule that passes all three moves on to the next rule.
            for (ProductConfig.FilterFunction filterFunction : filterFunctions) {
                if (TextUtils.equals(filterFunction.getFunctionType(), funType)) {
                    // Example: a minimum of 120 with version "118" gives 118 < 120, so the feature
                    // is filtered, while "120" moves on to the app version check. A minimum of 0
                    // always filters, so the later checks run only for rules with a positive
                    // firmware minimum.
                    int minFirmVersion = filterFunction.getMinFirmVersion();
                    int curFirmVersion;
                    // An invalid MAC, an empty version, or a version that is not a plain integer
                    // all count as version 0, so any rule with a positive minimum filters such a
                    // device.
                    if (!BluetoothAdapter.checkBluetoothAddress(earphone.getMacAddress())) {
                        Logger2.debug("m_bt_le.RenmeZoFilterFunHelper",
                                "getMinFirmwareVersion, earphone is null or addr invalid");
                        curFirmVersion = 0;
                    } else {
                        String version = EarCapabilityUtils.getMainDeviceVersion(earphone.getMacAddress(),
                                earphone.getDeviceVersionList());
                        if (TextUtils.isEmpty(version)) {
                            Logger2.warn("m_bt_le.RenmeZoFilterFunHelper", "getMinFirmwareVersion, version = "
                                    + version + ", addr = " + earphone.getMacAddress(), null);
                            curFirmVersion = 0;
                        } else {
                            try {
                                curFirmVersion = Integer.parseInt(version);
                            } catch (Exception e) {
                                Logger2.log(6, "m_bt_le.RenmeZoFilterFunHelper", "getMinFirmwareVersion", e);
                                curFirmVersion = 0;
                            }
                        }
                    }
                    // 未配置最低版本或当前版本低于最低版本时过滤
                    boolean canFilter = minFirmVersion == 0 || curFirmVersion < minFirmVersion;
                    Logger2.debug("m_bt_le.RenmeZoFilterFunHelper", "filterByFirmVersion, canFilter: " + canFilter
                            + ", configVer: " + minFirmVersion + ", curFirmVer: " + curFirmVersion);
                    if (canFilter) {
                        if (Logger2.debugEnabled) {
                            Logger2.debug("m_bt_le.RenmeZoFilterFunHelper", "needFilter = true," + " funType: " + funType +
                                    ", name: " + Logger2.maskName(earphone.getName()) + ", addr: " + Logger2.maskAddress(address));
                        }
                        return true;
                    }
                    // Same rule as for firmware: a minimum of 0, or an installed app version code
                    // below the minimum, filters the feature.
                    int minAppVersion = filterFunction.getMinAppVersion();
                    int curAppVersion = DeviceCheck.getVersionCode(AppContext.context);
                    canFilter = minAppVersion == 0 || curAppVersion < minAppVersion;
                    Logger2.debug("m_bt_le.RenmeZoFilterFunHelper", "filterByAppVersion, canFilter: " + canFilter
                            + ", configVer: " + minAppVersion + ", curAppVer: " + curAppVersion);
                    if (canFilter) {
                        if (Logger2.debugEnabled) {
                            Logger2.debug("m_bt_le.RenmeZoFilterFunHelper", "needFilter = true," + " funType: " + funType +
                                    ", name: " + Logger2.maskName(earphone.getName()) + ", addr: " + Logger2.maskAddress(address));
                        }
                        return true;
                    }
                    // Last check: filters when the rule asks for an SPP connection and BitUtils
                    // reports no SPP over LE.
                    boolean needConnectSpp = filterFunction.isNeedConnectSpp();
                    boolean support = BitUtils.isSppOverLeSupported();
                    Logger2.debug("m_bt_le.RenmeZoFilterFunHelper",
                            "filterBySppOverLe, needConnectSpp: " + needConnectSpp + ", support: " + support);
                    canFilter = needConnectSpp && !support;
                    if (canFilter) {
                        if (Logger2.debugEnabled) {
                            Logger2.debug("m_bt_le.RenmeZoFilterFunHelper", "needFilter = true," + " funType: " + funType +
                                    ", name: " + Logger2.maskName(earphone.getName()) + ", addr: " + Logger2.maskAddress(address));
                        }
                        return true;
                    }
                }
            }
        }
        // Reached when no rule of this type exists or every matching rule passed all its checks.
        Logger2.log(5, "m_bt_le.RenmeZoFilterFunHelper", "needFilter, not match. funType: " + funType + ", addr: " + address);
        return false;
    }

    /**
     * Callback passed to needFilterAsync, taking a single boolean result.
     */
    public static interface ResultCallback {
        public void onResult(boolean z);
    }

    /**
     * Callback passed to refreshFilterAsync, signalled without a result.
     */
    public static interface CompletionCallback {
        public void onComplete();
    }
}
