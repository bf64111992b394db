/*
 * Keeps earbud cards in the "my devices" SDK in step with this app's ear state. init registers a
 * card callback with SdkContext, observes ear status from EarDeviceCardRepository, and watches for
 * entry into two detail activities. init must run first, because it sets the repository that every
 * later path uses. Each changed ear status is cached per address in mLastDeviceCardDOMap and
 * pushed to the repository; an equal repeat is skipped. On entry to a detail activity, any cached
 * card lacking a box image or capsule video URI starts a fetch, and each URI that arrives is
 * written into a copy of the card, which is cached and pushed. The card callback also handles
 * device deletion and removal, reporting the result back on the card.
 */
package com.oplus.melody.mydevices.devicecard;

import app.ui.PreferenceUtils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;


import logging.LogBuilder;

import com.coloros.oppopods.R;
import com.oplus.melody.common.addon.MelodyAppEnterInfo;
import com.oplus.melody.common.addon.MelodyAppExitInfo;
import com.oplus.melody.common.addon.MelodyAppSwitchManager;
import com.oplus.melody.common.addon.MelodyOnAppSwitchObserver;
import com.oplus.mydevices.sdk.BondedDevice;
import com.oplus.mydevices.sdk.DeviceCardCallback;
import com.oplus.mydevices.sdk.DeviceCardHandler;
import com.oplus.mydevices.sdk.SdkContext;

import app.deviceinfo.ipc.MyDevicesInterface;
import app.devicecard.DeviceCardInfo;
import app.dispatch.ActionRunnable;
import helper.DeviceResourceFetcher;
import app.helper.DeviceVersionUtils;
import app.livedata.BluetoothHelper;
import app.livedata.LiveDataExtensionsKt;
import app.livedata.MelodyThreads;
import app.logging.SdkLogger;

import diagnosis.BeanCopier;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ForkJoinPool;

import util.AppContext;
import util.DeviceCheck;
import util.Logger2;

