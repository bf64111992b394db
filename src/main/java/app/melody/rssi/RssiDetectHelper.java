/*
 * Turns Bluetooth RSSI-detect callbacks into earphone discovery, a new-device notification and
 * account-binding actions, through one shared instance reached via InstanceHolder.
 * registerDiscoverPolicy starts the device scan and subscribes this object to the detect manager.
 * Each callback then drops weak or record-less results, keeps the newest sample per address in
 * pendingScans and queues a dispatch task on the BLE broadcast executor. handleScanResult takes a
 * parsed device, runs the account-key and capsule checks, rounds the RSSI, normalizes the product
 * id and lets the earphone repository decide whether to show or clear the notification.
 * notificationActive ties the notify and cancel paths together so a cancel happens only after a
 * post.
 */
package app.melody.rssi;

import android.app.PendingIntent;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.text.TextUtils;


import com.coloros.oppopods.R;
import com.oplus.melody.common.addon.BluetoothRssiDetectCallback;
import com.oplus.melody.common.addon.BluetoothRssiDetectManager;
import com.oplus.melody.component.coveraction.DiscoveryActionManager;
import com.oplus.melody.model.repository.earphone.EarphoneDTO;
import com.oplus.melody.model.repository.earphone.EarphoneRepository;
import com.oplus.melody.receiver.PlaceHolderReceiver;
import com.oplus.melody.triangle.repository.TriangleMyDeviceRepository;

import app.devicestate.DeviceState;
import app.discovery.DispatchRunnable;
import app.helper.MelodyPreferences;
import app.account.AccountRepository;
import app.livedata.BluetoothHelper;
import app.livedata.MelodyThreads;
import app.startup.AppConfig;
import autoswitch.AccountBondManager;
import ble.rssi.EarphoneDevice;
import btsdk.util.BtsdkUtils;
import renmezo.filter.RenmeZoFilterHelper;
import app.util.ByteArrays;
import app.util.BitUtils;
import util.AppContext;
import util.DeviceCheck;
import util.Logger2;
import util.PermissionUtils;
import util.NotificationHelper;

