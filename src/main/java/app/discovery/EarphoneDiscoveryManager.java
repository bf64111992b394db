/*
 * Decides when to open the discovery popup or a "connected" capsule for an earphone, and holds
 * back repeats while such a screen is already up. Events come in three ways: LiveData observers
 * registered in the constructor (box cover, default, connected and active earphone, device
 * readiness), an EventBus subscription, and Messenger codes handled in handleMessage. Each entry
 * point (onBoxCoverStateChange, onEarphoneConnected, onNewDeviceDiscovery) first asks
 * isDiscoveryShowingForAddress. It then applies whitelist and process checks and may route once to
 * the device statement request; otherwise it ends in showDiscoveryActivity or showCapsule. Mutable
 * fields such as lastDiscoveryMillis, lastDiscoveryRecord, enterInfo/exitInfo, discoveryCount and
 * heyScanFragmentShowing are shared by these paths, and several are volatile because their
 * callbacks arrive on different threads.
 */
package app.discovery;

import android.content.Context;
import android.os.Build;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;


import com.coloros.oppopods.R;
import com.oplus.melody.btsdk.ota.BatteryInfo;
import com.oplus.melody.common.addon.MelodyAppEnterInfo;
import com.oplus.melody.common.addon.MelodyAppExitInfo;
import com.oplus.melody.common.addon.MelodyAppSwitchManager;
import com.oplus.melody.common.addon.MelodyOnAppSwitchObserver;
import com.oplus.melody.component.coveraction.DiscoveryActionManager;
import com.oplus.melody.component.discovery.DiscoveryDialogActivity;
import com.oplus.melody.component.statement.PermissionRqActivity;
import com.oplus.melody.component.statement.StatementActivity;
import com.oplus.melody.diagnosis.DiagnosisUtils;
import com.oplus.melody.model.repository.earphone.BoxCoverActionDTO;
import com.oplus.melody.model.repository.earphone.EarCapabilityUtils;
import com.oplus.melody.model.repository.earphone.EarStatusDTO;
import com.oplus.melody.model.repository.earphone.EarWearDetectDTO;
import com.oplus.melody.model.repository.earphone.EarphoneDTO;
import com.oplus.melody.model.repository.earphone.EarphoneRepository;
import com.oplus.melody.triangle.repository.TriangleMyDeviceRepository;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import app.livedata.BluetoothHelper;
import app.livedata.EventBus;
import app.livedata.LiveDataExtensionsKt;
import app.livedata.MelodyThreads;
import app.livedata.MessengerServerHelper;

import util.AppContext;
import util.DeviceCheck;
import util.EarphoneUtils;
import util.JsonUtils;
import util.Logger2;

import livedata.LiveDataUtils;

import app.ui.PreferenceUtils;
import app.helper.MelodyPreferences;
import app.helper.DeviceVersionUtils;
import app.helper.BrandUtils;
import app.helper.CapsuleHelper;
import app.startup.AppConfig;
import app.account.AccountRepository;
import app.track.AppTrackHelper;
import autoswitch.AccountBondManager;
import navigation.MelodyUiManager;
import capsule.CapsuleData;
import capsule.CapsuleShowType;
import capsule.CapsuleType2;
import app.zaldario.WhitelistRepository;
import app.devicestate.DeviceState;
import app.callbacks.DispatchConsumer;
import app.state.DualEarphoneState;
import app.event.EarphoneDisplayMapper;
import app.event.EarphoneMapper;
import app.event.ZalleDorMapper;
import seize.SeizeConnectManager;
import feature.EqFeature;
import diagnosis.ProductConfig;
import ble.rssi.EarphoneDevice;
import logging.LogBuilder;