public final class DeviceCardManager {
    /**
     * These two activity names serve twice: as the filter passed to the app-switch observer in
     * init, and as the targets matched in onActivityEnter.
     */
    private static final String DETAIL_MAIN_ACTIVITY = "com.oplus.melody.ui.component.detail.DetailMainActivity";
    private static final String ONE_SPACE_DETAIL_ACTIVITY = "com.oplus.melody.onespace.OneSpaceDetailActivity";
    private static final String TAG = "DeviceCardManager";
    private Context mContext;
    private EarDeviceCardRepository mEarDeviceCardRepository;
    /**
     * Keyed by device address, this map holds the last card info pushed to the repository for each
     * device. Nothing in this class removes entries.
     */
    private final HashMap<String, DeviceCardInfo> mLastDeviceCardDOMap = new HashMap<>();
    /**
     * Only onActivityEnter acts; the other three switch events are ignored.
     */
    private final MelodyOnAppSwitchObserver mAppSwitchObserver = new MelodyOnAppSwitchObserver() {
        @Override // com.oplus.melody.common.addon.MelodyOnAppSwitchObserver
        public void onAppExit(MelodyAppExitInfo info) {
        }

        @Override // com.oplus.melody.common.addon.MelodyOnAppSwitchObserver
        public void onActivityExit(MelodyAppExitInfo info) {
        }

        @Override // com.oplus.melody.common.addon.MelodyOnAppSwitchObserver
        public void onAppEnter(MelodyAppEnterInfo info) {
        }

        @Override // com.oplus.melody.common.addon.MelodyOnAppSwitchObserver
        public void onActivityEnter(MelodyAppEnterInfo info) {
            if (Logger2.debugEnabled) {
                Logger2.logInfo(DeviceCardManager.TAG, "onActivityEnter , info = " + info);
            }
            if (TextUtils.equals(info.getTargetName(), DeviceCardManager.DETAIL_MAIN_ACTIVITY) || TextUtils.equals(info.getTargetName(), DeviceCardManager.ONE_SPACE_DETAIL_ACTIVITY)) {
                // The missing-resource check is posted to the main thread, so the map scan in
                // checkRequestBoxAndCapsuleRes runs there.
                MelodyThreads.runOnMainThread(() -> checkRequestBoxAndCapsuleRes());
            }
        }
    };
    private final DeviceCardRemoveListener mDeviceCallback = new DeviceCardRemoveListener() {
        @Override // com.oplus.mydevices.sdk.DeviceCardCallback
        public Bundle onRequest(int requestCode, Bundle bundle) {
            // Every request code gets an empty Bundle.
            return new Bundle();
        }

        @Override // com.oplus.mydevices.sdk.DeviceCardCallback
        public void onCardShow() {
            Logger2.logInfo(DeviceCardManager.TAG, "onCardShow.");
        }

        @Override // com.oplus.mydevices.sdk.DeviceCardCallback
        public void onDeviceUpdate(String deviceId, BondedDevice bondedDevice) {
        }

        @Override // com.oplus.mydevices.sdk.DeviceCardCallback
        public void onDisconnect(String deviceId, BondedDevice bondedDevice) {
            Logger2.logInfo(DeviceCardManager.TAG, "disconnect.");
        }

        @Override // com.oplus.mydevices.sdk.DeviceCardCallback
        public void onDeleteDevice(String deviceId, BondedDevice bondedDevice) {
            Logger2.logInfo(DeviceCardManager.TAG, "deleteDevice.");
            // An empty id is only logged; nothing is shown on the card.
            if (TextUtils.isEmpty(deviceId)) {
                Logger2.log(6, DeviceCardManager.TAG, LogBuilder.concat("deleteDevice deviceId = ", deviceId));
            } else if (BluetoothHelper.instance.isEnabled()) {
                // With Bluetooth on, the deletion runs on the common pool through an
                // ActionRunnable that is given this callback, the id and the device.
                ForkJoinPool.commonPool().execute(new ActionRunnable(this, deviceId, bondedDevice, 8));
            } else {
                // With Bluetooth off, the failure is reported at once with result code -1 and a
                // Bluetooth-off message, without attempting the removal.
                showResultTitle(bondedDevice, -1, AppContext.context.getString(R.string.melody_common_delete_device_failed_for_bluetooth_off));
            }
        }

        @SuppressLint("MissingPermission")
        public final void removeDevice(String deviceId, String deviceName, BondedDevice bondedDevice) {
            boolean removeDevice = DeviceCardManager.this.mEarDeviceCardRepository.removeDevice(deviceId);
            PreferenceUtils.logBoolean("removeDevice. isRemoveSuccess = ", removeDevice, DeviceCardManager.TAG);
            // Result code is 0 on success and 1 on failure. The success text shows the device
            // alias, or deviceName when no alias is found.
            if (removeDevice) {
                // The alias is looked up on the Bluetooth remote device for this address.
                String deviceAlias = DeviceVersionUtils.getDeviceAlias(BluetoothHelper.instance.getRemoteDevice(deviceId));
                if (TextUtils.isEmpty(deviceAlias)) {
                    deviceAlias = deviceName;
                }
                showResultTitle(bondedDevice, 0, AppContext.context.getString(R.string.melody_common_remove_device_success, deviceAlias));
                return;
            }
            showResultTitle(bondedDevice, 1, AppContext.context.getString(R.string.melody_common_delete_device_failed));
        }

        @Override // com.oplus.mydevices.sdk.DeviceCardCallback
        public void onRemoveDevice(String deviceId, String deviceName, BondedDevice bondedDevice) {
        }

        @Override // com.oplus.mydevices.sdk.DeviceCardCallback
        public void onCardHide() {
            Logger2.logInfo(DeviceCardManager.TAG, "onCardHide.");
        }

        @Override // com.oplus.mydevices.sdk.DeviceCardCallback
        public void onDeviceServiceDisconnected() {
            Logger2.logInfo(DeviceCardManager.TAG, "onDeviceServiceDisconnected.");
        }

        @Override // com.oplus.mydevices.sdk.DeviceCardCallback
        public void onDeviceServiceConnected(MyDevicesInterface myDevicesInterface) {
            Logger2.logInfo(DeviceCardManager.TAG, "onDeviceServiceConnected.");
        }

        @Override // com.oplus.mydevices.sdk.DeviceCardCallback
        public void onConnectResult(int resultCode) {
            Logger2.debug(DeviceCardManager.TAG, "onConnectResult. resultCode = " + resultCode);
        }

        public final void showResultTitle(BondedDevice bondedDevice, int resultCode, String title) {
            // A null device or an empty title shows nothing. Any Throwable from showResult is only
            // logged as a warning, so a card-side failure never propagates to the caller.
            if (bondedDevice != null && !TextUtils.isEmpty(title)) {
                try {
                    bondedDevice.showResult(resultCode, title);
                } catch (Throwable e) {
                    Logger2.logWarning(DeviceCardManager.TAG, LogBuilder.of("showResultTitle: e = ").append(e.getMessage()).toString());
                }
            }
        }
    };

