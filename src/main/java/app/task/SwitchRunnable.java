/*
 * Runs one of many unrelated deferred actions, chosen by an integer code, on a single target
 * object, so one Runnable class can be posted to handlers and executors across the app. The
 * constructor stores the target and the code, and run() switches on the code, casts the target to
 * the class that branch expects and does that branch's work. A caller must pair each code with a
 * target of the matching class, or run() fails with a ClassCastException. The default branch
 * ignores the target. The largest branch (27) rebuilds the device-card list in MyDeviceManager
 * from bonded Bluetooth devices and, outside the export region, from account-bound devices.
 */
package app.task;

import android.animation.ObjectAnimator;
import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.PathInterpolator;


import app.bluetooth.gatt.GattConnection;
import app.bluetooth.receiver.BluetoothReceiver;
import app.devicecard.EarDeviceCardRepositoryImpl;
import app.devicestate.DeviceStateManager;
import app.dispatch.DispatchTask;
import app.dispatch.SearchHelper;
import app.earphone2.ResultDispatcher;
import app.helper.MelodyPreferences;
import app.livedata.BluetoothHelper;
import app.melody.eq.EqRepository;
import app.melody.rssi.RssiDetectHelper;
import app.noise.NoiseReductionUtils;
import app.rpc.MessageListener;
import app.rpc.ServiceConnector;
import app.calnolin.RpcRuntime;
import app.startup.AppConfig;
import autoswitch.AccountDevice;
import autoswitch.AutoSwitchLinkRepository;
import app.util.BitUtils;
import btsdk.util.BtsdkUtils;
import app.util.ByteArrays;
import com.garberex.appcompat.indicator.COUIPageIndicator;
import com.garberex.appcompat.stepper.COUIStepperView;
import com.heytap.health.rpc.RpcMsg;
import com.oplus.iotui.IotSwitchView;
import com.oplus.melody.BaseApplication;
import com.oplus.melody.alive.component.gamesound.ForeAppManager;
import com.oplus.melody.btsdk.settinglib.RenmeZoDeviceManager;
import com.oplus.melody.btsdk.spp.common.parcel.DeviceInfo;
import com.oplus.melody.component.discovery.DiscoveryDevice;
import com.oplus.melody.component.discovery.DiscoveryDialogActivity;
import com.oplus.melody.component.discovery.VisibilityConsumer;
import com.oplus.melody.component.statement.StatementActivity;
import com.oplus.melody.model.repository.earphone.EarphoneRepositoryServerImpl;
import com.oplus.melody.model.repository.briromex.BriroMexRepository;
import com.oplus.melody.triangle.repository.TriangleMyDeviceRepository;
import com.oplus.melody.ui.component.control.guide.GuideConstants;
import com.oplus.mydevices.sdk.device.ConnectState;
import com.oplus.mydevices.sdk.device.Connection;

import ble.rssi.ModeManager;
import feedback.FeedbackRepository;
import guide.GuideUtils;
import logging.LogConfig;
import navigation.MelodyUiManager;
import speech.assist.SpeechAssistConnection;
import util.AppContext;
import util.DeviceCheck;
import util.Logger2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Immutable after construction: both fields are final, so a posted instance runs the same action
 * on the same target every time it is run.
 */
public final class SwitchRunnable implements Runnable {
    /**
     * Selects the branch in run(). Codes 0 to 28 have their own branch, and any other value
     * reaches default, which calls RssiDetectHelper and never reads target.
     */
    public final int type;
    /**
     * The object the chosen branch acts on. Its runtime class must match the cast in that branch.
     * Code 28 expects a List of device id Strings, and code 19 accepts null because its guard
     * checks for it.
     */
    public final Object target;