public final class EarphoneDiscoveryManager extends DiscoveryActionManager {
    /**
     * Log tag for every message in this class; it carries the superclass name, so filtering logs
     * on that name also catches these lines.
     */
    private static final String TAG = "DiscoveryActionManager";
    /**
     * Activity class names treated as a discovery screen; the app-switch observer records enter
     * and exit only for these, and the same list is handed to registerAppSwitchObserver in the
     * constructor.
     */
    public static final List<String> discoveryActivityNames = Arrays.asList(
            DiscoveryDialogActivity.class.getName(),
            PermissionRqActivity.class.getName(),
            StatementActivity.class.getName(),
            "com.heytap.accessory.discovery.dialog.DialogActivity",
            "com.heytap.smarthome.ipc.halfcreen.HalfScreenDeviceFindActivity",
            "com.heytap.smarthome.webview.PolicyWebviewActivityHalfScreen",
            "com.android.settings.bluetooth.BluetoothPairingDialog",
            "com.oplus.wirelesssettings.bluetooth.BluetoothPairingDialog",
            "com.coloros.wirelesssettings.bluetooth.BluetoothPairingDialog"
    );
    /**
     * Package prefixes passed together with discoveryActivityNames to registerAppSwitchObserver in
     * the constructor.
     */
    public static final List<String> allowedPackagePrefixes = Arrays.asList(
            "com.heytap.accessory",
            "com.heytap.smarthome",
            "com.oplus.wirelesssettings"
    );
    /**
     * Holds the application context weakly, so get() can return null; showDiscoveryActivity checks
     * for that before navigating.
     */
    public final WeakReference<Context> appContext;
    public final EarStatusRepository connectionHelper;
    /**
     * Uptime of the last popup launch, with 0 meaning none. It drives a 50 ms "still showing"
     * window in isDiscoveryShowingForAddress and a 5000 ms cooldown in showDiscoveryActivity. It
     * is reset to 0 when a listed activity enters or when setCount receives a positive count.
     */
    public long lastDiscoveryMillis;
    /**
     * Set by message 20003 or setIsHeyScanFragmentShowing; while true and
     * DeviceCheck.isHeymelodySupported holds, showDiscoveryActivity launches nothing.
     */
    public boolean heyScanFragmentShowing;
    public final AtomicBoolean pendingShow = new AtomicBoolean(false);
    /**
     * Written by showWearDetectCapsule when DeviceState reports ready, in place of showing the
     * capsule; volatile so the write is visible to readers on other threads.
     */
    public volatile String lockedAddress;
    /**
     * Only the activity-level callbacks act; app enter and exit events are ignored.
     */
    public final MelodyOnAppSwitchObserver appSwitchObserver = new MelodyOnAppSwitchObserver() {
        @Override
        public void onAppEnter(MelodyAppEnterInfo detectInfo) {
        }

        @Override
        public void onAppExit(MelodyAppExitInfo detectInfo) {
        }

        @Override
        public void onActivityEnter(MelodyAppEnterInfo detectInfo) {
            Logger2.logDebug(TAG, "onActivityEnter " + detectInfo, (Throwable) null);
            // Remembers the newest enter of a listed activity for the enter/exit comparison. It
            // also clears lastDiscoveryMillis, which ends the 50 ms launch window because the real
            // activity's records now decide.
            if (discoveryActivityNames.contains(detectInfo.getTargetName())) {
                EarphoneDiscoveryManager.this.enterInfo = detectInfo;
                lastDiscoveryMillis = 0L;
            }
        }

        @Override
        public void onActivityExit(MelodyAppExitInfo detectInfo) {
            Logger2.logDebug(TAG, "onActivityExit " + detectInfo, (Throwable) null);
            // Keeps only the newest exit of any listed activity, so enterInfo and exitInfo are
            // each the latest of their kind and need not belong to the same activity.
            if (discoveryActivityNames.contains(detectInfo.getTargetName())) {
                EarphoneDiscoveryManager.this.exitInfo = detectInfo;
            }
        }
    };
    /**
     * Volatile so writes from the app-switch callbacks are visible to the thread that calls
     * isDiscoveryShowing.
     */
    public volatile MelodyAppEnterInfo enterInfo;
    public volatile MelodyAppExitInfo exitInfo;
    /**
     * Addresses checked in onEarphoneConnected; a match sends the wear-detect path to the popup
     * instead of the capsule. It starts as the immutable empty set, so it must be replaced rather
     * than added to.
     */
    public Set<String> cleanTipAddresses = Collections.emptySet();
    /**
     * Set on each launch in showDiscoveryActivity; isDiscoveryShowingForAddress answers false at
     * once for any non-null address other than this record's, or when no launch has happened yet.
     */
    public DiscoveryRecord lastDiscoveryRecord;
    /**
     * Taken from msg.arg1 of message 20002; isDiscoveryShowingForAddress uses it as the key prefix
     * "<count>_" when searching pending messenger entries.
     */
    public int discoveryCount;

    /**
     * Immutable record of the address of the most recent popup launch.
     */
    public static final class DiscoveryRecord {
        public final String address;

        public DiscoveryRecord(String address, String str2) {
            this.address = address;
        }
    }

    /**
     * Stores the count in the superclass counter, which isDiscoveryShowingForAddress reads. A
     * positive count also clears lastDiscoveryMillis, which lifts the 5000 ms cooldown and the 50
     * ms window; zero or a negative count leaves the timestamp alone.
     */
    @Override
    public void setCount(int count) {
        counter.set(count);
        Logger2.logInfo(TAG, "setDiscoveryCount count:" + count);
        if (count > 0) {
            lastDiscoveryMillis = 0;
        }
    }

    /**
     * Routes to the statement request at most once per stored counter, and only when binding is
     * wanted and the statement is not yet accepted. Example: first call with true bumps the stored
     * count from 0 to 1, sets the requesting flag, navigates and returns true; later calls see 1
     * and return false. Setting the requesting flag first makes the other entry points return
     * early while the request is pending. A true result means no popup is shown by the caller
     * right now.
     */
    public final boolean checkRequestMyDeviceStatement(boolean shouldBindAccount) {
        if (shouldBindAccount && !AccountBondManager.getInstance().isMyDeviceStatementAccepted() && MelodyPreferences.getSettingsPreferences().getInt("request_my_device_statement_count", 0) < 1) {
            Logger2.logInfo(TAG, "checkRequestMyDeviceStatement router MY_DEVICE_STATEMENT_RQ");
            AccountBondManager.getInstance().setMyDeviceStatementRqing(true);
            int requestCount = MelodyPreferences.getSettingsPreferences().getInt("request_my_device_statement_count", 0) + 1;
            MelodyPreferences.getSettingsPreferences().edit().putInt("request_my_device_statement_count", requestCount).apply();
            MelodyUiManager.Navigator myDeviceStatementRqNavigator = MelodyUiManager.getInstance().buildRoute("/home/my_device_statement_rq");
            myDeviceStatementRqNavigator.addFlags(1);
            myDeviceStatementRqNavigator.navigate(AppContext.context);
            return true;
        }
        return false;
    }