    /**
     * The manager's card callback, which also removes devices for the card. removeBondedDevice is
     * the removal after an account unbind (BondRemovalCallback passes the address and the name as
     * account id and token); onRemoveFailed shows a failed removal on the card.
     */
    public abstract static class DeviceCardRemoveListener implements DeviceCardCallback, DeviceCardHandler {
        public abstract void removeDevice(String deviceId, String deviceName, BondedDevice bondedDevice);

        public abstract void showResultTitle(BondedDevice bondedDevice, int resultCode, String title);

        @Override
        public void removeBondedDevice(String accountId, String accountToken, BondedDevice bondedDevice) {
            removeDevice(accountId, accountToken, bondedDevice);
        }

        @Override
        public void onRemoveFailed(BondedDevice bondedDevice, int resultCode, String title) {
            showResultTitle(bondedDevice, resultCode, title);
        }
    }

    /**
     * Holder idiom: the single manager is built on the first getInstance call.
     */
    public static final class Holder {
        public static final DeviceCardManager INSTANCE = new DeviceCardManager();
    }

    /**
     * An empty map means init has run but no ear status has arrived yet, so there is nothing to
     * check. Each cached card is checked for both resources independently, so one card can start
     * zero, one, or two fetches. Null entries are skipped.
     */
    private void checkRequestBoxAndCapsuleRes() {
        Logger2.logInfo(TAG, "checkRequestBoxAndCapsuleRes");
        if (this.mLastDeviceCardDOMap.size() == 0) {
            Logger2.log(5, TAG, "checkRequestBoxAndCapsuleRes mLastDeviceCardDOMap is empty!");
            return;
        }
        for (DeviceCardInfo deviceCardInfo : this.mLastDeviceCardDOMap.values()) {
            if (deviceCardInfo != null && TextUtils.isEmpty(deviceCardInfo.getBoxImageUri())) {
                requestBoxImage(deviceCardInfo);
            }
            if (deviceCardInfo != null && TextUtils.isEmpty(deviceCardInfo.getCapsuleVideoUri())) {
                requestCapsuleVideo(deviceCardInfo);
            }
        }
    }

    public static DeviceCardManager getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * An empty URI is ignored. The card is re-read from the map rather than using the one passed
     * in, so changes cached while the fetch ran are kept. For example, if the status for address X
     * changed mid-fetch, the copy holds the new status plus the URI. The cached instance itself is
     * never modified; a copy with the URI replaces it.
     */
    private void onBoxImageResult(DeviceCardInfo deviceCardInfo, String uri) {
        Logger2.logInfo(TAG, "requestBoxImage uri = " + uri);
        if (!TextUtils.isEmpty(uri)) {
            DeviceCardInfo oldDeviceCardDO = this.mLastDeviceCardDOMap.get(deviceCardInfo.getAddress());
            if (oldDeviceCardDO != null) {
                DeviceCardInfo newDeviceCardDO = BeanCopier.copyOf(oldDeviceCardDO, DeviceCardInfo.class);
                newDeviceCardDO.setBoxImageUri(uri);
                this.mLastDeviceCardDOMap.put(newDeviceCardDO.getAddress(), newDeviceCardDO);
                this.mEarDeviceCardRepository.updateHeadSetDevice(newDeviceCardDO);
                return;
            }
            // Reached only when no card is cached for the address; nothing is pushed in that case.
            Logger2.log(6, TAG, LogBuilder.of("requestBoxImage oldDeviceCardDO is null! adr = ").append(Logger2.maskAddress(deviceCardInfo.getAddress())).toString());
        }
    }

    /**
     * Returning null lets exceptionally finish normally, so a failed fetch is only logged and the
     * card keeps its empty URI until the next detail-activity entry retries it.
     */
    private static Void onBoxImageError(Throwable e) {
        Logger2.log(6, TAG, "requestBoxImage", e);
        return null;
    }

