/*
 * Answers LE audio mode and device queries in this process, and serves the same operations to
 * other processes through handleMessage. A mode change first checks the address. When the feature
 * is supported, permissions are held and the device qualifies, it broadcasts a mode-change intent
 * to the Bluetooth package with "LEA" or "BR". It then cancels any earlier pending future, records
 * switchMode and returns a new future. changeRenmeZoMode and message 25006 repeat these steps, so
 * a change to one must be mirrored in the other.
 */
package renmezo.repository;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Message;

import app.event.MelodyEventObserver;

import com.oplus.melody.btsdk.settinglib.RenmeZoDeviceManager;
import com.oplus.melody.leaudio.model.LeAudioRepository;
import com.oplus.melody.model.repository.earphone.SetCommandDTO;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import app.bluetooth.service.BluetoothServiceBase;
import app.livedata.FutureWrapper;
import app.livedata.LiveDataExtensionsKt;
import app.livedata.MelodyException;
import app.livedata.MessengerServerHelper;

import bluetooth.util.BluetoothUtil;

import app.util.BitUtils;

import btsdk.util.BtsdkUtils;

import util.AppContext;
import util.Logger2;
import util.PermissionUtils;
import util.ReceiverRegistrar;

import livedata.EarphoneLiveData;
import observer.SentinelLiveData;

/**
 * Serving side: runs the LE audio work locally and answers the codes used by
 * RenmeZoRepositoryImpl. A mode change is acknowledged only when completePendingChange is called
 * for it.
 */
public final class RenmeZoRemoteRepository extends LeAudioRepository {
    public static final int REQUEST_NONE;
    /**
     * Holds at most one outstanding mode change: a new request cancels it, and
     * completePendingChange completes it and clears the field.
     */
    public CompletableFuture<SetCommandDTO> pendingModeFuture;
    public final SentinelLiveData<String> switchStatus;
    /**
     * -1 until the first request with a valid address, then 1 for enable and 0 for disable.
     */
    public int switchMode = -1;

    static {
        REQUEST_NONE = 0;
    }

    public RenmeZoRemoteRepository() {
        SentinelLiveData<String> viewModelBase = new SentinelLiveData<>();
        this.switchStatus = viewModelBase;
        // The receive-data observer is attached for the life of this object; nothing here removes
        // it.
        LiveDataExtensionsKt.observeSafely(BluetoothServiceBase.getInstance().getReceiveData(), new MelodyEventObserver(this, 5));
    }

    @Override
    public CompletableFuture<SetCommandDTO> changeRenmeZoMode(String str, boolean enable) {
        // An invalid address fails at once and leaves pendingModeFuture and switchMode untouched.
        if (!BluetoothAdapter.checkBluetoothAddress(str)) {
            Logger2.log(6, "m_bt_le.LeAudioRepository", "changeRenmeZoMode: addr is null.");
            return FutureWrapper.failedFuture(MelodyException.create("addr is null"));
        }
        // Each failed check below only logs. Control still falls through, so the pending future is
        // replaced even when no broadcast went out.
        if (BitUtils.isRenmeZoSupported()) {
            if (!PermissionUtils.hasBluetoothPermissions()) {
                BtsdkUtils.logWarn("m_bt_le.RenmeZoDeviceManager", "changeRenmeZoModeBroadcast: no bt permissions!");
            } else if (!BluetoothAdapter.checkBluetoothAddress(str)) {
                BtsdkUtils.logWithAddress("m_bt_le.RenmeZoDeviceManager", "changeRenmeZoModeBroadcast, addr is invalid ", str);
            } else {
                BluetoothDevice remoteDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(str);
                if (!BluetoothUtil.isRenmeZoDevice(remoteDevice)) {
                    BtsdkUtils.logWithAddress("m_bt_le.RenmeZoDeviceManager", "changeRenmeZoModeBroadcast, device is not lea ", str);
                } else {
                    Intent intent = new Intent("oplus.bluetooth.device.action.CHANGE_LEA_MODE");
                    intent.setPackage("com.android.bluetooth");
                    intent.putExtra("android.bluetooth.device.extra.DEVICE", remoteDevice);
                    intent.putExtra("android.bluetooth.device.csip_mode", enable ? "LEA" : "BR");
                    BtsdkUtils.logDebugMessage("m_bt_le.RenmeZoDeviceManager",
                            "changeRenmeZoModeBroadcast, addr = " + Logger2.maskAddress(str) + ", switchOpen = " + enable);
                    ReceiverRegistrar.sendBroadcast(AppContext.context, intent, "oplus.permission.OPLUS_COMPONENT_SAFE");
                }
            }
        }
        CompletableFuture<SetCommandDTO> completableFuture = this.pendingModeFuture;
        if (completableFuture != null) {
            // Cancelling the earlier future lets its waiter finish with a CancellationException
            // instead of waiting for an acknowledgement that now belongs to this request.
            completableFuture.cancel(true);
        }
        this.switchMode = enable ? 1 : 0;
        // Created with 10 seconds; in the code here it is settled only by completePendingChange or
        // cancelled by the next request.
        return this.pendingModeFuture = new FutureWrapper<>(10L, TimeUnit.SECONDS);
    }