    public EarphoneDiscoveryManager(Context context) {
        // Only the application context is kept, so no Activity is retained by this manager.
        this.appContext = new WeakReference<>(context.getApplicationContext());
        this.connectionHelper = new EarStatusRepository();
        // The observer is registered with both lists, so enter and exit callbacks arrive for the
        // listed discovery activities.
        MelodyAppSwitchManager.INSTANCE.registerAppSwitchObserver(context.getApplicationContext(), appSwitchObserver, discoveryActivityNames, allowedPackagePrefixes);
        // Box-cover actions open the popup (onBoxCoverStateChange).
        LiveDataExtensionsKt.observeSafely(EarphoneRepository.getInstance().observeBoxCoverAction(), new DiscoveryStateObserver(this, 0));
        // The default earphone, forwarded from another process once connected: popup for it.
        LiveDataExtensionsKt.observeSafely(LiveDataExtensionsKt.mapOnMainThread(EarphoneRepository.getInstance().observeDefaultEarphone(), EarphoneDisplayMapper.SPINE_RANGE), new ConnectedPopupObserver(this, 0));
        // SPP state of the connected earphone: stage protection while connected.
        LiveDataExtensionsKt.observeSafely(LiveDataExtensionsKt.mapOnMainThread(EarphoneRepository.getInstance().observeConnectedEarphone(), EarphoneMapper.SPINE_MONITOR), new DiscoveryStateObserver(this, 1));
        // A newly active earphone: onEarphoneConnected.
        LiveDataExtensionsKt.observeSafely(LiveDataUtils.distinctUntilChanged(LiveDataExtensionsKt.mapOnMainThread(EarphoneRepository.getInstance().observeActiveEarphone(), ZalleDorMapper.SPINE_MAPPER)), new HeadsetStateObserver(this, 0));
        // Device ready flag: the capsule of an earphone locked while the device was not ready.
        LiveDataExtensionsKt.observeSafely(DeviceState.getInstance().getEnabledFlow(), new HeadsetStateObserver(this, 1));
        // DualEarphoneState events go to a DispatchConsumer on MelodyThreads' serial executor.
        EventBus.register(DualEarphoneState.class, new DispatchConsumer(this, 1), MelodyThreads.SerialExecutors.serialExecutor);
    }

    /**
     * Answers whether a discovery screen is up, optionally for one address. The checks run in
     * order: address filter, 50 ms launch window, activity enter/exit records, then the count and
     * pending messenger keys. Example: a launch for A at uptime 1000; a query for B returns false;
     * a query for A at 1030 returns true from the window; at 1060 the query falls through to the
     * enter/exit checks. A null address skips the filter.
     */
    public final boolean isDiscoveryShowingForAddress(String deviceAddress) {
        DiscoveryRecord discoveryRecord;
        if (deviceAddress != null && ((discoveryRecord = this.lastDiscoveryRecord) == null || !deviceAddress.equals(discoveryRecord.address))) {
            return false;
        }
        // A launch counts as showing for 50 ms, until the listed activity's enter callback resets
        // lastDiscoveryMillis to 0.
        if (this.lastDiscoveryMillis > 0 && SystemClock.uptimeMillis() < this.lastDiscoveryMillis + 50) {
            return true;
        }
        MelodyAppEnterInfo info = this.enterInfo;
        if (info != null) {
            MelodyAppExitInfo exitInfo2 = this.exitInfo;
            // An enter newer than the last exit, or no exit at all, means a listed activity is in
            // front.
            if (exitInfo2 == null || info.getSwitchMillis() > exitInfo2.getSwitchMillis()) {
                Logger2.logInfo(TAG, "isDiscoveryShowing true from oplus");
                return true;
            } else if (TextUtils.equals(info.getTargetName(), exitInfo2.getTargetName()) && exitInfo2.getSwitchMillis() + 50 < SystemClock.uptimeMillis()) {
                Logger2.logInfo(TAG, "isDiscoveryShowing false from oplus");
                return false;
            }
        }
        // With a positive counter and no discoveryCount, the count alone means showing. Otherwise
        // a messenger entry keyed "<discoveryCount>_" must still be pending. Example:
        // discoveryCount 3 gives prefix "3_", so key "3_x" matches and "31_x" does not.
        if (counter.get() > 0) {
            int i = this.discoveryCount;
            if (i <= 0) {
                Logger2.logInfo(TAG, "isDiscoveryShowing true from count");
                return true;
            }
            String prefix = i + "_";
            String pendingKey = null;
            // look for a pending message entry whose key starts with the discovery count
            synchronized (MessengerServerHelper.observers) {
                for (String key : MessengerServerHelper.observers.keySet()) {
                    if (key.startsWith(prefix)) {
                        pendingKey = key;
                        break;
                    }
                }
            }
            // TextUtils.isEmpty also covers the null left when no key matched.
            if (!TextUtils.isEmpty(pendingKey)) {
                Logger2.logInfo(TAG, "isDiscoveryShowing true from count");
                return true;
            }
        }
        Logger2.logInfo(TAG, "isDiscoveryShowing false from count");
        return false;
    }

