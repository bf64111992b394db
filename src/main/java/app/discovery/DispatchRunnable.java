/*
 * Deferred work that is posted as a Runnable, with the int kind choosing the job. Kind 0 re-checks
 * a connected earphone before notifying the discovery manager. Kind 1 consumes a pending RSSI scan
 * sample. Kind 2 forwards a connect result, and kind 3 completes a pending set-command future. Any
 * other kind refreshes the noise-reduction view and shows a failure toast. Each kind reads its own
 * types from target, arg and extra, so the creator must pair the right objects with the kind.
 */
package app.discovery;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.coloros.oppopods.R;
import com.oplus.melody.btsdk.multidevice.HeadsetCommandService;
import com.oplus.melody.model.repository.earphone.EarphoneDTO;
import com.oplus.melody.model.repository.earphone.EarphoneRepository;
import com.oplus.melody.model.repository.earphone.EarphoneRepositoryServerImpl;
import com.oplus.melody.model.repository.earphone.SetCommandDTO;
import com.oplus.melody.ui.component.detail.noisereduction.NoiseReductionItem;

import java.util.concurrent.CompletableFuture;

import app.melody.rssi.RssiDetectHelper;
import ble.rssi.EarphoneDevice;
import ble.rssi.ScanResultParser;
import btsdk.util.BtsdkUtils;
import renmezo.filter.RenmeZoSppConnector.ConnectCallback;
import util.Logger2;

public final class DispatchRunnable implements Runnable {
    public final int kind;
    public final Object target;
    public final int arg;
    public final Object extra;

    /**
     * Both constructors fill the same fields; they differ only in parameter order, so callers can
     * pass either order.
     */
    public DispatchRunnable(Object target, int arg, Object extra, int kind) {
        this.kind = kind;
        this.target = target;
        this.arg = arg;
        this.extra = extra;
    }