import java.util.Map;
import app.scan.ProductIdMapper;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class RssiDetectHelper implements BluetoothRssiDetectCallback {
    /**
     * Set just before the connect notification is posted and flipped back by
     * cancelDevConnNotification, so a cancel is issued only while a notification is believed to be
     * shown.
     */
    public final AtomicBoolean notificationActive = new AtomicBoolean(false);

    /**
     * Non-null only while this object is registered as the detect callback; registerDiscoverPolicy
     * does nothing while it is set, and unregisterDiscoverPolicy clears it.
     */
    public BluetoothRssiDetectManager rssiManager;

    /**
     * Counts every detect callback, including dropped ones, so each result gets a distinct,
     * increasing sequence number for the logs and for the dispatch task.
     */
    public final AtomicInteger scanCounter = new AtomicInteger(0);
    /**
     * Latest accepted sample per Bluetooth address; a newer callback for the same address
     * overwrites the entry, so the map holds at most one sample per device. It is a concurrent map
     * because the queued tasks receive this helper and run on the broadcast executor.
     */
    public final Map<String, RssiSample> pendingScans = new ConcurrentHashMap<>();
    /**
     * Weakest RSSI accepted, in dBm: a reading of -80 is dropped, while -75 itself and -60 pass,
     * because the test is a strict less-than.
     */
    private static final float MAX_RSSI_THRESHOLD = -75F;

    /**
     * Private so that InstanceHolder.instance is the only instance.
     */
    private RssiDetectHelper() {
    }

    /**
     * Holder idiom: the JVM creates the instance lazily and exactly once, on first access to this
     * class, without explicit locking.
     */
    public static final class InstanceHolder {
        public static final RssiDetectHelper instance = new RssiDetectHelper();
    }

    /**
     * Cancels notification id 1, the id handleScanResult posts under. compareAndSet lets only the
     * caller that sees the flag true do the cancel, so repeated or concurrent calls after the
     * first do nothing. A null context leaves the flag untouched.
     */
    public void cancelDevConnNotification(Context context) {
        if (context == null) {
            Logger2.log(6, "MelodyRssiDetectCallbackHelper", "cancelDevConnNotification context is null, return");
        } else if (this.notificationActive.compareAndSet(true, false)) {
            NotificationHelper.cancel(context, 1);
        }
    }

    /**
     * Guard chain before reporting a device to the triangle repository: it needs an address, an
     * account-key filter, an open case and the RenmeZo AutoSwitchLink filter not applying. It also
     * needs updateDeviceState to return false; a true result there ends processing with no further
     * action.
     */
    public void handleAccountKeyFilterScanResult(EarphoneDevice device) {
        if (TextUtils.isEmpty(device.getAddress())) {
            Logger2.log(6, "MelodyRssiDetectCallbackHelper", "handleAccountKeyFilterScanResult address is empty!");
        } else if (TextUtils.isEmpty(device.getAccountKeyFilter())) {
            Logger2.info("MelodyRssiDetectCallbackHelper", "handleAccountKeyFilterScanResult: getAccountKeyFilter is empty");
        } else if (!device.isBoxOpen()) {
            Logger2.debug("MelodyRssiDetectCallbackHelper", "handleAccountKeyFilterScanResult box is close!");
        } else if (RenmeZoFilterHelper.getInstance().needFilter(device.getAddress(), "AutoSwitchLink")) {
            Logger2.debug("MelodyRssiDetectCallbackHelper", "handleAccountKeyFilterScanResult lea is on!");
        } else if (AccountBondManager.getInstance().updateDeviceState(device)) {
        } else {
            // Next the device must support account binding, the statement must be accepted, a
            // signed-in id must exist and the filter must match that account.
            if (!AccountBondManager.getInstance().isSupportBindAccount(device.getAddress(), device.isEarphoneSupportBindAccount(), device.getProductId(), device.getName())) {
                Logger2.info("MelodyRssiDetectCallbackHelper", "handleAccountKeyFilterScanResult: isSupportBindAccount false");
            } else if (!AccountBondManager.getInstance().isMyDeviceStatementAccepted()) {
                Logger2.info("MelodyRssiDetectCallbackHelper", "handleAccountKeyFilterScanResult: isMyDeviceStatementAccepted is false");
            } else {
                String ssoid = AccountRepository.getInstance().getSsoid();
                if (TextUtils.isEmpty(ssoid)) {
                    Logger2.info("MelodyRssiDetectCallbackHelper", "handleAccountKeyFilterScanResult: ssoid is empty!");
                    return;
                }
                boolean isBroadcast = false;
                if (!AccountBondManager.getInstance().isMatchCurrentAccountByFilter(device.getAddress(), device.getAccountKeyFilter(), ssoid)) {
                    Logger2.info("MelodyRssiDetectCallbackHelper", "handleAccountKeyFilterScanResult: isMatchCurrentAccountByFilter is false!");
                    return;
                }
                // The repository record supplies the link states; without one there is nothing to
                // compare against, so the device is skipped.
                EarphoneDTO dto = EarphoneRepository.getInstance().getEarphoneByAddress(device.getAddress());
                if (dto == null) {
                    Logger2.info("MelodyRssiDetectCallbackHelper", "handleAccountKeyFilterScanResult: getEarphoneData failed, return");
                    return;
                }
                // Each connection state equal to 2 is logged as CONNECTED. Without distributed BLE
                // broadcast support, any connected link stops here; with support, the send still
                // happens but is marked as a broadcast. Example: a2dp connected with support gives
                // sendBleEarphoneStatus(device, true, true), while no connected link gives
                // (device, isBleBroadcast, false).
                boolean isBleBroadcast = TriangleMyDeviceRepository.getInstance().isSupportDistributionBleBroadcast();
                int connectionState = dto.getConnectionState();
                if (connectionState == 2) {
                    if (!isBleBroadcast) {
                        Logger2.info("MelodyRssiDetectCallbackHelper", "handleAccountKeyFilterScanResult: spp is CONNECTED!");
                        return;
                    }
                    isBroadcast = true;
                }
                if (dto.getHeadsetConnectionState() == 2) {
                    if (!isBleBroadcast) {
                        Logger2.info("MelodyRssiDetectCallbackHelper", "handleAccountKeyFilterScanResult: headset is CONNECTED!");
                        return;
                    }
                    isBroadcast = true;
                }
                if (dto.getA2dpConnectionState() == 2) {
                    if (!isBleBroadcast) {
                        Logger2.info("MelodyRssiDetectCallbackHelper", "handleAccountKeyFilterScanResult: a2dp is CONNECTED!");
                        return;
                    }
                    isBroadcast = true;
                }
                Logger2.info("MelodyRssiDetectCallbackHelper", "handleAccountKeyFilterScanResult: sendBleEarphoneStatus!!");
                TriangleMyDeviceRepository.getInstance().sendBleEarphoneStatus(device, isBleBroadcast, isBroadcast);
            }
        }
    }

    /**
     * Handles one parsed earphone advertisement with its RSSI; an empty address makes the whole
     * method a no-op. The account steps run only when canShowConnectCapsule is true, the region is
     * not an export region and the phone supports the capsule. The notification path below runs in
     * every other case, unless the fast-pairing id triggers an early return.
     */
    public void handleScanResult(EarphoneDevice earphoneDevice, float rssi, boolean canShowConnectCapsule) {
        if (!TextUtils.isEmpty(earphoneDevice.getAddress())) {
            if (DeviceCheck.isIncompatibleApp()) {
                Logger2.info("MelodyRssiDetectCallbackHelper", "handleScanResult: Incompatible app for coloros");
                return;
            }
            if (canShowConnectCapsule && !AppConfig.getInstance().isExportRegion()) {
                if (DeviceCheck.isSupportCapsule(AppContext.context)) {
                    // Bind support and filter are stored for the address before any check, so
                    // AccountBondManager has them even when no capsule is shown.
                    AccountBondManager.getInstance().setSupportBindAccount(earphoneDevice.getAddress(), earphoneDevice.isEarphoneSupportBindAccount());
                    AccountBondManager.getInstance().setAccountKeyFilter(earphoneDevice.getAddress(), earphoneDevice.getAccountKeyFilter());
                    // The capsule uses the same gates as the account-key path, without the
                    // statement-acceptance and updateDeviceState checks.
                    if (earphoneDevice.isEarphoneSupportBindAccount()) {
                        if (!earphoneDevice.isBoxOpen()) {
                            Logger2.info("MelodyRssiDetectCallbackHelper", "checkShowConnectCapsule box is close!");
                        } else if (TextUtils.isEmpty(earphoneDevice.getAccountKeyFilter())) {
                            Logger2.info("MelodyRssiDetectCallbackHelper", "checkShowConnectCapsule getAccountKeyFilter is empty!");
                        } else if (RenmeZoFilterHelper.getInstance().needFilter(earphoneDevice.getAddress(), "AutoSwitchLink")) {
                            Logger2.info("MelodyRssiDetectCallbackHelper", "checkShowConnectCapsule lea is on!");
                        } else if (!AccountBondManager.getInstance().isSupportBindAccount(earphoneDevice.getAddress(), earphoneDevice.isEarphoneSupportBindAccount(), earphoneDevice.getProductId(), earphoneDevice.getName())) {
                            Logger2.info("MelodyRssiDetectCallbackHelper", "checkShowConnectCapsule: isSupportBindAccount false");
                        } else {
                            String ssoid = AccountRepository.getInstance().getSsoid();
                            if (TextUtils.isEmpty(ssoid)) {
                                Logger2.info("MelodyRssiDetectCallbackHelper", "checkShowConnectCapsule: ssoid is empty!");
                            } else if (!AccountBondManager.getInstance().isMatchCurrentAccountByFilter(earphoneDevice.getAddress(), earphoneDevice.getAccountKeyFilter(), ssoid)) {
                                Logger2.info("MelodyRssiDetectCallbackHelper", "checkShowConnectCapsule: isMatchCurrentAccountByFilter is false!");
                            } else {
                                TriangleMyDeviceRepository.getInstance().checkShowConnectCapsule(earphoneDevice);
                            }
                        }
                    }
                    // Both branches run the account-key handler; only id 38915 then returns, which
                    // skips RSSI rounding, product-id resolution and the notification logic.
                    if (earphoneDevice.getFastPairingId() == 38915) {
                        handleAccountKeyFilterScanResult(earphoneDevice);
                        return;
                    } else {
                        handleAccountKeyFilterScanResult(earphoneDevice);
                    }
                }
            }
            // Math.round on a float rounds halves upward: -62.6 becomes -63, while -62.5 becomes
            // -62.
            earphoneDevice.setRssi(Math.round(rssi));
            // The product id is normalized before checkDevice, so the repository sees the resolved
            // id.
            earphoneDevice.setProductId(resolveProductId(earphoneDevice.getProductId(), earphoneDevice.getName()));
            Context context = AppContext.context;
            EarphoneRepository earphoneRepository = EarphoneRepository.getInstance();
            // The notification is shown only when checkDevice returns true and the device
            // is ready. If the device is not ready, any shown notification is cleared and the
            // device goes to the discovery action manager instead.
            if (earphoneRepository.checkDevice(earphoneDevice, rssi)) {
                if (DeviceState.getInstance().isDeviceReady()) {
                    String deviceName = earphoneDevice.getName();
                    // An empty name also skips the post, because the title text is built from it;
                    // the flag is left as it was.
                    if (context == null || TextUtils.isEmpty(deviceName)) {
                        Logger2.debug("MelodyRssiDetectCallbackHelper", "showDevConnNotification: mContext is null return");
                    } else {
                        // The flag is set before notify so that cancelDevConnNotification will act
                        // on the id about to be posted.
                        this.notificationActive.set(true);
                        // Posts under id 1, the id cancelDevConnNotification clears, on
                        // headset_channel; tapping it sends a broadcast to PlaceHolderReceiver.
                        NotificationHelper.notify(context, 1, "headset_channel", R.drawable.melody_ui_notification_icon, new NewEarNotifyText(context, deviceName), new NewConnectDeviceNotifyText(context), PendingIntent.getBroadcast(context, 0, new Intent(context, PlaceHolderReceiver.class), 335544320));
                    }
                } else {
                    cancelDevConnNotification(context);
                    DiscoveryActionManager.getInstance().onNewDeviceDiscovery(earphoneDevice);
                }
            } else if (BtsdkUtils.isEmpty(earphoneRepository.getDiscoveredDevices())) {
                cancelDevConnNotification(context);
            }
        }
    }

    /**
     * One accepted detect result: the raw scan, its RSSI, its callback sequence number and the
     * uptime at creation. uptimeMillis pauses in deep sleep, so ages computed from timestamp
     * exclude sleep time.
     */
    public static final class RssiSample {
        public final ScanResult result;
        public final float rssi;
        public final long timestamp = SystemClock.uptimeMillis();
        public final int sequence;

        public RssiSample(ScanResult scanResult, float rssi, int sequenceIndex) {
            this.result = scanResult;
            this.rssi = rssi;
            this.sequence = sequenceIndex;
        }
    }

    /**
     * Registers at most once: nothing happens while rssiManager is set, or when detect support,
     * Bluetooth permissions or basic-function consent is missing. With Bluetooth off it returns
     * without registering, so a later call can try again. The scan is started before the callback
     * is registered.
     */
    public synchronized void registerDiscoverPolicy() {
        try {
            if (this.rssiManager == null && BitUtils.isRssiDetectSupported() && PermissionUtils.hasBluetoothPermissions() && MelodyPreferences.isBasicFunctionsAccepted()) {
                if (!BluetoothHelper.instance.isEnabled()) {
                    Logger2.log(6, "MelodyRssiDetectCallbackHelper", "registerDiscoverPolicy: bluetooth is not enable, return...");
                    return;
                }
                Logger2.debug("MelodyRssiDetectCallbackHelper", "registerDiscoverPolicy");
                EarphoneRepository.getInstance().startDeviceScan();
                BluetoothRssiDetectManager instance = BluetoothRssiDetectManager.INSTANCE;
                // The field is assigned before registering; if registration throws, the catch
                // resets it to null so the next call is not blocked by a half-done registration.
                this.rssiManager = instance;
                instance.registerBluetoothRssiDetectCallback(this);
            }
        } catch (Exception e) {
            this.rssiManager = null;
            Logger2.log(6, "MelodyRssiDetectCallbackHelper", "registerDiscoverPolicy failed!", e);
        }
    }

    /**
     * The field is cleared first, under the same lock as registration, so a later
     * registerDiscoverPolicy can run even if unregistering throws. Devices are reset only after
     * the callback is removed, and both steps are skipped when detect support is off.
     */
    public synchronized void unregisterDiscoverPolicy() {
        BluetoothRssiDetectManager tmpManager = this.rssiManager;
        this.rssiManager = null;
        if (tmpManager != null) {
            try {
                if (BitUtils.isRssiDetectSupported()) {
                    Logger2.debug("MelodyRssiDetectCallbackHelper", "unregisterDiscoverPolicy");
                    tmpManager.unregisterBluetoothRssiDetectCallback(this);
                    EarphoneRepository.getInstance().resetAllDevices();
                }
            } catch (Exception e) {
                Logger2.log(6, "MelodyRssiDetectCallbackHelper", "unregisterDiscoverPolicy failed!", e);
            }
        }
    }

    @Override
    public void onRssiDetectResultCallback(ScanResult result, float rssi) {
        // The sequence number is taken before any filtering, so dropped results also use up a
        // number.
        int sequence = this.scanCounter.incrementAndGet();
        // Results weaker than -75 dBm, or with no scan record, are ignored.
        if (rssi < MAX_RSSI_THRESHOLD || result.getScanRecord() == null) {
            if (Logger2.isLoggable()) {
                Logger2.info("MelodyRssiDetectCallbackHelper", "onRssiDetectResultCallback: " + sequence + " ignore rssi=" + rssi);
                return;
            }
            return;
        }
        BluetoothDevice device = result.getDevice();
        if (device != null) {
            String address = device.getAddress();
            if (address != null) {
                if (Logger2.isLoggable()) {
                    StringBuilder message = new StringBuilder().append("onRssiDetectResultCallback: ").append(sequence).append(" start mac=");
                    message.append(Logger2.maskAddress(address));
                    Logger2.info("MelodyRssiDetectCallbackHelper", message.toString());
                }
                // The sample is put in the map before the task is queued, so it is present by the
                // time the task runs; the task gets the address and this sample's sequence number.
                this.pendingScans.put(address, new RssiSample(result, rssi, sequence));
                MelodyThreads.BroadcastExecutors.bleBroadcastExecutor.execute(new DispatchRunnable(this, address, sequence, 1));
                return;
            }
        }
        // Reached when the result has no device or no address.
        if (Logger2.isLoggable()) {
            Logger2.info("MelodyRssiDetectCallbackHelper", "onRssiDetectResultCallback: " + sequence + " ignore rssi=" + rssi);
        }
    }

    /**
     * The whitelist id of the model named name when the advertised id (hex) is not listed, in the
     * same hex form; the advertised id otherwise.
     */
    private static String resolveProductId(String productId, String name) {
        int id;
        try {
            // The advertised id is hex text; a null or non-hex value is returned unchanged.
            id = Integer.parseInt(productId, 16);
        } catch (NumberFormatException | NullPointerException e) {
            return productId;
        }
        int resolved = ProductIdMapper.getDeviceCodeByModel(id, name);
        // When the mapper keeps the id, the original string is returned as is, keeping its case
        // and padding; otherwise the new id is printed as six upper-case hex digits, so 0x1A2B
        // gives 001A2B.
        return resolved == id ? productId : String.format(Locale.US, "%06X", resolved);
    }
}