    /**
     * Handles three message codes and replies with a null payload to each, so the sender gets an
     * answer. Any other code returns false and stays unhandled here.
     */
    @Override
    public boolean handleMessage(Message msg) {
        int i = msg.what;
        if (i == 20001) {
            // The device arrives as JSON in the "arg1" string extra; onNewDeviceDiscovery returns
            // early if the parsed device is null.
            onNewDeviceDiscovery(JsonUtils.fromJson(msg.getData().getString("arg1"), EarphoneDevice.class));
            MessengerServerHelper.INSTANCE.reply(msg, null);
            return true;
        } else if (i == 20002) {
            // Two values are read here: msg.arg1 becomes discoveryCount, the key prefix, and the
            // int extra "arg1" becomes the counter via setCount.
            this.discoveryCount = msg.arg1;
            setCount(msg.getData().getInt("arg1"));
            MessengerServerHelper.INSTANCE.reply(msg, null);
            return true;
        } else if (i != 20003) {
            return false;
        } else {
            this.heyScanFragmentShowing = msg.getData().getBoolean("arg1");
            MessengerServerHelper.INSTANCE.reply(msg, null);
            return true;
        }
    }

    /**
     * Builds the whitelist entry for the product id with no device name, then applies
     * isFastDiscoveryEnabled to it.
     */
    public final boolean isEnabledForProduct(String productId) {
        WhitelistRepository whitelistRepository = WhitelistRepository.getInstance();
        return isFastDiscoveryEnabled(whitelistRepository.createWhitelist(whitelistRepository.getWhitelistList(), productId, (String) null));
    }

    @Override
    public boolean isDiscoveryShowing() {
        return isDiscoveryShowingForAddress(null);
    }

    public final boolean isFastDiscoveryEnabled(ProductConfig whitelist) {
        // True only when the config and its function exist and bit value 1 of getFastDiscovery is
        // set, unless isHeymelodySupported holds while its dialog switch is off. Example:
        // fastDiscovery 3 passes the bit test, and 2 fails it.
        return (whitelist == null || whitelist.getFunction() == null || (whitelist.getFunction().getFastDiscovery() & 1) == 0 || (DeviceCheck.isHeymelodySupported(AppContext.context) && !MelodyPreferences.isHeymelodyDiscoveryDialogSwitchOn())) ? false : true;
    }

    public final boolean hasEarStatusFlag(EarWearDetectDTO status) {
        // True when either side's status has bit value 2 set; a null status gives false.
        return status != null && ((status.getLeftStatus() & 2) != 0 || (status.getRightStatus() & 2) != 0);
    }

    /**
     * Shows the popup only for a box-open action. Nothing happens when the DTO is null, a
     * discovery screen is already showing, the product is not enabled, or the process is
     * restricted. If the statement request is launched now, a DispatchTask is registered as the
     * accept-result callback and no popup is shown here. Otherwise route_value2 is true only when
     * binding is wanted and the statement is already accepted.
     */
    public final void onBoxCoverStateChange(BoxCoverActionDTO dto) {
        Logger2.logDebug(TAG, "onBoxCoverStateChange " + dto, (Throwable) null);
        if (dto == null || isDiscoveryShowing()) {
            return;
        }
        if (!isEnabledForProduct(dto.getProductId())) {
            Logger2.logWarning(TAG, "onBoxCoverStateChange disabled " + dto.getProductId());
            return;
        }
        if (DeviceCheck.isRestrictedProcess(AppContext.context)) {
            Logger2.logWarning(TAG, "onBoxCoverStateChange rejected " + dto.getProductId());
            return;
        }
        if (dto.isBoxOpen()) {
            boolean shouldBindAccountByKey = shouldBindAccountByKey(dto.getMacAddress(), dto.isSupportBindAccount(), dto.getAccountKey(), dto.getProductId(), dto.getDeviceName(), true);
            if (Logger2.debugEnabled) {
                Logger2.logInfo(TAG, "onBoxCoverStateChange shouldBindAccount " + shouldBindAccountByKey + ", isAcKeyEmpty = " + TextUtils.isEmpty(dto.getAccountKey()) + ", isMyDeviceStatementAccepted = " + AccountBondManager.getInstance().isMyDeviceStatementAccepted() + ", isMyDeviceStatementRqing = " + AccountBondManager.getInstance().isMyDeviceStatementRqing());
            }
            // A statement request already in progress stops this event, so the request screen is
            // not covered by a popup.
            if (AccountBondManager.getInstance().isMyDeviceStatementRqing()) {
                return;
            }
            if (checkRequestMyDeviceStatement(shouldBindAccountByKey)) {
                Logger2.logInfo(TAG, "onBoxCoverStateChange router MY_DEVICE_STATEMENT_RQ");
                AccountBondManager.getInstance().setDeviceStatementAcceptResultCallback(new app.dispatch2.DispatchTask(this, dto, 10));
            } else {
                boolean routeValue2 = shouldBindAccountByKey && AccountBondManager.getInstance().isMyDeviceStatementAccepted();
                showDiscoveryActivity(dto.getMacAddress(), "onBoxCoverStateChange", 0, dto.getProductId(), dto.getProductColor(), routeValue2);
            }
        }
    }

