/*
 * Bundles many small deferred actions into one Runnable type: the constructor stores a kind code
 * and up to three untyped operands, and run() switches on the kind, casts the operands to the
 * types that branch needs, and carries the action out on whatever thread runs it. Kinds 0 to 13
 * cover SQL query logging, a blocking service RPC call with bind and timeout handling, database
 * writes, GATT notification fan-out, compare-and-set on live data, broadcasts, a delayed
 * animation, device-card removal, Bluetooth broadcast handling, a latch handoff, a detail refresh,
 * a zen-mode reload and event counting. Any other kind completes an HTTP call with a failure.
 * Operands that do not match the casts for their kind make run() throw ClassCastException.
 */
package app.dispatch;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.coloros.oppopods.R;
import com.heytap.health.rpc.RpcApi;
import com.heytap.health.rpc.RpcMsg;
import com.oplus.melody.btsdk.spp.common.parcel.DeviceInfo;
import com.oplus.melody.component.discovery.DiscoveryCallbackFunction;
import com.oplus.melody.component.discovery.DiscoveryDialogActivity;
import com.oplus.melody.leaudio.model.LeAudioRepository;
import com.oplus.melody.model.db.BaseDao;
import com.oplus.melody.model.db.MelodyEquipmentEncryptDao;
import com.oplus.melody.model.db.ZenModeResource;
import com.oplus.melody.model.repository.earphone.EarphoneDTO;
import com.oplus.melody.model.repository.earphone.EarphoneRepository;
import com.oplus.melody.model.repository.zenmode.ZenModeRepository;
import com.oplus.melody.mydevices.devicecard.DeviceCardManager;
import com.oplus.melody.triangle.repository.TriangleMyDeviceRepository;
import com.oplus.melody.triangle.utils.BindAccountUtils;
import com.oplus.melody.ui.component.detail.zenmode.scene.ZenModeSceneHolder;
import com.oplus.mydevices.sdk.BondedDevice;

import app.account.AccountRepository;
import app.bluetooth.gatt.GattConnection;
import app.bluetooth.gatt.GattDevice;
import app.bluetooth.receiver.BluetoothReceiver;
import app.bluetooth.receiver2.BtStateReceiver2;
import app.bluetooth2.BtSdkManager;
import app.cache.CacheManager;
import app.cache.CacheScheduler;
import app.detail.DetailMainRecyclerViewManager;
import app.detail.DetailRefreshRunnable;
import app.devicecard.BondRemovalCallback;
import app.event.CaseDispatcher;
import app.event.SpineHealthRepositoryImpl;
import app.briromex.DeferredActionRunnable;
import app.helper.MelodyPreferences;
import app.livedata.MelodyThreads;
import app.report.SceneTaskSource;
import app.rpc.ResultCallback;
import app.rpc.RpcConnection;
import app.rpc.ServiceBindTask;
import app.rpc.ServiceConnector;
import btsdk.util.BtsdkUtils;
import capsule.MyDeviceInterfaceAgent;
import device.connection2.ConnectionListener;
import diagnosis.ProductConfig;
import codec.HexUtils;
import logging.LogConfig;
import java.io.IOException;
import androidx.sqlite.db.SupportSQLiteQuery;
import ui.animation.ViewAnimator;
import util.AppContext;
import util.Logger2;
import livedata.EarphoneLiveData;

import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

public final class ActionRunnable implements Runnable {
    /**
     * kind selects the branch in run(); first, second and third are raw operands whose meaning
     * depends on kind. For kind 1, for example, they are the RPC connection, the message and an
     * optional result callback.
     */
    public final int kind;
    public final Object first;
    public final Object second;
    public final Object third;