    /**
     * The argument order is target first, then type. This is the reverse of the field declaration
     * order, so callers must not swap them.
     */
    public SwitchRunnable(Object target, int type) {
        this.type = type;
        this.target = target;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Every branch ends in return, or in a throw, so no case falls through into the next.
        switch (this.type) {
            case 0:
                ((androidx.activity.ComponentActivity) this.target).invalidateOptionsMenu();
                return;
            case 1:
                // Hands the holder to a static helper on ServiceHolder, which does the actual
                // work.
                ServiceHolder.runTask((ServiceHolder) this.target);
                return;
            case 2:
                ((ReconnectTask) this.target).reconnect();
                return;
            case 3:
                java.util.Objects.requireNonNull(this.target);
                BtsdkUtils.requireNonNullArg(null, "this$0");
                throw null;
            case 4:
                // Registers this Room client with the multi-instance invalidation service and then
                // attaches its observer to the local InvalidationTracker. If the service is not
                // yet bound (getService() returns null), the branch does nothing and leaves the
                // client unregistered.
                androidx.room.MultiInstanceInvalidationClient client = (androidx.room.MultiInstanceInvalidationClient) this.target;
                BtsdkUtils.requireNonNullArg(client, "this$0");
                try {
                    androidx.room.IMultiInstanceInvalidationService service = client.getService();
                    if (service != null) {
                        // The id that registerCallback returns is stored on the client before the
                        // observer is added to the tracker.
                        client.setClientId(service.registerCallback(client.getCallback(), client.getName()));
                        androidx.room.InvalidationTracker tracker = client.getInvalidationTracker();
                        androidx.room.InvalidationTracker.Observer observer = client.observer;
                        if (observer == null) {
                            BtsdkUtils.throwUninitialized("observer");
                            throw null;
                        }
                        tracker.addObserver(observer);
                        return;
                    }
                    return;
                } catch (RemoteException e) {
                    Log.w("ROOM", "Cannot register multi-instance invalidation callback", e);
                    return;
                }
            case 5:
                // Reports the fixed statement "TRANSACTION SUCCESSFUL" with an empty argument list
                // to the helper's query callback.
                SearchHelper searchHelper = (SearchHelper) this.target;
                BtsdkUtils.requireNonNullArg(searchHelper, "this$0");
                searchHelper.queryCallback.onQuery("TRANSACTION SUCCESSFUL", Collections.emptyList());
                return;
            case 6:
                SearchHelper dispatchTask = (SearchHelper) this.target;
                BtsdkUtils.requireNonNullArg(dispatchTask, "this$0");
                // Forwards the helper's stored sql and bindArgs unchanged to its query callback.
                dispatchTask.queryCallback.onQuery(dispatchTask.sql, dispatchTask.bindArgs);
                return;
            case 7:
                androidx.room.RoomTrackingLiveData<?> liveData = (androidx.room.RoomTrackingLiveData<?>) this.target;
                BtsdkUtils.requireNonNullArg(liveData, "this$0");
                boolean hasObservers = liveData.hasActiveObservers();
                // compareAndSet runs first because of the short-circuit &&, so the invalid flag is
                // set even when there are no active observers. A refresh is queued only when this
                // call flipped the flag and observers exist. Example: invalid=false with observers
                // gives invalid=true and one refresh. A second call before the flag is reset finds
                // it already true and queues nothing. With no observers, the flag still becomes
                // true but no refresh runs.
                if (liveData.getInvalid().compareAndSet(false, true) && hasObservers) {
                    liveData.getQueryExecutor().execute(liveData.getRefreshRunnable());
                }
                return;
            case 8:
                COUIPageIndicator pageIndicator = (COUIPageIndicator) this.target;
                // Re-applies the indicator's scroll state at its current page with zero offset and
                // zero pixels, which snaps it back onto that page.
                pageIndicator.onPageScrolled(pageIndicator.getCurrentPosition(), 0.0f, 0);
                return;
            case 9:
                COUIStepperView stepperView = (COUIStepperView) this.target;
                // Gives haptic feedback and then lowers the value by one unit. For example, a
                // value of 10 with a unit of 2 becomes 8.
                stepperView.performHapticFeedback(308, 0);
                stepperView.setCurrentValue(stepperView.getCurrentValue() - stepperView.getUnit());
                return;
            case 10:
                ServiceConnector serviceConnector = (ServiceConnector) this.target;
                Handler handler = ServiceConnector.mainHandler;
                BtsdkUtils.requireNonNullArg(serviceConnector, "this$0");
                if (LogConfig.debug) {
                    Log.d("RpcLog", "release api holder");
                }
                // Clearing the service reference and unbinding happen under serviceConnector.lock.
                // Relative to any other block that synchronizes on that same lock, the release is
                // a single step.
                synchronized (serviceConnector.lock) {
                    Log.i("RpcLog", "mApiTimeout: timeout unbind");
                    serviceConnector.service = null;
                    // If unbindService throws, for example because the connection is no longer
                    // bound, the exception is logged at info level. The service field has already
                    // been set to null either way.
                    try {
                        serviceConnector.appContext.unbindService(serviceConnector.serviceConnection);
                    } catch (Exception e) {
                        String message = BtsdkUtils.concat("mApiTimeout: timeout failed ", e);
                        BtsdkUtils.requireNonNullArg(message, "msg");
                        Log.i("RpcLog", message);
                    }
                }
                return;
            case 11:
                RpcMsg rpcMsg = (RpcMsg) this.target;
                RpcRuntime rpcRuntime = RpcRuntime.INSTANCE;
                BtsdkUtils.requireNonNullArg(rpcMsg, "$msg");
                // The listeners are snapshotted under the list's own lock and then called outside
                // it. The lock is not held during onMessage, and a listener that changes
                // pendingRequests while being called cannot disturb the iteration.
                ArrayList arrayList = new ArrayList();
                List<MessageListener> list = RpcRuntime.pendingRequests;
                synchronized (list) {
                    arrayList.addAll(list);
                }
                Iterator it = arrayList.iterator();
                while (it.hasNext()) {
                    ((MessageListener) it.next()).onMessage(rpcMsg);
                }
                return;
            case 12:
                IotSwitchView iotSwitchView = (IotSwitchView) this.target;
                BtsdkUtils.requireNonNullArg(iotSwitchView, "this$0");
                // Fades the icon from fully opaque to fully transparent over 340 ms. The cubic
                // curve with control points (0,0) and (0.2,1) starts fast and eases out.
                ObjectAnimator ofFloat = ObjectAnimator.ofFloat(iotSwitchView.iconView, "alpha", 1.0f, 0.0f);
                ofFloat.setInterpolator(new PathInterpolator(0.0f, 0.0f, 0.2f, 1.0f));
                ofFloat.setDuration(340L);
                ofFloat.start();
                return;
            case 13:
                // Delegates to a static method on BaseApplication, passing the application
                // instance as the target.
                BaseApplication.startMainProcess((BaseApplication) this.target);
                return;
            case 14:
                ForeAppManager foreAppManager = (ForeAppManager) this.target;
                BtsdkUtils.requireNonNullArg(foreAppManager, "this$0");
                // Asks the manager to re-check the foreground state.
                foreAppManager.checkForeground();
                return;
            case 15:
                RenmeZoDeviceManager renmeZoDeviceManager = (RenmeZoDeviceManager) this.target;
                Objects.requireNonNull(renmeZoDeviceManager);
                try {
                    // Passes every stored preference entry, as a key and value pair, to a
                    // ResultDispatcher built with the manager and mode 0. An exception from any
                    // entry is logged as a warning and stops processing the remaining entries.
                    renmeZoDeviceManager.getPreferences().getAll().forEach(new ResultDispatcher(renmeZoDeviceManager, 0));
                    return;
                } catch (Exception e) {
                    BtsdkUtils.logWarnWithThrowable("m_bt_le.RenmeZoDeviceManager", "RenmeZoDeviceManager", e);
                    return;
                }
            case 16:
                SpeechAssistConnection speechAssistConnection = (SpeechAssistConnection) this.target;
                Objects.requireNonNull(speechAssistConnection);
                BtsdkUtils.logDebugMessage("SpeechAssistConnection", "run unbindService !");
                try {
                    // Unbinds only when a messenger is held, and clears the messenger before
                    // unbinding. A failure while unbinding is logged as an error and does not stop
                    // the rest of the branch.
                    if (speechAssistConnection.serviceMessenger != null) {
                        speechAssistConnection.serviceMessenger = null;
                        AppContext.context.unbindService(SpeechAssistConnection.instance);
                    }
                } catch (Exception e) {
                    BtsdkUtils.logErrorMessage("SpeechAssistConnection", "stop throws Exception:" + e.toString());
                }
                // release() runs whether or not a messenger was present and whether or not
                // unbinding threw.
                speechAssistConnection.release();
                return;
            case 17:
                ((GattConnection) this.target).retryNotification();
                return;
            case 18:
                DiscoveryDialogActivity discoveryDialogActivity = (DiscoveryDialogActivity) this.target;
                View[] emptyViews = DiscoveryDialogActivity.EMPTY_VIEWS;
                Objects.requireNonNull(discoveryDialogActivity);
                Logger2.info("DiscoveryDialogActivity", "mDismissRunnable run");
                // Runs the dialog's pending dismiss, for example when the dismiss runnable fires
                // after a delay.
                discoveryDialogActivity.performDismiss();
                return;
            case 19:
                DiscoveryDevice discoveryDevice = (DiscoveryDevice) this.target;
                View[] defaultViews = DiscoveryDialogActivity.EMPTY_VIEWS;
                // Navigation needs three things. First, the privacy gate must pass: DeviceCheck
                // reports disabled, or the app is in the export region, or the privacy statement
                // was accepted. Second, the device must be non-null with a non-empty id. Third,
                // GuideUtils must say the auto-switch prompt should be shown for that id. If any
                // of these is false, the branch returns without navigating.
                if ((!DeviceCheck.isEnabled(AppContext.context) || AppConfig.getInstance().isExportRegion() || MelodyPreferences.isPrivacyStatementAccepted()) && discoveryDevice != null && !TextUtils.isEmpty(discoveryDevice.getId()) && GuideUtils.shouldShowTurnAutoSwitchOn(discoveryDevice.getId())) {
                    Logger2.info("DiscoveryDialogActivity", "checkShowTurnAutoSwitchOnDialog router GUIDE_ENTRANCE!");
                    MelodyUiManager.Navigator buildRoute = MelodyUiManager.getInstance().buildRoute("/home/guide_entrance");
                    // The guide entrance route receives the device id as its MAC info, together
                    // with the product id and the device name.
                    buildRoute.withArgument("device_mac_info", discoveryDevice.getId());
                    buildRoute.withArgument("product_id", discoveryDevice.getProductId());
                    buildRoute.withArgument("device_name", discoveryDevice.getName());
                    // The colour id is passed as a String because the route arguments here are all
                    // strings.
                    buildRoute.withArgument("product_color", String.valueOf(discoveryDevice.getProductColorId()));
                    GuideConstants.EntranceMode entranceMode = GuideConstants.EntranceMode.INTRO_OPEN_MULTI_CONNECT;
                    // The entrance mode is passed to the route as its literal string value.
                    buildRoute.withArgument("route_value", "INTRO_OPEN_MULTI_CONNECT");
                    buildRoute.navigate(AppContext.context);
                    return;
                }
                return;
            case 20:
                DiscoveryDialogActivity.ConnectedViewState connectedViewState = (DiscoveryDialogActivity.ConnectedViewState) this.target;
                Objects.requireNonNull(connectedViewState);
                // The hidden views of the three groups are gathered into one list and animated
                // together before any shown view is animated.
                LinkedList hiddenViews = new LinkedList();
                hiddenViews.addAll(connectedViewState.primaryGroup.getHiddenViews());
                hiddenViews.addAll(connectedViewState.secondaryGroup.getHiddenViews());
                hiddenViews.addAll(connectedViewState.extraGroup.getHiddenViews());
                View[] noViews = DiscoveryDialogActivity.EMPTY_VIEWS;
                View[] arrayTemplate = DiscoveryDialogActivity.EMPTY_VIEWS;
                // The second argument passed here equals View.GONE (8). In the later call for the
                // shown views it equals View.VISIBLE (0).
                connectedViewState.animateViews(0, 8, (View[]) hiddenViews.toArray(arrayTemplate));
                LinkedList shownViews = new LinkedList();
                // The foreground view goes first, followed by the shown views of each group in the
                // same group order as above.
                shownViews.add(connectedViewState.foregroundView);
                shownViews.addAll(connectedViewState.primaryGroup.getShownViews());
                shownViews.addAll(connectedViewState.secondaryGroup.getShownViews());
                shownViews.addAll(connectedViewState.extraGroup.getShownViews());
                Logger2.verbose("DiscoveryDialogActivity", "animateForegroundViews run mInfoDelayDisplayRunnable");
                // Each view is made visible through VisibilityConsumer.SHOW before its animation
                // starts, so the views are visible while they animate.
                shownViews.forEach(VisibilityConsumer.SHOW);
                connectedViewState.animateViews(1, 0, (View[]) shownViews.toArray(arrayTemplate));
                return;
            case 21:
                StatementActivity statementActivity = (StatementActivity) this.target;
                int noResult = StatementActivity.NO_RESULT;
                Objects.requireNonNull(statementActivity);
                Logger2.log(5, "StatementActivity", "timeout to finish");
                // Closes the statement screen when its timeout runnable fires, whether or not the
                // user has answered.
                statementActivity.finish();
                return;
            case 22:
                AutoSwitchLinkRepository autoSwitchLinkRepository = (AutoSwitchLinkRepository) this.target;
                int defaultFlag = AutoSwitchLinkRepository.DEFAULT_FLAG;
                BtsdkUtils.requireNonNullArg(autoSwitchLinkRepository, "this$0");
                Logger2.info("AutoSwitchLinkRepository", "setMyDeviceStatementRqing after 1 min, reset to false");
                // Clears the pending state of the my-device statement request, so a later request
                // can be started again.
                autoSwitchLinkRepository.setMyDeviceStatementRqing(false);
                return;
            case 23:
                // With any active device, mode 2 is set when BitUtils.supportsBalance() is false and
                // mode 1 when it is true. With no active device the mode is cleared.
                if (((EarphoneRepositoryServerImpl) this.target).getActiveAddress() != null) {
                    if (!BitUtils.supportsBalance()) {
                        ModeManager.getInstance().setMode(2);
                    } else {
                        ModeManager.getInstance().setMode(1);
                    }
                } else {
                    ModeManager.getInstance().clearMode();
                }
                return;
            case 24:
                DeviceInfo deviceInfo = (DeviceInfo) this.target;
                // Reports the connection with the device's address and name first, then requests
                // all EQ information for that same address.
                BriroMexRepository.getInstance().onDeviceConnected(deviceInfo.getDeviceAddress(), deviceInfo.getDeviceName());
                EqRepository.getInstance().requestAllEqInfo(deviceInfo.getDeviceAddress());
                return;
            case 25:
                // Delegates to a static initializer on FeedbackRepository, passing the repository
                // instance.
                FeedbackRepository.initFeedbackHelper((FeedbackRepository) this.target);
                return;
            case 26:
                DeviceStateManager deviceStateManager = (DeviceStateManager) this.target;
                BtsdkUtils.requireNonNullArg(deviceStateManager, "this$0");
                // Re-reads the device state through the manager's refresh().
                deviceStateManager.refresh();
                return;
            case 27:
                EarDeviceCardRepositoryImpl earDeviceCardRepositoryImpl = (EarDeviceCardRepositoryImpl) this.target;
                int defaultValue = EarDeviceCardRepositoryImpl.DEFAULT_VALUE;
                Objects.requireNonNull(earDeviceCardRepositoryImpl);
                // The export-region branch reconciles the device list against bonded Bluetooth
                // devices only. The branch after it also uses account-bound devices and has a
                // fallback for when Bluetooth is off.
                if (AppConfig.getInstance().isExportRegion()) {
                    if (!BluetoothHelper.instance.isAdapterEnabled(earDeviceCardRepositoryImpl.bluetoothAdapter)) {
                        // With the adapter disabled, the pending-removal map is cleared and the
                        // stored device list is left untouched.
                        earDeviceCardRepositoryImpl.pendingRemovals.clear();
                        Logger2.info("EarDeviceCardRepository", "loadBondHeadSetsExp bluetoothAdapter is null");
                        return;
                    }
                    Set<BluetoothDevice> bondedDevices = ByteArrays.getBondedDevices(earDeviceCardRepositoryImpl.bluetoothAdapter);
                    // A null or empty bonded set ends the branch. The stored list is left as it
                    // is, and the pending-removal map is not cleared on this path.
                    if (bondedDevices == null || bondedDevices.size() == 0) {
                        Logger2.info("EarDeviceCardRepository", "loadBondHeadSetsExp allBondedDevices is null");
                        return;
                    }
                    ArrayList arrayList2 = new ArrayList();
                    // A bonded device is kept only if all of these hold: its name resolves to a
                    // non-null value, removeLeOnlyDevice returns false for its address, the name
                    // passes passByName, and its pending-removal entry is not Boolean.TRUE. An
                    // entry that is missing, or that maps to FALSE, does not exclude the device.
                    for (BluetoothDevice bluetoothDevice : bondedDevices) {
                        String resolveDeviceName = earDeviceCardRepositoryImpl.resolveDeviceName(bluetoothDevice);
                        if (resolveDeviceName == null) {
                            Logger2.verbose("EarDeviceCardRepository", "loadBondHeadSetsExp bondedDevice name is null!");
                        } else if (earDeviceCardRepositoryImpl.removeLeOnlyDevice(bluetoothDevice.getAddress())) {
                            Logger2.verbose("EarDeviceCardRepository", "loadBondHeadSetsExp It is a LeOnly device, return.");
                        } else {
                            boolean passByName = earDeviceCardRepositoryImpl.passByName(resolveDeviceName);
                            Logger2.verbose("EarDeviceCardRepository", "loadBondHeadSetsExp bondedDevice");
                            if (passByName) {
                                if (Boolean.TRUE.equals(earDeviceCardRepositoryImpl.pendingRemovals.get(bluetoothDevice.getAddress()))) {
                                    Logger2.verbose("EarDeviceCardRepository", "loadBondHeadSetsExp device is removing bond, not add to bluetoothBondPassedDeviceList!");
                                } else {
                                    arrayList2.add(bluetoothDevice);
                                }
                            }
                        }
                    }
                    // First pass over the stored devices. An entry whose MAC matches a kept bonded
                    // device gets its connection state refreshed, its secondary type fixed and is
                    // saved. Any other entry is removed from the list.
                    List<com.oplus.mydevices.sdk.device.DeviceInfo> dbList = com.oplus.mydevices.sdk.MyDeviceManager.INSTANCE.getDevices();
                    Logger2.info("EarDeviceCardRepository", "loadBondHeadSetsExp dbList size:" + dbList.size());
                    for (com.oplus.mydevices.sdk.device.DeviceInfo deviceInfo2 : dbList) {
                        Logger2.debug("EarDeviceCardRepository", "loadBondHeadSetsExp database deviceInfo name:" + deviceInfo2.getName() + " connection:" + deviceInfo2.getConnection() + " useState:" + deviceInfo2.getUseState() + " battery:" + deviceInfo2.getBatteryInfoList(), null);
                        String macAddress = deviceInfo2.getMacAddress();
                        Iterator bondIterator = arrayList2.iterator();
                        boolean inBondList = false;
                        while (true) {
                            if (bondIterator.hasNext()) {
                                BluetoothDevice bluetoothDevice2 = (BluetoothDevice) bondIterator.next();
                                if (bluetoothDevice2.getAddress().equals(macAddress)) {
                                    // The connection is CONNECTED or DISCONNECTED depending on the
                                    // device's current state, and both time values are set to 0.
                                    deviceInfo2.setConnection(new Connection(BtsdkUtils.isConnected(bluetoothDevice2) ? ConnectState.CONNECTED : ConnectState.DISCONNECTED, 0L, 0L));
                                    Logger2.debug("EarDeviceCardRepository", "loadBondHeadSetsExp in bond list, update " + deviceInfo2.getName() + " connected = " + deviceInfo2.getConnection() + " mac=" + deviceInfo2.getMacAddress(), null);
                                    earDeviceCardRepositoryImpl.fixDeviceSecondaryType(deviceInfo2);
                                    com.oplus.mydevices.sdk.MyDeviceManager.INSTANCE.updateDevice(deviceInfo2);
                                    inBondList = true;
                                    break;
                                }
                            } else {
                                // The search stops at the first bonded device with the same
                                // address, so each stored entry is updated at most once.
                                break;
                            }
                        }
                        if (!inBondList) {
                            Logger2.debug("EarDeviceCardRepository", "loadBondHeadSetsExp not passed, need removeDevice " + deviceInfo2.getName() + " mac=" + deviceInfo2.getMacAddress(), null);
                            com.oplus.mydevices.sdk.MyDeviceManager.INSTANCE.removeDevice(deviceInfo2);
                        }
                    }
                    // Second pass: any kept bonded device whose address appears nowhere in dbList
                    // is added. dbList was read before the removals, so the check is against the
                    // original contents. Example: bonded devices A and B with stored entries A and
                    // C leads to A being updated, C removed and B added.
                    ArrayList arrayList3 = new ArrayList();
                    Iterator addIterator = arrayList2.iterator();
                    while (addIterator.hasNext()) {
                        BluetoothDevice bluetoothDevice3 = (BluetoothDevice) addIterator.next();
                        String address = bluetoothDevice3.getAddress();
                        boolean inDb = false;
                        Iterator dbIterator = dbList.iterator();
                        while (true) {
                            if (dbIterator.hasNext()) {
                                if (address.equals(((com.oplus.mydevices.sdk.device.DeviceInfo) dbIterator.next()).getMacAddress())) {
                                    inDb = true;
                                    break;
                                }
                            } else {
                                break;
                            }
                        }
                        Logger2.debug("EarDeviceCardRepository", "loadBondHeadSetsExp: " + bluetoothDevice3.getAddress() + " " + inDb, null);
                        if (!inDb) {
                            // buildDeviceInfo may return null. In that case the device is logged
                            // and skipped, and nothing is added for it.
                            com.oplus.mydevices.sdk.device.DeviceInfo buildDeviceInfo = earDeviceCardRepositoryImpl.buildDeviceInfo(bluetoothDevice3);
                            if (buildDeviceInfo == null) {
                                Logger2.verbose("EarDeviceCardRepository", "loadBondHeadSetsExp need addDevice deviceInfo is null");
                            } else {
                                Logger2.debug("EarDeviceCardRepository", "loadBondHeadSetsExp need addDevice deviceInfo name:" + buildDeviceInfo.getName() + " connection:" + buildDeviceInfo.getConnection() + " useState:" + buildDeviceInfo.getUseState() + " battery:" + buildDeviceInfo.getBatteryInfoList() + " mac:" + buildDeviceInfo.getMacAddress(), null);
                                // Saved noise-reduction data is restored onto the new entry before
                                // it is added.
                                NoiseReductionUtils.restoreNoiseData(AppContext.context, buildDeviceInfo, buildDeviceInfo.getName());
                                com.oplus.mydevices.sdk.MyDeviceManager.INSTANCE.addDevice(buildDeviceInfo);
                                arrayList3.add(buildDeviceInfo.getMacAddress());
                            }
                        }
                    }
                    return;
                }
                BluetoothHelper bluetoothHelper = BluetoothHelper.instance;
                // Non-export region with the adapter off: no bonded list can be read, so only
                // account-bound devices are added. Stored entries are not removed on this path.
                if (!bluetoothHelper.isAdapterEnabled(earDeviceCardRepositoryImpl.bluetoothAdapter)) {
                    Logger2.info("EarDeviceCardRepository", "loadBondHeadSets bluetoothAdapter is null");
                    List<AccountDevice> list2 = (List) TriangleMyDeviceRepository.getInstance().getLiveDataAccountBondDeviceList().getValue();
                    // The adapter is checked again. If it has come on since the first check,
                    // account devices are not added here.
                    if (bluetoothHelper.isAdapterEnabled(earDeviceCardRepositoryImpl.bluetoothAdapter)) {
                        Logger2.info("EarDeviceCardRepository", "updateAccountBondDeviceIdWhenBTNotOn bluetoothAdapter is on!");
                    } else if (!BtsdkUtils.isEmptyOrNull(list2)) {
                        for (AccountDevice accountDevice : list2) {
                            // Account entries that are null or have no device id are skipped, as
                            // are those for which removeLeOnlyDevice returns true. An entry is
                            // added only when findDeviceById finds no stored device with that id,
                            // so existing entries are left untouched.
                            if (accountDevice != null && accountDevice.getMDeviceId() != null) {
                                if (earDeviceCardRepositoryImpl.removeLeOnlyDevice(accountDevice.getMac())) {
                                    Logger2.verbose("EarDeviceCardRepository", "updateAccountBondDeviceIdWhenBTNotOn It is a LeOnly device, continue.");
                                    continue;
                                }
                                com.oplus.mydevices.sdk.MyDeviceManager deviceManager = com.oplus.mydevices.sdk.MyDeviceManager.INSTANCE;
                                if (deviceManager.findDeviceById(accountDevice.getMDeviceId()) == null) {
                                    com.oplus.mydevices.sdk.device.DeviceInfo createAccountDeviceInfo = earDeviceCardRepositoryImpl.createAccountDeviceInfo(accountDevice);
                                    if (createAccountDeviceInfo == null) {
                                        Logger2.verbose("EarDeviceCardRepository", "updateAccountBondDeviceIdWhenBTNotOn need addDevice deviceInfo is null");
                                    } else {
                                        Logger2.debug("EarDeviceCardRepository", "updateAccountBondDeviceIdWhenBTNotOn need addDevice deviceInfo name:" + createAccountDeviceInfo.getName() + " connection:" + createAccountDeviceInfo.getConnection() + " useState:" + createAccountDeviceInfo.getUseState() + " battery:" + createAccountDeviceInfo.getBatteryInfoList() + " mac:" + createAccountDeviceInfo.getMacAddress(), null);
                                        NoiseReductionUtils.restoreNoiseData(AppContext.context, createAccountDeviceInfo, createAccountDeviceInfo.getName());
                                        deviceManager.addDevice(createAccountDeviceInfo);
                                    }
                                }
                            }
                        }
                    }
                    // The pending-removal map is cleared on this path whether or not anything was
                    // added.
                    earDeviceCardRepositoryImpl.pendingRemovals.clear();
                    return;
                }
                Set<BluetoothDevice> bondedDevices2 = ByteArrays.getBondedDevices(earDeviceCardRepositoryImpl.bluetoothAdapter);
                ArrayList arrayList4 = new ArrayList();
                // Bonded devices go through the same four filters as in the export branch. A null
                // or empty set just leaves the kept list empty, and processing continues, unlike
                // in the export branch.
                if (bondedDevices2 != null && bondedDevices2.size() > 0) {
                    for (BluetoothDevice bluetoothDevice4 : bondedDevices2) {
                        String resolveDeviceName2 = earDeviceCardRepositoryImpl.resolveDeviceName(bluetoothDevice4);
                        if (resolveDeviceName2 == null) {
                            Logger2.verbose("EarDeviceCardRepository", "loadBondHeadSets bondedDevice name is null!");
                        } else if (earDeviceCardRepositoryImpl.removeLeOnlyDevice(bluetoothDevice4.getAddress())) {
                            Logger2.verbose("EarDeviceCardRepository", "loadBondHeadSets It is a LeOnly device, return.");
                        } else {
                            boolean passByName2 = earDeviceCardRepositoryImpl.passByName(resolveDeviceName2);
                            Logger2.verbose("EarDeviceCardRepository", "loadBondHeadSets bondedDevice");
                            if (passByName2) {
                                if (Boolean.TRUE.equals(earDeviceCardRepositoryImpl.pendingRemovals.get(bluetoothDevice4.getAddress()))) {
                                    Logger2.verbose("EarDeviceCardRepository", "loadBondHeadSets device is removing bond, not add to bluetoothBondPassedDeviceList!");
                                } else {
                                    arrayList4.add(bluetoothDevice4);
                                }
                            }
                        }
                    }
                }
                // The account-bound list is read from LiveData and may be null or empty. Only
                // entries with a non-empty product id that passes passByProductId are kept.
                List<AccountDevice> list3 = (List) TriangleMyDeviceRepository.getInstance().getLiveDataAccountBondDeviceList().getValue();
                ArrayList<AccountDevice> arrayList5 = new ArrayList<>();
                if (!BtsdkUtils.isEmptyOrNull(list3)) {
                    for (AccountDevice accountDevice2 : list3) {
                        String productId = accountDevice2.getProductId();
                        if (TextUtils.isEmpty(productId)) {
                            Logger2.verbose("EarDeviceCardRepository", "loadBondHeadSets accountBondDeviceList productId is empty!");
                        } else {
                            boolean passByProductId = earDeviceCardRepositoryImpl.passByProductId(productId);
                            Logger2.verbose("EarDeviceCardRepository", "loadBondHeadSets accountBondDeviceList");
                            if (passByProductId) {
                                arrayList5.add(accountDevice2);
                            }
                        }
                    }
                }
                List<com.oplus.mydevices.sdk.device.DeviceInfo> dbList2 = com.oplus.mydevices.sdk.MyDeviceManager.INSTANCE.getDevices();
                Logger2.info("EarDeviceCardRepository", "loadBondHeadSets dbList size:" + dbList2.size());
                // Each stored entry is matched first against the kept bonded devices, which
                // updates both its connection state and its linkage version. If that fails, it is
                // matched against the kept account devices, which updates the linkage version but
                // leaves the connection state unchanged. An entry that matches neither is removed.
                for (com.oplus.mydevices.sdk.device.DeviceInfo deviceInfo3 : dbList2) {
                    if (Logger2.debugEnabled) {
                        Logger2.debug("EarDeviceCardRepository", "loadBondHeadSets database deviceInfo name:" + deviceInfo3.getName() + " connection:" + deviceInfo3.getConnection() + " useState:" + deviceInfo3.getUseState() + " battery:" + deviceInfo3.getBatteryInfoList(), null);
                    }
                    String macAddress2 = deviceInfo3.getMacAddress();
                    Iterator bondIterator2 = arrayList4.iterator();
                    boolean updated = false;
                    while (true) {
                        if (bondIterator2.hasNext()) {
                            BluetoothDevice bluetoothDevice5 = (BluetoothDevice) bondIterator2.next();
                            if (bluetoothDevice5.getAddress().equals(macAddress2)) {
                                deviceInfo3.setConnection(new Connection(BtsdkUtils.isConnected(bluetoothDevice5) ? ConnectState.CONNECTED : ConnectState.DISCONNECTED, 0L, 0L));
                                // The linkage version is looked up by the stored entry's MAC and
                                // written before the entry is saved.
                                deviceInfo3.setLinkageVersion(earDeviceCardRepositoryImpl.getEarphoneLinkageVersion(macAddress2));
                                if (Logger2.debugEnabled) {
                                    Logger2.debug("EarDeviceCardRepository", "loadBondHeadSets in bondlist update name = " + deviceInfo3.getName() + ", linkageVersion = " + deviceInfo3.getLinkageVersion() + ", connectstatus = " + deviceInfo3.getConnection() + ", addr=" + deviceInfo3.getMacAddress(), null);
                                }
                                earDeviceCardRepositoryImpl.fixDeviceSecondaryType(deviceInfo3);
                                com.oplus.mydevices.sdk.MyDeviceManager.INSTANCE.updateDevice(deviceInfo3);
                                updated = true;
                                break;
                            }
                        } else {
                            break;
                        }
                    }
                    // The account list is searched only when no bonded device matched, so a device
                    // that is both bonded and account-bound is updated once, on the bonded path.
                    if (!updated) {
                        Iterator accountIterator = arrayList5.iterator();
                        while (true) {
                            if (accountIterator.hasNext()) {
                                AccountDevice accountDevice3 = (AccountDevice) accountIterator.next();
                                if (accountDevice3.getMac().equals(macAddress2)) {
                                    deviceInfo3.setLinkageVersion(earDeviceCardRepositoryImpl.getEarphoneLinkageVersion(macAddress2));
                                    if (Logger2.debugEnabled) {
                                        Logger2.debug("EarDeviceCardRepository", "loadBondHeadSets in account bond list, update name = " + deviceInfo3.getName() + ", linkageVersion = " + deviceInfo3.getLinkageVersion() + ", addr=" + deviceInfo3.getMacAddress(), null);
                                    }
                                    earDeviceCardRepositoryImpl.fixDeviceSecondaryType(deviceInfo3);
                                    com.oplus.mydevices.sdk.MyDeviceManager.INSTANCE.updateDevice(deviceInfo3);
                                    updated = true;
                                    break;
                                }
                            } else {
                                break;
                            }
                        }
                    }
                    if (!updated) {
                        if (Logger2.debugEnabled) {
                            Logger2.verbose("EarDeviceCardRepository", "loadBondHeadSets need removeDevice " + Logger2.mask(deviceInfo3.getMacAddress()));
                        }
                        // When debug logging is on, the MAC is masked before it is logged, and the
                        // entry is then removed.
                        com.oplus.mydevices.sdk.MyDeviceManager.INSTANCE.removeDevice(deviceInfo3);
                    }
                }
                // Kept bonded devices missing from dbList are added. Their MACs are collected in
                // arrayList6 so the account pass below can skip them.
                ArrayList arrayList6 = new ArrayList();
                Iterator addIterator2 = arrayList4.iterator();
                while (addIterator2.hasNext()) {
                    BluetoothDevice bluetoothDevice6 = (BluetoothDevice) addIterator2.next();
                    String address2 = bluetoothDevice6.getAddress();
                    boolean inDb2 = false;
                    Iterator dbIterator2 = dbList2.iterator();
                    while (true) {
                        if (dbIterator2.hasNext()) {
                            if (address2.equals(((com.oplus.mydevices.sdk.device.DeviceInfo) dbIterator2.next()).getMacAddress())) {
                                inDb2 = true;
                                break;
                            }
                        } else {
                            break;
                        }
                    }
                    Logger2.debug("EarDeviceCardRepository", "loadBondHeadSets: " + bluetoothDevice6.getAddress() + " " + inDb2, null);
                    if (!inDb2) {
                        com.oplus.mydevices.sdk.device.DeviceInfo buildDeviceInfo2 = earDeviceCardRepositoryImpl.buildDeviceInfo(bluetoothDevice6);
                        if (buildDeviceInfo2 == null) {
                            Logger2.verbose("EarDeviceCardRepository", "loadBondHeadSets need addDevice deviceInfo is null");
                        } else {
                            Logger2.debug("EarDeviceCardRepository", "loadBondHeadSets need addDevice deviceInfo name:" + buildDeviceInfo2.getName() + " connection:" + buildDeviceInfo2.getConnection() + " useState:" + buildDeviceInfo2.getUseState() + " battery:" + buildDeviceInfo2.getBatteryInfoList() + " mac:" + buildDeviceInfo2.getMacAddress(), null);
                            NoiseReductionUtils.restoreNoiseData(AppContext.context, buildDeviceInfo2, buildDeviceInfo2.getName());
                            com.oplus.mydevices.sdk.MyDeviceManager.INSTANCE.addDevice(buildDeviceInfo2);
                            arrayList6.add(buildDeviceInfo2.getMacAddress());
                        }
                    }
                }
                // The stored list is read again after the adds and removals above, so account
                // devices already present, including any just added, are not added a second time.
                List<com.oplus.mydevices.sdk.device.DeviceInfo> dbList3 = com.oplus.mydevices.sdk.MyDeviceManager.INSTANCE.getDevices();
                for (AccountDevice accountDevice4 : arrayList5) {
                    String mac = accountDevice4.getMac();
                    // Example: account devices X, Y and Z, where X was just added as a bonded
                    // device and Y is already stored. X is skipped through arrayList6, Y is found
                    // in dbList3, and only Z is created through createAccountDeviceInfo.
                    if (!arrayList6.contains(mac)) {
                        boolean inDb3 = false;
                        Iterator<com.oplus.mydevices.sdk.device.DeviceInfo> dbIterator3 = dbList3.iterator();
                        while (true) {
                            if (dbIterator3.hasNext()) {
                                if (mac.equals(dbIterator3.next().getMacAddress())) {
                                    inDb3 = true;
                                    break;
                                }
                            } else {
                                break;
                            }
                        }
                        Logger2.debug("EarDeviceCardRepository", "updateHeadsets: " + accountDevice4.getMac() + " " + inDb3, null);
                        if (!inDb3) {
                            // createAccountDeviceInfo may return null. That device is then logged
                            // and skipped.
                            com.oplus.mydevices.sdk.device.DeviceInfo createAccountDeviceInfo2 = earDeviceCardRepositoryImpl.createAccountDeviceInfo(accountDevice4);
                            if (createAccountDeviceInfo2 == null) {
                                Logger2.verbose("EarDeviceCardRepository", "updateHeadsets need addDevice deviceInfo is null");
                            } else {
                                Logger2.debug("EarDeviceCardRepository", "updateHeadsets need addDevice deviceInfo name:" + createAccountDeviceInfo2.getName() + " connection:" + createAccountDeviceInfo2.getConnection() + " useState:" + createAccountDeviceInfo2.getUseState() + " battery:" + createAccountDeviceInfo2.getBatteryInfoList() + " linkageVersion:" + createAccountDeviceInfo2.getLinkageVersion() + " feature:" + createAccountDeviceInfo2.getFeature() + " mac:" + createAccountDeviceInfo2.getMacAddress(), null);
                                NoiseReductionUtils.restoreNoiseData(AppContext.context, createAccountDeviceInfo2, createAccountDeviceInfo2.getName());
                                com.oplus.mydevices.sdk.MyDeviceManager.INSTANCE.addDevice(createAccountDeviceInfo2);
                            }
                        }
                    }
                }
                return;
            case 28:
                // The target is a list of device id Strings. Each id is looked up, and the
                // matching stored entry is removed. Ids with no stored entry are ignored, and an
                // empty list does nothing.
                List list4 = (List) this.target;
                int defaultValue2 = EarDeviceCardRepositoryImpl.DEFAULT_VALUE;
                Iterator idIterator = list4.iterator();
                while (idIterator.hasNext()) {
                    com.oplus.mydevices.sdk.MyDeviceManager deviceManager2 = com.oplus.mydevices.sdk.MyDeviceManager.INSTANCE;
                    com.oplus.mydevices.sdk.device.DeviceInfo removedInfo = deviceManager2.findDeviceById((String) idIterator.next());
                    if (removedInfo != null) {
                        Logger2.debug("EarDeviceCardRepository", "updateDeleteAccountBondDeviceId remove : " + removedInfo.getName() + ", adr: " + removedInfo.getMacAddress(), null);
                        deviceManager2.removeDevice(removedInfo);
                    }
                }
                return;
            default:
                // Any code without its own branch registers the RSSI helper's discovery policy on
                // its shared instance.
                RssiDetectHelper.InstanceHolder.instance.registerDiscoverPolicy();
                return;
        }
    }
}