    /**
     * Reacts to an earphone becoming active by showing a capsule, the popup, or nothing. It also
     * handles seize-connect cases and the statement request, and may retry briefly while another
     * discovery screen is up.
     */
    public final void onEarphoneConnected(DeviceDiscoveryAction action, int retryCount) {
        if (action == null || TextUtils.isEmpty(action.getAddress())) {
            return;
        }
        if (isDiscoveryShowing()) {
            Logger2.debug(TAG, "onEarphoneConnected discovery activity is showing, retryCount=" + retryCount);
            // A retry is posted 300 ms later on the serial handler only while retryCount is below
            // 2; from 2 upward the event is dropped.
            if (retryCount < 2) {
                MelodyThreads.getSerialHandler().postDelayed(new app.bluetooth.DispatchRunnable(this, action, retryCount, 4), 300L);
            }
            return;
        }
        Context context = this.appContext.get();
        // The capsule choice also picks the gate: capsule display needs isCapsuleAllowed, while
        // the dialog only needs a process that is not restricted.
        boolean useCapsule = shouldUseCapsuleInsteadOfDialog(context);
        if (action.isConnected() && isEnabledForProduct(action.getProductId()) && (useCapsule ? DeviceCheck.isCapsuleAllowed(context) : !DeviceCheck.isRestrictedProcess(context))) {
            SeizeConnectManager seizeManager = SeizeConnectManager.SeizeManagerHolder.INSTANCE;
            // A connection seized by this device itself pauses the device task and shows nothing.
            if (seizeManager.isSeizeConnectBySelf(action.getAddress())) {
                Logger2.logInfo(TAG, "onEarphoneConnected isSeizeConnectBySelf  " + Logger2.maskAddress(action.getAddress()));
                EarphoneRepository.getInstance().pauseDeviceTask(action.getAddress());
                return;
            }
            // For a connection seized by the device, the pending seize task's timedOut flag serves
            // as the "capsule already handled" marker, so each pending task gets one attempt.
            if (seizeManager.isSeizeConnectByMyDevice(action.getAddress())) {
                Logger2.logInfo(TAG, "onEarphoneConnected isSeizeConnectByMyDevice  " + Logger2.maskAddress(action.getAddress()));
                EarphoneRepository.getInstance().pauseDeviceTask(action.getAddress());
                String address = action.getAddress();
                SeizeConnectManager.SeizeTimeoutTask seizeTask;
                boolean capsuleShown;
                if (!TextUtils.isEmpty(address) && (seizeTask = seizeManager.pendingSeizeTasks.get(address)) != null) {
                    capsuleShown = seizeTask.timedOut;
                } else {
                    capsuleShown = false;
                }
                if (!capsuleShown) {
                    // The connected capsule needs a domestic, non-export build, a non-empty
                    // account key filter, a non-empty ssoid, and a filter that matches the current
                    // account; any failed check only logs.
                    if (!TextUtils.isEmpty(action.getAddress()) && DeviceCheck.isDomesticRegion(AppContext.context) && !AppConfig.getInstance().isExportRegion()) {
                        String accountKeyFilter = AccountBondManager.getInstance().getAccountKeyFilter(action.getAddress());
                        if (TextUtils.isEmpty(accountKeyFilter)) {
                            Logger2.logLevel(5, TAG, "checkShowConnectedCapsule accountKeyFilter is empty");
                        } else {
                            String ssoid = AccountRepository.Companion.getInstance().getSsoid();
                            if (TextUtils.isEmpty(ssoid)) {
                                Logger2.logLevel(5, TAG, "checkShowConnectedCapsule ssoid is empty");
                            } else if (!AccountBondManager.getInstance().isMatchCurrentAccountByFilter(action.getAddress(), accountKeyFilter, ssoid)) {
                                Logger2.logLevel(5, TAG, "checkShowConnectedCapsule isMatchCurrentAccountByFilter is false");
                            } else {
                                EarphoneDTO dto = EarphoneRepository.getInstance().getEarphoneByAddress(action.getAddress());
                                showCapsule(CapsuleShowType.CAPSULE, action.getAddress(), action.getProductId(), action.getProductColor(), action.getDeviceName(), AppContext.context.getString(R.string.melody_ui_connected), EarCapabilityUtils.getBatteryInfoList(dto));
                            }
                        }
                    }
                    // The marker is set whether or not the account checks let the capsule through,
                    // so a second connect for the same seize task logs hasShowCapsule instead.
                    String shownAddress = action.getAddress();
                    if (!TextUtils.isEmpty(shownAddress)) {
                        SeizeConnectManager.SeizeTimeoutTask shownTask = seizeManager.pendingSeizeTasks.get(shownAddress);
                        if (shownTask != null) {
                            shownTask.timedOut = true;
                        }
                    }
                } else {
                    Logger2.logInfo(TAG, "onEarphoneConnected hasShowCapsule!");
                }
                return;
            }
            boolean supportBindAccount = AccountBondManager.getInstance().isEarphoneSupportBindAccount(action.getAddress());
            String accountKeyFilter = AccountBondManager.getInstance().getAccountKeyFilter(action.getAddress());
            boolean shouldBindAccountByFilter = shouldBindAccountByFilter(action.getAddress(), supportBindAccount, accountKeyFilter, action.getProductId(), action.getDeviceName(), true);
            boolean statementAccepted = AccountBondManager.getInstance().isMyDeviceStatementAccepted();
            boolean statementRqing = AccountBondManager.getInstance().isMyDeviceStatementRqing();
            Logger2.debug(TAG, new StringBuilder().append("onEarphoneConnected shouldBindAccount = ").append(shouldBindAccountByFilter).append(", myDeviceStatementAccepted=").append(statementAccepted).append(", myDeviceStatementRqing=").append(statementRqing).toString());
            // As in the other entry points, a pending statement request stops this event.
            if (statementRqing) {
                return;
            }
            ProductConfig whitelist = WhitelistRepository.getInstance().getWhitelistByKey(action.getProductId(), action.getDeviceName());
            // The wear-detect path needs the capsule mode, an accepted statement, wear detection
            // support and a non-legacy product. Without a known earphone DTO it falls to the
            // statement/popup path below.
            if (useCapsule && statementAccepted && EarphoneUtils.isWearDetectSupported(whitelist) && !EarphoneUtils.isLegacyProduct(whitelist)) {
                EarphoneDTO dto = EarphoneRepository.getInstance().getEarphoneByAddress(action.getAddress());
                if (dto != null) {
                    EarStatusDTO earStatus = dto.getEarStatus();
                    int leftBattery = dto.getLeftBattery();
                    int rightBattery = dto.getRightBattery();
                    // Without SPP support the battery levels are read from the headset battery
                    // fields instead.
                    if (!whitelist.getSupportSpp()) {
                        leftBattery = dto.getHeadsetLeftBattery();
                        rightBattery = dto.getHeadsetRightBattery();
                    }
                    // A side counts as in the box when its battery is 0 or below or its status has
                    // bit value 1 set; a null status means false. Example: left 80 with status 1
                    // and right 0 gives true, and left 80 with status 0 gives false.
                    boolean allInBox = earStatus != null && (leftBattery <= 0 || (earStatus.getLeftStatus() & 1) == 1)
                            && (rightBattery <= 0 || (earStatus.getRightStatus() & 1) == 1);
                    boolean hasCleanTip = this.cleanTipAddresses.contains(action.getAddress());
                    boolean hasOneInEar = earStatus != null && earStatus.leastOneInEar();
                    Logger2.logInfo(TAG, "onEarphoneConnected allInBox=" + allInBox + " hasCleanTip=" + hasCleanTip + " hasOneInEar=" + hasOneInEar + " mac=" + Logger2.maskAddress(action.getAddress()));
                    // Because && binds tighter than ||, forceShow alone enters the capsule branch.
                    // Otherwise all three conditions must be false: all in box, clean tip, and
                    // account binding.
                    if (!allInBox && !hasCleanTip && !shouldBindAccountByFilter || DeviceCheck.shouldForceShow(context, 1)) {
                        // With case detection supported and no bud in an ear, only the tracking
                        // value "0" is sent and nothing is shown; otherwise "2" is tracked and the
                        // wear-detect capsule is shown.
                        if (!hasOneInEar && EarphoneUtils.isCaseDetectSupported(whitelist)) {
                            trackBackConnectCapsule(dto, "0");
                            return;
                        }
                        trackBackConnectCapsule(dto, "2");
                        showWearDetectCapsule(context, action.getAddress(), action.getProductId(), action.getProductColor(), action.getDeviceName(), EarCapabilityUtils.getBatteryInfoList(dto));
                        return;
                    }
                    // All in box, a clean-tip address or a wanted binding sends this case to the
                    // popup with tracking value "1" and route_value2 false.
                    trackBackConnectCapsule(dto, "1");
                    showDiscoveryActivity(action.getAddress(), "onEarphoneConnected", 0, action.getProductId(), action.getProductColor(), false);
                    return;
                }
            }
            // If the statement request is launched now, a DispatchRunnable carrying this action
            // and retryCount becomes the accept-result callback.
            if (checkRequestMyDeviceStatement(shouldBindAccountByFilter)) {
                Logger2.logInfo(TAG, "onEarphoneConnected router MY_DEVICE_STATEMENT_RQ");
                AccountBondManager.getInstance().setDeviceStatementAcceptResultCallback(new app.discovery.DispatchRunnable(this, action, retryCount, 0));
            } else {
                boolean routeValue2 = shouldBindAccountByFilter && AccountBondManager.getInstance().isMyDeviceStatementAccepted();
                showDiscoveryActivity(action.getAddress(), "onEarphoneConnected", 0, action.getProductId(), action.getProductColor(), routeValue2);
            }
            return;
        }
        // Reached when not connected, not enabled for the product, or blocked by the process gate;
        // the device task is paused.
        Logger2.logInfo(TAG, "onEarphoneConnected IGNORED " + Logger2.maskAddress(action.getAddress()));
        EarphoneRepository.getInstance().pauseDeviceTask(action.getAddress());
    }