    /**
     * Same flow as onBoxImageResult, but the URI goes into the capsule video field.
     */
    private void onCapsuleVideoResult(DeviceCardInfo deviceCardInfo, String uri) {
        Logger2.logInfo(TAG, "requestCapsuleVideo uri = " + uri);
        if (!TextUtils.isEmpty(uri)) {
            DeviceCardInfo oldDeviceCardDO = this.mLastDeviceCardDOMap.get(deviceCardInfo.getAddress());
            if (oldDeviceCardDO != null) {
                DeviceCardInfo newDeviceCardDO = BeanCopier.copyOf(oldDeviceCardDO, DeviceCardInfo.class);
                newDeviceCardDO.setCapsuleVideoUri(uri);
                this.mLastDeviceCardDOMap.put(newDeviceCardDO.getAddress(), newDeviceCardDO);
                this.mEarDeviceCardRepository.updateHeadSetDevice(newDeviceCardDO);
                return;
            }
            Logger2.log(6, TAG, LogBuilder.of("requestCapsuleVideo oldDeviceCardDO is null! adr = ").append(Logger2.maskAddress(deviceCardInfo.getAddress())).toString());
        }
    }

    private static Void onCapsuleVideoError(Throwable e) {
        Logger2.log(6, TAG, "requestCapsuleVideo", e);
        return null;
    }

    /**
     * Equality is checked against the cached card for the same address. Receiving the same info
     * twice pushes it once; the second call only logs a warning.
     */
    public void onEarStatusChanged(DeviceCardInfo deviceCardInfo) {
        if (Logger2.debugEnabled) {
            Logger2.logDebug(TAG, "onEarStatusChanged: " + deviceCardInfo, null);
        }
        if (Objects.equals(this.mLastDeviceCardDOMap.get(deviceCardInfo.getAddress()), deviceCardInfo)) {
            Logger2.logWarning(TAG, "onEarStatusChanged: card info not changed");
            return;
        }
        // The card is cached before it is pushed, so a later detail-activity entry sees it and can
        // fetch its missing resources.
        this.mLastDeviceCardDOMap.put(deviceCardInfo.getAddress(), deviceCardInfo);
        this.mEarDeviceCardRepository.updateHeadSetDevice(deviceCardInfo);
    }

    /**
     * exceptionally is chained after thenAccept, so it catches both a failed fetch and any
     * exception thrown inside onBoxImageResult.
     */
    private void requestBoxImage(DeviceCardInfo deviceCardInfo) {
        if (deviceCardInfo == null) {
            return;
        }
        DeviceResourceFetcher.fetchBoxImage(deviceCardInfo.getAddress(), deviceCardInfo.getProductId(), deviceCardInfo.getColorId()).thenAccept(uri -> onBoxImageResult(deviceCardInfo, uri)).exceptionally(DeviceCardManager::onBoxImageError);
    }

    private void requestCapsuleVideo(DeviceCardInfo deviceCardInfo) {
        if (deviceCardInfo == null) {
            return;
        }
        DeviceResourceFetcher.fetchCapsuleVideo(deviceCardInfo.getAddress(), deviceCardInfo.getProductId(), deviceCardInfo.getColorId()).thenAccept(uri -> onCapsuleVideoResult(deviceCardInfo, uri)).exceptionally(DeviceCardManager::onCapsuleVideoError);
    }

    /**
     * The application context, not the one passed in, is kept and given to the SDK and the
     * app-switch manager.
     */
    public void init(Context context) {
        this.mContext = context.getApplicationContext();
        SdkContext.init(this.mContext);
        List<DeviceCardCallback> callbacks = SdkContext.callbacks;
        // The callback is added while holding the shared list's lock. notifyAll then wakes any
        // thread waiting on that list's monitor.
        synchronized (callbacks) {
            callbacks.add(this.mDeviceCallback);
            callbacks.notifyAll();
        }
        SdkLogger.INSTANCE.logVerbose("DeviceSdk", "register callback");
        this.mEarDeviceCardRepository = EarDeviceCardRepository.getInstance();
        // Every value the ear-status data emits is passed to onEarStatusChanged.
        LiveDataExtensionsKt.observeSafely(this.mEarDeviceCardRepository.getEarStatus(), this::onEarStatusChanged);
        // The observer is limited to the two detail activities within this app's own package.
        MelodyAppSwitchManager.INSTANCE.registerAppSwitchObserver(this.mContext, this.mAppSwitchObserver, Arrays.asList(DETAIL_MAIN_ACTIVITY, ONE_SPACE_DETAIL_ACTIVITY), Arrays.asList(DeviceCheck.getPackageName(this.mContext)));
    }

    public void release() {
    }
}