    public DispatchRunnable(Object target, Object extra, int arg, int kind) {
        this.kind = kind;
        this.target = target;
        this.extra = extra;
        this.arg = arg;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // kind selects which deferred callback this runnable carries out
        int kind = this.kind;
        if (kind == 0) {
            EarphoneDiscoveryManager earphoneDiscoveryManager = (EarphoneDiscoveryManager) this.target;
            DeviceDiscoveryAction deviceDiscoveryAction = (DeviceDiscoveryAction) this.extra;
            int connectArg = this.arg;
            if (earphoneDiscoveryManager.connectionHelper == null) {
                return;
            }
            // The repository is read again when the runnable runs, so a device that changed since
            // posting is not reported with stale data.
            EarphoneDTO mergeCurrentDeviceData = EarphoneRepository.getInstance().getCurrentEarphone();
            DeviceDiscoveryAction newDiscoveryAction = mergeCurrentDeviceData != null ? new DeviceDiscoveryAction(mergeCurrentDeviceData) : null;
            if (newDiscoveryAction == null) {
                Logger2.log(6, "DiscoveryActionManager", "onEarphoneConnected newDiscoveryAction is null!");
                return;
            } else if (TextUtils.isEmpty(newDiscoveryAction.getAddress()) || !newDiscoveryAction.getAddress().equalsIgnoreCase(deviceDiscoveryAction.getAddress())) {
                Logger2.log(5, "DiscoveryActionManager", "onEarphoneConnected new device connected!");
                return;
            } else {
                earphoneDiscoveryManager.onEarphoneConnected(newDiscoveryAction, connectArg);
                return;
            }
        }
        // Only kind 3 uses this default; it stays 1 unless that result equals 2.
        int status = 1;
        if (kind == 1) {
            RssiDetectHelper rssiDetectHelper = (RssiDetectHelper) this.target;
            String mac = (String) this.extra;
            int callbackArg = this.arg;
            // remove both fetches and consumes the sample, so one sample is handled at most once,
            // and a mac with no pending sample is skipped.
            RssiDetectHelper.RssiSample sample = rssiDetectHelper.pendingScans.remove(mac);
            if (sample == null) {
                if (Logger2.isLoggable()) {
                    Logger2.verbose("MelodyRssiDetectCallbackHelper", "onRssiDetectResultCallback: " + callbackArg + " skip mac=" + Logger2.maskAddress(mac));
                    return;
                }
                return;
            }
            EarphoneDevice device = ScanResultParser.parseDevice(sample.result);
            if (device == null) {
                if (Logger2.isLoggable()) {
                    Logger2.verbose("MelodyRssiDetectCallbackHelper", "onRssiDetectResultCallback: " + callbackArg + " null last.callbackId=" + sample.sequence + " mac=" + Logger2.maskAddress(mac));
                    return;
                }
                return;
            }
            if (Logger2.debugEnabled) {
                Logger2.debug("MelodyRssiDetectCallbackHelper", "onRssiDetectResultCallback: " + callbackArg + " parse last.callbackId=" + sample.sequence + " rssi=" + sample.rssi + " boxOpen=" + device.isBoxOpen() + " pairingState=" + device.getPairingState() + " mac=" + Logger2.maskAddress(mac));
            }
            // The parsed device and the stored RSSI go to the helper with the flag set to true.
            rssiDetectHelper.handleScanResult(device, sample.rssi, true);
            if (Logger2.isLoggable()) {
                // Elapsed time is uptime now minus the sample timestamp; for example, 5200 minus
                // 5000 gives 200 ms spent between the sample and the end of handling.
                Logger2.verbose("MelodyRssiDetectCallbackHelper", "onRssiDetectResultCallback: " + callbackArg + " end last.callbackId=" + sample.sequence + " timeMillis=" + (SystemClock.uptimeMillis() - sample.timestamp) + " mac=" + Logger2.maskAddress(mac));
                return;
            }
            return;
        } else if (kind == 2) {
            ConnectCallback connectCallback = (ConnectCallback) this.target;
            String address = (String) this.extra;
            int reason = this.arg;
            if (connectCallback != null) {
                connectCallback.onConnectResult(address, reason);
                return;
            }
            return;
        } else if (kind == 3) {
            EarphoneRepositoryServerImpl earphoneRepositoryServerImpl = (EarphoneRepositoryServerImpl) this.target;
            int result = this.arg;
            String address = (String) this.extra;
            // Result 2 maps to status 0 and any other result keeps status 1.
            if (result == 2) {
                status = 0;
            }
            // The future setDeviceAutoConnect keeps for the SPP-over-GATT link.
            CompletableFuture<SetCommandDTO> completableFuture = earphoneRepositoryServerImpl.setCommandFutures.remove(EarphoneRepositoryServerImpl.buildCommandKey(address, HeadsetCommandService.CMD_SET_BLUETOOTH_ENABLED));
            // Removing the future first means a second callback for the same address finds
            // nothing. An already completed future is left untouched.
            if (completableFuture == null || completableFuture.isDone()) {
                return;
            }
            SetCommandDTO setCommandDTO = new SetCommandDTO();
            setCommandDTO.setAddress(address);
            setCommandDTO.setSetCommandStatus(status);
            completableFuture.complete(setCommandDTO);
        } else {
            NoiseReductionItem.NoiseReductionModeListener noiseReductionModeListener = (NoiseReductionItem.NoiseReductionModeListener) this.target;
            int errorCode = this.arg;
            Context context = (Context) this.extra;
            // The view is redrawn from the stored info only when that info exists; the toast below
            // is shown either way.
            if (NoiseReductionItem.getNoiseReductionInfo(noiseReductionModeListener.item) != null) {
                NoiseReductionItem noiseReductionItem = noiseReductionModeListener.item;
                NoiseReductionItem.updateNoiseReductionView(noiseReductionItem, NoiseReductionItem.getCurrentMode(noiseReductionItem), NoiseReductionItem.getNoiseReductionInfo(noiseReductionModeListener.item).getNoiseReductionModeList(), NoiseReductionItem.getNoiseReductionInfo(noiseReductionModeListener.item).getSupportNoiseReductionInfo(), NoiseReductionItem.getNoiseReductionInfo(noiseReductionModeListener.item).getCurrentNoiseReductionModeIndex());
            }
            // Error code 14 shows the need-to-wear message and every other code shows the generic
            // failure message.
            if (errorCode == 14) {
                BtsdkUtils.showToastText(context, context.getString(R.string.melody_ui_detail_main_need_wear_earphone2));
            } else {
                BtsdkUtils.showToastText(context, context.getString(R.string.melody_ui_detail_main_set_noise_reduction_failed));
            }
        }
    }
}