    /**
     * Capsules replace the dialog only from OS version 30 upward, in a domestic, non-export setup,
     * and when the checked package's version code is at least 1407000. Example: OS 32, domestic,
     * version 1406999 gives false.
     */
    public final boolean shouldUseCapsuleInsteadOfDialog(Context context) {
        int sdk = DeviceCheck.getOsVersion();
        if (sdk < 30) {
            Logger2.debug(TAG, "shouldUseCapsuleInsteadOfDialog false osVersion=" + sdk);
            return false;
        } else if (AppConfig.getInstance().isExportRegion() || !DeviceCheck.isDomesticRegion(AppContext.context)) {
            Logger2.logInfo(TAG, "shouldUseCapsuleInsteadOfDialog false not melody-domestic");
            return false;
        } else {
            int myDeviceVersion = DeviceCheck.getAppVersionCode(context, "com.heytap.mydevices");
            if (myDeviceVersion < 1407000) {
                Logger2.debug(TAG, "shouldUseCapsuleInsteadOfDialog false MyDeviceVersion=" + myDeviceVersion);
                return false;
            }
            Logger2.logInfo(TAG, "shouldUseCapsuleInsteadOfDialog true");
            return true;
        }
    }

    /**
     * Skips the capsule during domestic diagnosis detection and outside the user process.
     * Otherwise it prepares the icon and image files for non-empty paths and hands a CONNECTED
     * capsule to TriangleMyDeviceRepository.syncShowCapsule.
     */
    public final void showCapsule(CapsuleShowType showType, String address, String productId, int colorId, String deviceName, String description, List<BatteryInfo> batteryList) {
        Logger2.debug(TAG, new StringBuilder().append("showCapsule ").append(showType).append(" mac=").append(Logger2.maskAddress(address)).toString());
        if (DeviceCheck.isDomesticRegion(AppContext.context) && DiagnosisUtils.INSTANCE.isDiagnosisUiDetecting()) {
            Logger2.logLevel(5, TAG, "showCapsule isDiagnosisUiDetecting, return. addr: " + address);
        } else if (!DeviceCheck.isUserProcess(AppContext.context)) {
            Logger2.logLevel(5, TAG, "showCapsule background user process, return. " + address);
        } else {
            String capsuleIconPath = CapsuleHelper.buildCapsuleIconPath(address, productId, colorId);
            if (!TextUtils.isEmpty(capsuleIconPath)) {
                CapsuleHelper.prepareFile(capsuleIconPath);
            }
            String capsuleImagePath = CapsuleHelper.buildCapsuleImagePath(address, productId, colorId);
            if (!TextUtils.isEmpty(capsuleImagePath)) {
                CapsuleHelper.prepareFile(capsuleImagePath);
            }
            TriangleMyDeviceRepository.getInstance().syncShowCapsule(new CapsuleData(CapsuleType2.CONNECTED, showType, address, capsuleIconPath, capsuleImagePath, deviceName, description, batteryList));
        }
    }