    /**
     * kind comes last and nothing is checked here, so a wrong operand combination only shows up
     * when run() casts it.
     */
    public ActionRunnable(Object first, Object second, Object third, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public final void run() {
        // Each case reads only its own three operands and returns; no case falls through into the
        // next.
        switch (this.kind) {
            case 0: {
                SearchHelper searchHelper = (SearchHelper) this.first;
                SupportSQLiteQuery queryRequest = (SupportSQLiteQuery) this.second;
                QueryInterceptorProgram queryInterceptorProgram = (QueryInterceptorProgram) this.third;

                // All three operands must be non-null; the checks fail before the callback can see
                // a partial query.
                BtsdkUtils.requireNonNullArg(searchHelper, "this$0");
                BtsdkUtils.requireNonNullArg(queryRequest, "$query");
                BtsdkUtils.requireNonNullArg(queryInterceptorProgram, "$queryInterceptorProgram");
                searchHelper.queryCallback.onQuery(queryRequest.getSql(), queryInterceptorProgram.bindArgs);
                return;
            }
            case 1: {
                // Sends one RPC message through the connection's service connector and reports the
                // outcome; third may be null, and then no result is reported.
                RpcConnection rpcConnection = (RpcConnection) this.first;
                RpcMsg msg = (RpcMsg) this.second;
                ResultCallback resultCallback = (ResultCallback) this.third;

                BtsdkUtils.requireNonNullArg(rpcConnection, "this$0");
                BtsdkUtils.requireNonNullArg(msg, "$msg");
                ServiceConnector connector = rpcConnection.connector;
                // Any bind flag other than 1 forces a reset before lookup: under the connector
                // lock the cached service is dropped and the service connection unbound, ignoring
                // unbind errors, and the flag is then set to 1 so the next call skips the reset.
                if (1 != connector.bindFlags) {
                    synchronized (connector.lock) {
                        connector.service = null;

                        try {
                            connector.appContext.unbindService(connector.serviceConnection);
                        } catch (Exception ignored) {
                        }
                    }

                    connector.bindFlags = 1;
                }

                Object api = null;
                Throwable caller = null;
                apiLookup: {
                    // Fast path: a cached service is used at once, and when releaseTime is
                    // positive the pending release task is moved back by a full releaseTime, so
                    // each call keeps an idle connection alive for another interval.
                    if (connector.service != null) {
                        if (connector.releaseTime > 0) {
                            Handler handler = ServiceConnector.mainHandler;
                            handler.removeCallbacks(connector.releaseTask);
                            handler.postDelayed(connector.releaseTask, connector.releaseTime);
                        }

                        api = connector.service;
                    } else if (BtsdkUtils.equalsNullSafe(Looper.getMainLooper(), Looper.myLooper()) && connector.service == null) {
                        connector.bind();
                        Log.e("RpcLog", "getApiSync: called main thread and api is null");
                    } else {
                        // Worker-thread path: lock the connector, check the service again in case
                        // another thread bound it, and otherwise block until a bind attempt
                        // finishes or times out.
                        synchronized (connector) {
                            IInterface currentApi = connector.service;
                            if (currentApi != null) {
                                api = currentApi;
                                break apiLookup;
                            }

                            if (BtsdkUtils.equalsNullSafe(Looper.getMainLooper(), Looper.myLooper())) {
                                Log.e("RpcLog", "getApiSync: can not run in main thread");
                                connector.bind();
                                break apiLookup;
                            }

                            long startTime = SystemClock.uptimeMillis();
                            // The bind runs as a ServiceBindTask on the connector's executor,
                            // given the start time, and this thread blocks on its future.
                            Future future = connector.executor.submit(new ServiceBindTask(connector, startTime));
                            // The wait covers the first attempt plus every retry: with maxRetry 2
                            // and timeoutMillis 1000 it is (2 + 1) * 1000 = 3000 ms.
                            long timeout = (connector.maxRetry + 1) * connector.timeoutMillis;
                            String logMessage;
                            // Wait for the bind to finish and log how long it took.
                            waitForBind: {
                                try {
                                    // A timeout, an interruption or a failed bind task all land in
                                    // the Exception handler, which only logs; control then falls
                                    // through to reading connector.service, which may still be
                                    // null.
                                    future.get(timeout, TimeUnit.MILLISECONDS);
                                } catch (Exception e) {
                                    long delay = SystemClock.uptimeMillis() - startTime;
                                    // Only a wait longer than 4000 ms creates a Throwable, so its
                                    // stack trace in the log shows the calling path; for shorter
                                    // waits the caller field logs as an empty trace.
                                    if (delay > 4000L) {
                                        caller = new Throwable(BtsdkUtils.concatStrings("called in main thread time out",
                                                Long.valueOf(delay)));
                                        api = caller;
                                    }
                                    logMessage = new StringBuilder().append("getApiSync: delay=").append(delay)
                                            .append(" mApi=").append(connector.service != null).append(" e=").append(e)
                                            .append(" caller=").append(Log.getStackTraceString(caller)).toString();
                                    break waitForBind;
                                } catch (Throwable e) {
                                    long delay = SystemClock.uptimeMillis() - startTime;
                                    Throwable timeoutCaller = delay > 4000L
                                            ? new Throwable(BtsdkUtils.concatStrings("called in main thread time out",
                                            Long.valueOf(delay))) : null;
                                    String failureMessage = new StringBuilder().append("getApiSync: delay=").append(delay)
                                            .append(" mApi=").append(connector.service != null).append(" e=")
                                            .append((Object) null).append(" caller=")
                                            .append(Log.getStackTraceString(timeoutCaller)).toString();
                                    BtsdkUtils.requireNonNullArg(failureMessage, "msg");
                                    Log.i("RpcLog", failureMessage);
                                    throw e;
                                }

                                // Normal completion writes the same delay log as the failure
                                // paths, with e always null.
                                long delay = SystemClock.uptimeMillis() - startTime;
                                Throwable timeoutCaller = delay > 4000L
                                        ? new Throwable(BtsdkUtils.concatStrings("called in main thread time out", Long.valueOf(delay)))
                                        : null;
                                logMessage = new StringBuilder().append("getApiSync: delay=").append(delay)
                                        .append(" mApi=").append(connector.service != null).append(" e=")
                                        .append((Object) null).append(" caller=")
                                        .append(Log.getStackTraceString(timeoutCaller)).toString();
                            }

                            BtsdkUtils.requireNonNullArg(logMessage, "msg");
                            Log.i("RpcLog", logMessage);
                        }

                        // After any wait outcome, the api is whatever the connector holds now, so
                        // a value set in the timeout handler is replaced here.
                        api = connector.service;
                    }
                }

                RpcApi rpcApi = (RpcApi) api;
                // sent becomes true only when an api was found and call() returned normally; an
                // exception thrown by the call is swallowed and reported as false.
                boolean sent = false;
                if (rpcApi != null) {
                    boolean success = true;
                    try {
                        String callMessage = BtsdkUtils.concatStrings("MsgCall=", msg);
                        BtsdkUtils.requireNonNullArg(callMessage, "msg");
                        // The message text is built on every call, but it is written only when
                        // debug logging is on.
                        if (LogConfig.debug) {
                            Log.d("RpcLog", callMessage);
                        }

                        rpcApi.call(msg);
                    } catch (Exception e) {
                        success = false;
                    }

                    sent = success;
                }

                // The callback gets the message id and the send outcome, including false when no
                // service could be obtained.
                if (resultCallback != null) {
                    resultCallback.onResult(msg.getMsgId(), sent);
                }

                return;
            }
            case 2: {
                // Maps each record through CaseDispatcher with the same device info and inserts
                // the resulting list in one call; without a DAO the records are dropped silently.
                SpineHealthRepositoryImpl repository = (SpineHealthRepositoryImpl) this.first;
                List records = (List) this.second;
                DeviceInfo deviceInfo = (DeviceInfo) this.third;

                BaseDao dao = repository.spineHistoryDao;
                if (dao != null) {
                    dao.insert((List) records.stream().map(new CaseDispatcher(deviceInfo, 0))
                            .collect(Collectors.toList()));
                }

                return;
            }
            case 3: {
                // Handles a GATT characteristic-change notification and passes the new value to
                // every listener registered on the device.
                GattConnection.GattCallback callbackHandler = (GattConnection.GattCallback) this.first;
                BluetoothGattCharacteristic characteristic = (BluetoothGattCharacteristic) this.second;
                byte[] value = (byte[]) this.third;

                Objects.requireNonNull(callbackHandler);
                // A null characteristic drops the notification without any logging.
                if (characteristic != null) {
                    BtsdkUtils.logDebugRaw("m_bt_le.GattConnection",
                            "onCharacteristicChanged, " + String.valueOf(callbackHandler.owner) + ", value = " + HexUtils.toHex(value));
                    GattConnection connection = callbackHandler.owner;
                    characteristic.getService().getUuid();
                    characteristic.getUuid();
                    // Listeners receive a clone, so a listener that changes the array cannot alter
                    // the value the callback was given.
                    byte[] data = value.clone();
                    // Listeners are told only while the connection still holds a GATT object, each
                    // one getting the same copy in list order.
                    if (connection.gatt != null) {
                        GattDevice.DeviceCallback connectionCallback =
                                (GattDevice.DeviceCallback) connection.connectionCallback;
                        Objects.requireNonNull(connectionCallback);
                        BtsdkUtils.logVerbose("m_bt_le.GattDevice",
                                "onCharacteristicChanged, data: " + HexUtils.toHex(data) + ", " + String.valueOf(connectionCallback.owner));
                        for (ConnectionListener listener : connectionCallback.owner.listeners) {
                            listener.onDataReceived(connectionCallback.owner, data);
                        }
                    }
                }

                return;
            }
            case 4: {
                // Compare-and-set on live data: the value changes only when the current value
                // equals expected.
                EarphoneLiveData viewModel = (EarphoneLiveData) this.first;
                Object expected = this.second;
                Object update = this.third;

                BtsdkUtils.requireNonNullArg(viewModel, "$this_compareAndSet");
                // The comparison is null-safe: with expected null and a current value of null the
                // update is applied, while a non-null current value leaves it unchanged.
                if (BtsdkUtils.equalsNullSafe(viewModel.getValue(), expected)) {
                    viewModel.setValue(update);
                }

                return;
            }
            case 5: {
                // Sends a broadcast, restricted to a permission when one is given.
                Context context = (Context) this.first;
                Intent intent = (Intent) this.second;
                String permission = (String) this.third;

                BtsdkUtils.requireNonNullArg(intent, "$intent");
                // A null context sends nothing and logs nothing, while a null intent fails the
                // check above.
                if (context != null) {
                    try {
                        // A null or empty permission sends an unrestricted broadcast; otherwise
                        // only receivers that hold the permission get it.
                        if (TextUtils.isEmpty(permission)) {
                            context.sendBroadcast(intent);
                        } else {
                            context.sendBroadcast(intent, permission);
                        }
                    } catch (Throwable e) {
                        // Any failure is logged at priority 6, Android's error level, and never
                        // rethrown.
                        Logger2.log(6, "ContextExt", "sendBroadcastCompat", e);
                    }
                }

                return;
            }
            case 6: {
                // Delayed display step: the flag is set and the views are animated with the given
                // resource.
                DiscoveryDialogActivity.ConnectedViewState viewState = (DiscoveryDialogActivity.ConnectedViewState) this.first;
                List views = (List) this.second;
                String resource = (String) this.third;

                Objects.requireNonNull(viewState);
                Logger2.info("DiscoveryDialogActivity", "animateForegroundViews run mResDelayDisplayRunnable");
                viewState.resDelayDisplayed = true;
                ViewAnimator.playAnimation(views, resource);
                return;
            }
            case 7: {
                MelodyEquipmentEncryptDao equipmentDao = (MelodyEquipmentEncryptDao) this.first;
                List oldEntities = (List) this.second;
                List newEntities = (List) this.third;

                // With no inner DAO nothing is changed; otherwise the old entities are deleted
                // before the new ones are inserted, each step logged first.
                if (equipmentDao.dao != null) {
                    Logger2.trace("MelodyEquipmentEncryptDao", "checkOrUpdateEncryptData, delete entities: " + oldEntities, null);
                    equipmentDao.dao.delete(oldEntities);
                    Logger2.trace("MelodyEquipmentEncryptDao", "checkOrUpdateEncryptData, insert newEntities: " + newEntities, null);
                    equipmentDao.dao.insert(newEntities);
                }

                return;
            }
            case 8: {
                // Removes a device card by id and reports success or failure to the remove
                // listener, passing along the third operand.
                DeviceCardManager.DeviceCardRemoveListener removeListener = (DeviceCardManager.DeviceCardRemoveListener) this.first;
                String deviceId = (String) this.second;
                BondedDevice callback = (BondedDevice) this.third;

                Objects.requireNonNull(removeListener);
                com.oplus.mydevices.sdk.device.DeviceInfo info = com.oplus.mydevices.sdk.MyDeviceManager.INSTANCE.findDeviceById(deviceId);
                // Removal needs a known device whose address is non-empty and a valid Bluetooth
                // address; otherwise the failure branch below runs.
                if (info != null && !TextUtils.isEmpty(info.getMacAddress())
                        && BluetoothAdapter.checkBluetoothAddress(info.getMacAddress())) {
                    Logger2.debug("DeviceCardManager", "deleteDevice, adr = " + Logger2.maskAddress(info.getMacAddress()));
                    boolean inAccountBondDeviceList = TriangleMyDeviceRepository.getInstance()
                            .isInAccountBondDeviceList(info.getMacAddress());
                    Logger2.debug("DeviceCardManager", "deleteDevice isInAccountBondDeviceList = " + inAccountBondDeviceList);
                    // A device bound to the account must first be unbound from it, asynchronously;
                    // other devices are removed locally at once.
                    if (inAccountBondDeviceList) {
                        String macAddress = info.getMacAddress();
                        String name = info.getName();
                        Logger2.debug("DeviceCardManager", "removeAccountBondedDevice.");
                        // The call gets the address, the account's SSO id and false, and its last
                        // flag is true when the earphone lacks feature 2.
                        CompletableFuture future = BindAccountUtils.bindOrUnbindAccount(macAddress, AccountRepository.getInstance().getSsoid(),
                                false, !EarphoneRepository.getInstance().hasFeature(macAddress, 2));
                        if (future != null) {
                            // On completion BondRemovalCallback continues the removal with the
                            // address and name; an exceptional result goes to
                            // DiscoveryCallbackFunction instead.
                            future.thenAccept(new BondRemovalCallback(removeListener, macAddress, name, callback))
                                    .exceptionally(new DiscoveryCallbackFunction(removeListener, callback, 3));
                        } else {
                            // With no future nothing is pending, so failure is reported at once
                            // with code -1 and the common delete-failed string.
                            Logger2.log(6, "DeviceCardManager", "removeAccountBondedDevice bindOrUnbindAccount future is null!");
                            removeListener.onRemoveFailed(callback, -1, AppContext.context.getString(R.string.melody_common_delete_device_failed));
                        }
                    } else {
                        removeListener.removeDevice(info.getMacAddress(), info.getName(), callback);
                    }
                } else {
                    // The device info is written to the trace only when debug logging is on, while
                    // the failure is always reported with code -1.
                    if (Logger2.debugEnabled) {
                        Logger2.trace("DeviceCardManager", "deleteDevice failed, deviceInfo = " + info, null);
                    }

                    removeListener.onRemoveFailed(callback, -1, AppContext.context.getString(R.string.melody_common_delete_device_failed));
                }
                return;
            }
            case 9: {
                // Handles a Bluetooth broadcast in two stages: the shared receiver and then this
                // receiver.
                BluetoothReceiver receiver = (BluetoothReceiver) this.first;
                Context context = (Context) this.second;
                Intent intent = (Intent) this.third;

                Objects.requireNonNull(receiver);

                try {
                    // Only the shared receiver is gated, needing both Bluetooth permissions and
                    // accepted basic functions, and it is created lazily on its first use.
                    if (receiver.hasBluetoothPermissions()) {
                        if (MelodyPreferences.isBasicFunctionsAccepted()) {
                            BtSdkManager btSdkManager = BtSdkManager.InstanceHolder.INSTANCE;
                            if (btSdkManager.btReceiver == null) {
                                btSdkManager.btReceiver = new BtStateReceiver2();
                            }
                            btSdkManager.btReceiver.onReceiveAsync(context, intent);
                        } else {
                            Logger2.log(6, "BluetoothBroadcastReceiver", "onReceive basic functions not accepted");
                        }
                    } else {
                        Logger2.log(6, "BluetoothBroadcastReceiver", "onReceive no bluetooth permissions");
                    }

                    // This call sits outside both checks, so the receiver's own handling runs even
                    // without permissions or acceptance.
                    receiver.onReceiveAsync(context, intent);
                } catch (Exception e) {
                    // An exception from either stage is logged and swallowed, so the second stage
                    // is skipped if the first throws.
                    BtsdkUtils.logErrorWithThrowable("BluetoothBroadcastReceiver", "onReceive failed", e);
                }

                return;
            }
            case 10: {
                // Hands a value to a waiting thread: the result is stored and then the latch is
                // counted down.
                MyDeviceInterfaceAgent agent = (MyDeviceInterfaceAgent) this.first;
                AtomicInteger result = (AtomicInteger) this.second;
                CountDownLatch latch = (CountDownLatch) this.third;

                result.set(agent.getPrivacyStatementAccepted());
                // The count-down comes after set(), so a thread returning from await() reads the
                // stored status and never the old value.
                latch.countDown();
                return;
            }
            case 11: {
                // Loads the current earphone record, LE audio state and link-switch support off
                // the main thread, then posts the refresh to the main handler with those values.
                DetailMainRecyclerViewManager manager = (DetailMainRecyclerViewManager) this.first;
                EarphoneDTO earphone = (EarphoneDTO) this.second;
                ProductConfig.FunctionConfig functionConfig = (ProductConfig.FunctionConfig) this.third;

                Objects.requireNonNull(manager);
                EarphoneDTO dto = EarphoneRepository.getInstance().getEarphoneByAddress(earphone.getMacAddress());
                boolean renmeZoOpen = LeAudioRepository.getInstance().isRenmeZoOpen(earphone.getMacAddress());
                boolean autoSwitchLinkSupport = manager.isAutoSwitchLinkSupport(functionConfig, dto);
                MelodyThreads.SerialExecutors.mainHandler.post(new DetailRefreshRunnable(manager, dto, functionConfig, autoSwitchLinkSupport, renmeZoOpen));
                return;
            }
            case 12: {
                // Reloads zen-mode entries for the two keys and rebuilds the info list from them.
                ZenModeSceneHolder holder = (ZenModeSceneHolder) this.first;
                String primaryKey = (String) this.second;
                String secondaryKey = (String) this.third;

                Objects.requireNonNull(holder);
                // The resource list is replaced and the info list rebuilt with one converted entry
                // per resource, in order; an empty query result leaves the info list empty.
                holder.resources = ZenModeRepository.getInstance().queryDbEntries(primaryKey, secondaryKey);
                holder.infos.clear();
                for (ZenModeResource resource : holder.resources) {
                    holder.infos.add(ZenModeResource.covertToZenModeInfoDO(resource));
                }

                return;
            }
            case 13: {
                // Counts one reporting event and decides whether to flush the counts now or later.
                CacheManager cacheManager = (CacheManager) this.first;
                Context context = (Context) this.second;
                SceneTaskSource source = (SceneTaskSource) this.third;

                Objects.requireNonNull(cacheManager);
                String category = source.category;
                String eventId = source.eventId;
                String eventName = source.eventName;
                // Entries are keyed by the plain concatenation of category, event id and event
                // name.
                String key = category + eventId + eventName;
                CacheManager.Entry entry = cacheManager.entries.get(key);
                // A new entry is stored with count 1, and an existing one is incremented.
                if (entry == null) {
                    CacheManager.Entry newEntry = new CacheManager.Entry(category, eventId, eventName);
                    newEntry.count++;
                    cacheManager.entries.put(key, newEntry);
                } else {
                    entry.count++;
                }

                // pendingCount counts every event since the last flush, whether or not its key was
                // new.
                int pending = cacheManager.pendingCount + 1;
                cacheManager.pendingCount = pending;
                // Reaching 100 flushes at once: with 99 events pending, the 100th makes pending
                // 100 and triggers flush().
                if (pending >= 100L) {
                    cacheManager.flush(context);
                } else if (pending == 1) {
                    CacheScheduler scheduler = CacheScheduler.Holder.INSTANCE;
                    boolean hasMessages;
                    synchronized (scheduler) {
                        Handler handler = scheduler.handler;
                        if (handler != null) {
                            hasMessages = handler.hasMessages(1);
                        } else {
                            // Without a handler, queued work sits in pendingTasks under the same
                            // key 1, so that map is checked instead.
                            hasMessages = scheduler.pendingTasks.get(1) != null;
                        }
                    }

                    if (!hasMessages) {
                        DeferredActionRunnable deferredAction = new DeferredActionRunnable(cacheManager, context, 1);
                        synchronized (scheduler) {
                            Handler handler = scheduler.handler;
                            if (handler != null) {
                                // The deferred flush runs after 300000 ms, which is five minutes,
                                // or is stored with that delay until the scheduler has a handler.
                                handler.postDelayed(deferredAction, 300000L);
                            } else {
                                scheduler.pendingTasks.put(1, new CacheScheduler.PendingTask(deferredAction, 300000L));
                            }
                        }
                    }
                }

                return;
            }
            default: {
                // Any other kind fails an OkHttp call: first is the call, second its callback and
                // third the cause.
                okhttp3.Call call = (okhttp3.Call) this.first;
                okhttp3.Callback callback = (okhttp3.Callback) this.second;
                Throwable throwable = (Throwable) this.third;
                // An IOException is passed through unchanged, and any other Throwable is wrapped
                // in a new IOException, since onFailure accepts only that type.
                callback.onFailure(call, throwable instanceof IOException ? (IOException) throwable : new IOException(throwable));
                return;
            }
        }
    }
}