    /**
     * Completes the pending change with status 0 and the given address, then clears it; with
     * nothing pending the call does nothing, so a repeated call has no effect.
     */
    public final void completePendingChange(String str) {
        if (this.pendingModeFuture != null) {
            SetCommandDTO setCommandDTO = new SetCommandDTO();
            setCommandDTO.setAddress(str);
            setCommandDTO.setSetCommandStatus(0);
            this.pendingModeFuture.complete(setCommandDTO);
            this.pendingModeFuture = null;
        }
    }

    @Override
    public String getGroupOtherDevice(String str) {
        // Returns the other group member's address, or null when BluetoothUtil finds none.
        BluetoothDevice groupOtherDevice = BluetoothUtil.getGroupOtherDevice(str);
        if (groupOtherDevice != null) {
            return groupOtherDevice.getAddress();
        }
        return null;
    }

    @Override
    public EarphoneLiveData<String> getSwitchStatusChanged() {
        return this.switchStatus;
    }

    @Override
    public boolean handleMessage(Message message) {
        // Codes other than 25005, 25006 and 25007 return false, meaning the message is not handled
        // here.
        int what = message.what;
        if (what != 25006) {
            if (what == 25005) {
                String string = message.getData().getString("arg1");
                // Requests the info broadcast and replies null at once; the reply does not wait
                // for any info to arrive.
                RenmeZoDeviceManager.getInstance().requestRenmeZoInfoBroadcast(string);
                MessengerServerHelper.INSTANCE.reply(message, null);
                return true;
            } else if (what != 25007) {
                return false;
            } else {
                // Subscribes the requester to switchStatus; this feeds the client-side live data
                // bound to 25007.
                MessengerServerHelper.INSTANCE.startListen(message, this.switchStatus);
                return true;
            }
        } else {
            // Same steps as changeRenmeZoMode, with arg2 as the mode. The resulting future,
            // including the immediate failure for an invalid address, goes back through
            // handleFuture.
            String string = message.getData().getString("arg1");
            // A missing arg2 reads as false, which selects mode 0 and "BR".
            int mode = message.getData().getBoolean("arg2") ? 1 : 0;
            MessengerServerHelper messengerServerHelper = MessengerServerHelper.INSTANCE;
            CompletableFuture future;
            if (!BluetoothAdapter.checkBluetoothAddress(string)) {
                Logger2.log(6, "m_bt_le.LeAudioRepository", "changeRenmeZoMode: addr is null.");
                future = FutureWrapper.failedFuture(MelodyException.create("addr is null"));
            } else {
                if (BitUtils.isRenmeZoSupported()) {
                    if (!PermissionUtils.hasBluetoothPermissions()) {
                        BtsdkUtils.logWarn("m_bt_le.RenmeZoDeviceManager", "changeRenmeZoModeBroadcast: no bt permissions!");
                    } else if (!BluetoothAdapter.checkBluetoothAddress(string)) {
                        BtsdkUtils.logWithAddress("m_bt_le.RenmeZoDeviceManager", "changeRenmeZoModeBroadcast, addr is invalid ", string);
                    } else {
                        BluetoothDevice remoteDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(string);
                        if (!BluetoothUtil.isRenmeZoDevice(remoteDevice)) {
                            BtsdkUtils.logWithAddress("m_bt_le.RenmeZoDeviceManager", "changeRenmeZoModeBroadcast, device is not lea ", string);
                        } else {
                            Intent intent = new Intent("oplus.bluetooth.device.action.CHANGE_LEA_MODE");
                            intent.setPackage("com.android.bluetooth");
                            intent.putExtra("android.bluetooth.device.extra.DEVICE", remoteDevice);
                            intent.putExtra("android.bluetooth.device.csip_mode", mode != 0 ? "LEA" : "BR");
                            BtsdkUtils.logDebugMessage("m_bt_le.RenmeZoDeviceManager",
                                    "changeRenmeZoModeBroadcast, addr = " + Logger2.maskAddress(string) + ", switchOpen = " + (mode != 0));
                            ReceiverRegistrar.sendBroadcast(AppContext.context, intent, "oplus.permission.OPLUS_COMPONENT_SAFE");
                        }
                    }
                }
                CompletableFuture<SetCommandDTO> completableFuture = this.pendingModeFuture;
                if (completableFuture != null) {
                    completableFuture.cancel(true);
                }
                this.switchMode = mode;
                future = this.pendingModeFuture = new FutureWrapper<>(10L, TimeUnit.SECONDS);
            }
            messengerServerHelper.complete(message, future);
            return true;
        }
    }

    /**
     * The query methods from here down answer directly through BluetoothUtil or
     * RenmeZoDeviceManager, with no messaging.
     */
    @Override
    public boolean isRenmeZoDevice(BluetoothDevice bluetoothDevice) {
        return BluetoothUtil.isRenmeZoDevice(bluetoothDevice);
    }

    @Override
    public boolean isRenmeZoOpen(String str) {
        return BluetoothUtil.isRenmeZoOpen(str);
    }

    @Override
    public boolean isLeOnlyDevice(String str) {
        return BluetoothUtil.isLeOnlyDevice(str);
    }

    @Override
    public void requestRenmeZoInfo(String str) {
        // Same broadcast request as message 25005, but with no reply.
        RenmeZoDeviceManager.getInstance().requestRenmeZoInfoBroadcast(str);
    }
}