    /**
     * Works like the box-cover path but uses the account key filter and the normalized product id,
     * and passes the RSSI as route_value. When the statement request is launched here, no callback
     * is registered, so this discovery is dropped.
     */
    @Override
    public void onNewDeviceDiscovery(EarphoneDevice device) {
        if (device == null || isDiscoveryShowing()) {
            Logger2.logDebug(TAG, "onNewDeviceDiscovery showing " + device, (Throwable) null);
            return;
        }
        if (DeviceCheck.isRestrictedProcess(AppContext.context)) {
            Logger2.logInfo(TAG, "onNewDeviceDiscovery rejected " + device);
            return;
        }
        boolean shouldBindAccountByFilter = shouldBindAccountByFilter(device.getAddress(), device.isEarphoneSupportBindAccount(), device.getAccountKeyFilter(), LogBuilder.normalize(device.getProductId()), device.getName(), false);
        Logger2.logInfo(TAG, "onNewDeviceDiscovery shouldBindAccount = " + shouldBindAccountByFilter + ", isMyDeviceStatementAccepted = " + AccountBondManager.getInstance().isMyDeviceStatementAccepted() + ", isMyDeviceStatementRqing = " + AccountBondManager.getInstance().isMyDeviceStatementRqing());
        if (AccountBondManager.getInstance().isMyDeviceStatementRqing()) {
            return;
        }
        if (checkRequestMyDeviceStatement(shouldBindAccountByFilter)) {
            Logger2.logInfo(TAG, "onNewDeviceDiscovery router MY_DEVICE_STATEMENT_RQ");
        } else {
            showDiscoveryActivity(device.getAddress(), "onNewDeviceDiscovery", device.getRssi(), LogBuilder.normalize(device.getProductId()), device.getColor(), shouldBindAccountByFilter && AccountBondManager.getInstance().isMyDeviceStatementAccepted());
        }
    }

    /**
     * Launches the popup after several gates. It stops during domestic diagnosis detection and
     * while the scan fragment shows under isHeymelodySupported. It also stops while a capsule for
     * the same address is within its show deadline, or without a context or user process. The 5000
     * ms cooldown, fast discovery being enabled and no screen already showing are also required.
     */
    public final void showDiscoveryActivity(String deviceAddress, String from, int routeValue, String productId, int colorNO, boolean routeValue2) {
        String str = deviceAddress;
        if (DeviceCheck.isDomesticRegion(AppContext.context) && DiagnosisUtils.INSTANCE.isDiagnosisUiDetecting()) {
            Logger2.logLevel(5, TAG, "showDiscoveryActivity isDiagnosisUiDetecting, return. addr: " + str);
        } else if (!this.heyScanFragmentShowing || !DeviceCheck.isHeymelodySupported(AppContext.context)) {
            CapsuleData capsuleData = TriangleMyDeviceRepository.getInstance().getShowCapsule();
            // The capsule is treated as still showing while System.nanoTime() is below its
            // getShowNanos value.
            if (capsuleData != null && TextUtils.equals(capsuleData.getAddress(), str) && System.nanoTime() < capsuleData.getShowNanos()) {
                Logger2.logLevel(5, TAG, "showDiscoveryActivity IGNORED, because capsule is showing " + str);
                return;
            }
            long uptimeMillis = SystemClock.uptimeMillis();
            WhitelistRepository whitelistRepository = WhitelistRepository.getInstance();
            ProductConfig whitelist = whitelistRepository.createWhitelist(whitelistRepository.getWhitelistList(), productId, (String) null);
            if (this.appContext != null) {
                Context context = this.appContext.get();
                // Cooldown example: last launch at 10000 and now 14000 gives 14000 < 15000, so the
                // call is ignored; at 15001 it passes.
                if (context != null && ((this.lastDiscoveryMillis == 0 || this.lastDiscoveryMillis + 5000L < uptimeMillis) && DeviceCheck.isUserProcess(context) && isFastDiscoveryEnabled(whitelist) && !isDiscoveryShowing())) {
                    StringBuilder append = new StringBuilder().append("showDiscoveryActivity ").append(Logger2.maskAddress(deviceAddress)).append(" pid=").append(productId).append(" color=").append(colorNO);
                    Logger2.logLevel(5, TAG, PreferenceUtils.appendAndGet(append, " from ", from));
                    // The timestamp and record are set before navigating, so calls arriving during
                    // the next 50 ms see the popup as showing.
                    this.lastDiscoveryMillis = uptimeMillis;
                    this.lastDiscoveryRecord = new DiscoveryRecord(str, from);
                    // "/hey_discovery_jump" is chosen only when isHeymelodySupported,
                    // isMatchingBrand and SDK_INT at most 30 all hold. Otherwise
                    // onNewDeviceDiscovery gets "/discovery_jump" and other sources get
                    // "/discovery".
                    MelodyUiManager.Navigator action = !DeviceCheck.isHeymelodySupported(AppContext.context) || !BrandUtils.isMatchingBrand() || Build.VERSION.SDK_INT > 30 ? TextUtils.equals(from, "onNewDeviceDiscovery") ? MelodyUiManager.getInstance().buildRoute("/discovery_jump") : MelodyUiManager.getInstance().buildRoute("/discovery") : MelodyUiManager.getInstance().buildRoute("/hey_discovery_jump");
                    action.action = null;
                    action.withArgument("device_mac_info", str);
                    action.withArgument("product_id", productId);
                    // The whitelist is non-null here because isFastDiscoveryEnabled returned true
                    // above, which it never does for null.
                    action.withArgument("device_name", whitelist.getName());
                    action.withArgument("product_type", whitelist.getType());
                    // Every argument is passed as a string, so numbers and booleans are converted
                    // with toString.
                    action.withArgument("product_color", Integer.toString(colorNO));
                    action.withArgument("route_from", from);
                    action.withArgument("route_value", Integer.toString(routeValue));
                    action.withArgument("route_value2", Boolean.toString(routeValue2));
                    action.addFlags(1);
                    action.navigateInternal(context, null, -1);
                    return;
                }
            }
            Logger2.logLevel(5, TAG, "showDiscoveryActivity IGNORED, because dialog is showing " + str);
        } else {
            Logger2.logInfo(TAG, "showDiscoveryActivity mIsHeyScanFragmentShowing is true");
        }
    }

    /**
     * Does nothing when the popup is showing for this address. When DeviceState reports ready, it
     * stores the address in lockedAddress instead of showing. Otherwise it shows the connected
     * capsule, naming the device by its Bluetooth alias and falling back to deviceName when the
     * alias is empty.
     */
    public final void showWearDetectCapsule(Context context, String address, String productId, int colorNO, String deviceName, List<BatteryInfo> batteryList) {
        if (isDiscoveryShowingForAddress(address)) {
            Logger2.logLevel(5, TAG, "showWearDetectCapsule IGNORED, because dialog is showing " + address);
        } else if (DeviceState.getInstance().isDeviceReady()) {
            Logger2.logLevel(5, TAG, "showWearDetectCapsule LOCKED " + address);
            this.lockedAddress = address;
        } else {
            String deviceAlias = DeviceVersionUtils.getDeviceAlias(BluetoothHelper.instance.getRemoteDevice(address));
            if (TextUtils.isEmpty(deviceAlias)) {
                deviceAlias = deviceName;
            }
            showCapsule(CapsuleShowType.CAPSULE, address, productId, colorNO, deviceAlias, context.getString(R.string.melody_ui_connected), batteryList);
        }
    }

    /**
     * Reports the outcome value from onEarphoneConnected with key 50: "0" nothing shown, "1"
     * popup, "2" wear-detect capsule. The DTO must be non-null, which the caller has already
     * checked.
     */
    public final void trackBackConnectCapsule(EarphoneDTO dto, String status) {
        Logger2.logInfo(TAG, "trackBackConnectCapsule value=" + status + " device=" + Logger2.maskAddress(dto.getMacAddress()));
        String trackKey = EarCapabilityUtils.getMainDeviceVersion(dto.getMacAddress(), dto.getDeviceVersionList());
        String productId = dto.getProductId();
        String macAddress = dto.getMacAddress();
        EqFeature feature = EqFeature.BACK_CONNECT_CAPSULE;
        AppTrackHelper.trackFunClick(productId, macAddress, trackKey, 50, status);
    }

    /**
     * Sets the same flag as message 20003, which showDiscoveryActivity reads.
     */
    @Override
    public void setIsHeyScanFragmentShowing(boolean isShowing) {
        this.heyScanFragmentShowing = isShowing;
    }
}
