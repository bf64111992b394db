/*
 * Manages one Bluetooth LE GATT link to a single device and runs writes on it one at a time.
 * connect opens the link under a 30 s timer. GattCallback moves each stack event onto the shared
 * handler. The status 133 paths tear the link down and reconnect at once. write starts a command
 * directly when nothing is executing and notifications are ready, otherwise it queues it, and
 * onSuccessfulCommand starts the next, each under a 3 s command timer. closeWithReason fails every
 * pending command, releases the gatt (after 1 s while isProfileIdle is false) and reports the
 * reason through the ConnectionCallback.
 */
package app.bluetooth.gatt;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.os.Handler;

import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;

import app.bluetooth.DispatchRunnable;
import app.dispatch.ActionRunnable;
import app.livedata.MelodyThreads;
import app.livedata.BluetoothHelper;
import app.spp.DeviceLink;
import app.spp.ResultCallback;
import app.task.SwitchRunnable;
import bluetooth.util.BluetoothUtil;
import btsdk.util.BtsdkUtils;
import codec.HexUtils;
import util.Logger2;

@SuppressLint("NewApi")
public class GattConnection implements DeviceLink {
    /**
     * Last argument of the command-timeout task; the three GattTimeoutTask fields differ only by
     * this value (0, 2 and 1).
     */
    private static final int FLAG = 0; 
    private static final String TAG = "m_bt_le.GattConnection";


    public final BluetoothDevice device;
    public final Context context;
    /**
     * Shared handler from MelodyThreads: all timers and callback tasks of this link are posted
     * here, so they run one after another on its thread.
     */
    public final Handler handler = MelodyThreads.getSppGattHandler();
    public final ConnectionCallback connectionCallback;
    public BluetoothGatt gatt;
    /**
     * Pending commands in arrival order, taken one at a time by onSuccessfulCommand and failed all
     * together by closeWithReason.
     */
    public final Queue<GattCommand> commandQueue = new LinkedBlockingQueue();
    /**
     * Each timer is a single runnable instance, so handler.removeCallbacks on it cancels an
     * earlier postDelayed; every re-arm removes before posting.
     */
    public final Runnable commandTimeout = new GattTimeoutTask(this, FLAG);
    public final Runnable connectTimeout = new GattTimeoutTask(this, 2);
    public final Runnable notifyTimeout = new SwitchRunnable(this, 17);
    public final Runnable delayedCloseGatt = new GattTimeoutTask(this, 1);
    /**
     * Set by disconnect for reason 1002; while true, write rejects new commands and
     * onSuccessfulCommand closes the link instead of starting the next one.
     */
    public boolean forceDisconnect = false;
    public boolean debugEnabled = true;
    /**
     * Together with gattState 2 it makes isNotificationReady true and lets write start a command
     * at once; cleared on connect and on close.
     */
    public boolean notificationOk = false;
    /**
     * Read and written only through synchronized accessors; connect sets 1, closeWithReason sets
     * 3, and connect returns early while it is 1 or 2.
     */
    public int gattState = 0;
    public int retryTimes = 0;
    public long lastActivityTime = 0;
    /**
     * At most one command in flight; null means the next write may start directly.
     */
    public GattCommand executingCommand = null;
    /**
     * 1 at creation, 2 on entering connect, 3 once connectGatt is issued, 6 when status 133
     * arrives while it was 3.
     */
    public int connectState = 1;

    public GattConnection(Context context, BluetoothDevice bluetoothDevice, ConnectionCallback connectionCallback) {
        this.context = context;
        this.device = bluetoothDevice;
        this.connectionCallback = connectionCallback;
        this.connectState = 1;
        BtsdkUtils.logVerbose(TAG, "init, this = " + this);
    }

    public final synchronized void setGattState(int gattState) {
        this.gattState = gattState;
    }

    public final void forceClose() {
        BtsdkUtils.logWarn(TAG, "close REASON_FORCE_CLOSE");
        closeWithReason(1002);
    }

    /**
     * Runs even with no gatt: the state still becomes 3 and the callback still gets
     * onDisconnected, so callers always hear of the close.
     */
    public final void closeWithReason(int reason) {
        BtsdkUtils.logWarn(TAG, "close gatt Closing..., reason = " + reason + ", " + this);
        if (gatt != null) {
            cancelTimeout();
            // Every queued command fails with "Got disconnected" before the link goes, so no
            // caller waits on a command that can no longer run.
            while (!commandQueue.isEmpty()) {
                GattCommand cmd = commandQueue.poll();
                if (cmd != null) {
                    cmd.onFailure(new RuntimeException("Got disconnected"));
                }
            }
            if (executingCommand != null) {
                executingCommand.onFailure(new RuntimeException("Got disconnected"));
                executingCommand = null;
            }
            // Removing an earlier delayed close first keeps at most one pending.
            handler.removeCallbacks(delayedCloseGatt);
            // While the device profile is not idle the release waits 1 s through delayedCloseGatt;
            // otherwise the gatt is released now.
            if (!isProfileIdle()) {
                BtsdkUtils.logVerbose(TAG, "close, post delay to closeGatt, " + this);
                handler.postDelayed(delayedCloseGatt, 1000L);
            } else {
                releaseGatt();
            }
            notificationOk = false;
        }
        setGattState(3);
        connectionCallback.onDisconnected(reason);
    }

    @SuppressLint("MissingPermission")
    public final void releaseGatt() {
        if (gatt != null) {
            try {
                gatt.disconnect();
                gatt.close();
            } catch (Throwable mTh) {
                BtsdkUtils.logDebugError(TAG, "mGatt.close()", mTh);
                try {
                    gatt.disconnect();
                    gatt.close();
                } catch (Throwable th2) {
                    BtsdkUtils.logDebugError(TAG, "mGatt.close() again", th2);
                }
            }
            gatt = null;
            BtsdkUtils.logWarn(TAG, "closeGatt ok. " + this);
        }
    }

    /**
     * One callback per link, handed to connectGatt; the tasks it posts reach this link through its
     * owner field.
     */
    public final GattCallback gattCallback = new GattCallback();

    /**
     * The GATT callback of this link. Each callback is handed to the handler as a task that reads
     * the link back through owner.
     */
    public class GattCallback extends BluetoothGattCallback {
        private static final int FLAG = 0;
        public final GattConnection owner = GattConnection.this;

        @Override
        public void onMtuChanged(BluetoothGatt bluetoothGatt, int mtu, int status) {
            // The MTU change is handled later on the handler thread; the superclass call comes
            // after the post.
            handler.post(new GattCallbackTask(this, mtu, status, 0));
            super.onMtuChanged(bluetoothGatt, mtu, status);
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt bluetoothGatt, int status, int newState) {
            BtsdkUtils.logDebugRaw(TAG, "onConnectionStateChange, status = " + status + ", newState = " + newState + ", " + GattConnection.this);
            // 133 is the generic GATT error: drop the connection and connect again
            if (status == 133) {
                // The order matters: forceClose sets gattState 3 and reports 1002, then the
                // delayed close it may have posted is removed and the gatt released now, so
                // connect finds state 3 rather than 1 or 2 and opens a fresh link.
                cancelTimeout();
                if (gatt != null && connectState == 3) {
                    connectState = 6;
                }
                forceClose();
                handler.removeCallbacks(delayedCloseGatt);
                releaseGatt();
                connect();
                return;
            }
            // Other state changes are handled 100 ms later on the handler, with newState and
            // status passed along.
            handler.postDelayed(new GattCallbackTask(this, newState, status, 1), 100L);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt bluetoothGatt, int i) {
            BtsdkUtils.logDebugRaw(TAG, new StringBuilder().append("onServicesDiscovered, status = ").append(i).append(", ").append(GattConnection.this).toString());
            // Same teardown and reconnect as status 133 in onConnectionStateChange.
            if (i == 133) {
                cancelTimeout();
                if (gatt != null && connectState == 3) {
                    connectState = 6;
                }
                forceClose();
                handler.removeCallbacks(delayedCloseGatt);
                releaseGatt();
                connect();
                return;
            }
            handler.post(new ServiceDiscoveryTask(this, bluetoothGatt, i, 0));
        }


        @Override
        public void onCharacteristicRead(BluetoothGatt bluetoothGatt, BluetoothGattCharacteristic characteristic, byte [] value, int status) {
            handler.post(new DispatchRunnable(this, status, value, 3));
        }


        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            handler.post(new DispatchRunnable(this, characteristic, status, 2));
        }



        @Override
        public void onCharacteristicChanged(BluetoothGatt bluetoothGatt, final BluetoothGattCharacteristic characteristic, final byte[] value) {
            // The value array of this event goes with the characteristic, so the task sees the
            // bytes of this notification.
            handler.post(new ActionRunnable(this, characteristic, value, 3));
        }


        @Override
        public void onDescriptorWrite(BluetoothGatt bluetoothGatt, BluetoothGattDescriptor bluetoothGattDescriptor, int i) {
            BtsdkUtils.logDebugRaw(TAG, "onDescriptorWrite, status = " + i + ", " + GattConnection.this);
            // The notify timer is stopped first, so no retryNotification follows even when status
            // 133 triggers a reconnect.
            stopNotifyTimeout();
            if (i == 133) {
                cancelTimeout();
                if (gatt != null && connectState == 3) {
                    connectState = 6;
                }
                forceClose();
                handler.removeCallbacks(delayedCloseGatt);
                releaseGatt();
                connect();
                return;
            }
            handler.post(new UiTask(this, i, 0));
        }
    }

    /**
     * No connection state arrived within 30 s of connectGatt: the attempt is given up and the
     * owner is told (reason 1002 through forceClose).
     */
    public final void onConnectGattTimeout() {
        BtsdkUtils.logWarn(TAG, "connect gatt timeout, " + this);
        cancelTimeout();
        forceClose();
    }
    /**
     * Cancels a pending notifyTimeout; used on descriptor write and when retryNotification stops
     * retrying.
     */
    private void stopNotifyTimeout() {
        BtsdkUtils.logDebugRaw(TAG, "stopNotifyTimeout");
        handler.removeCallbacks(notifyTimeout);
    }


    /**
     * connectState becomes 2 even when nothing else happens: with Bluetooth off, with gattState 1
     * or 2, or with no device, only a log follows.
     */
    public void connect() {
        connectState = 2;
        BluetoothHelper bluetoothHelper = BluetoothHelper.instance;
        BtsdkUtils.logDebugRaw(TAG, "connect, isBluetoothEnabled = " + bluetoothHelper.isEnabled() + ", " + this);
        if (bluetoothHelper.isEnabled()) {
            BtsdkUtils.logDebugRaw(TAG, "start real gatt connect: Connecting to, this = " + this + ", mGatt " + this.gatt);
            if (gattState == 1 || gattState == 2) {
                return;
            }
            if (device == null) {
                BtsdkUtils.logErrorMessage(TAG, "startActiveConnect The device is null when start active connect.");
                return;
            }
            // The callback is cast to GattDevice.DeviceCallback, so a link built with any other
            // ConnectionCallback throws ClassCastException here.
            GattDevice gattDevice = ((GattDevice.DeviceCallback) this.connectionCallback).owner;
            boolean canDisconnect = false;
            GattConnection gattConnection = gattDevice.mainGatt;
            // Message 127 is sent only when both links exist and neither is in state 2; for
            // example main in 3 with sub null gives false and nothing is sent.
            boolean mainIsIdle = gattConnection != null && gattConnection.getGattState() != 2;
            GattConnection gattConnection2 = gattDevice.subGatt;
            boolean subIsIdle = gattConnection2 != null && gattConnection2.getGattState() != 2;
            if (mainIsIdle && subIsIdle) {
                canDisconnect = true;
            }
            if (canDisconnect) {
                gattDevice.handler.sendEmptyMessage(127);
            }
            // State and the 30 s timer are set before connectGatt, so a second connect meanwhile
            // returns early and the timer covers the whole attempt.
            setGattState(1);
            connectState = 3;
            startConnectGattTimeout();
            // autoConnect false; transport 2 is BluetoothDevice.TRANSPORT_LE.
            gatt = device.connectGatt(context, false, gattCallback, 2);
            notificationOk = false;
            lastActivityTime = System.currentTimeMillis();
            return;
        }
        BtsdkUtils.logErrorMessage(TAG, "Bluetooth is not enabled, just wait for it to be enabled!");
    }

    /**
     * Remove-then-post keeps one pending connect timer, and each attempt restarts the full 30 s.
     */
    private void startConnectGattTimeout() {
        long timeoutTime = 30000;
        BtsdkUtils.logDebugRaw(TAG, "startConnectGattTimeout, timeoutTime: " + timeoutTime);
        handler.removeCallbacks(connectTimeout);
        handler.postDelayed(connectTimeout, timeoutTime);
    }

    /**
     * With a command in flight nothing closes here; for reason 1002 forceDisconnect makes
     * onSuccessfulCommand close once that command ends.
     */
    public void disconnect(int reason) {
        BtsdkUtils.logDebugRaw(TAG, "begin disconnect, mExecutingCommand = " + executingCommand + ", reason = " + reason);
        boolean forceDisconnect = false;
        if (reason == 1002) {
            forceDisconnect = true;
        }
        this.forceDisconnect = forceDisconnect;
        if (this.executingCommand == null) {
            closeWithReason(reason);
        } else {
            BtsdkUtils.logDebugRaw(TAG, "Waiting for current command to finish");
        }
    }

    /**
     * Returns null, with a log, when there is no gatt, no such service among those discovered, or
     * no such characteristic in it.
     */
    public final BluetoothGattCharacteristic findCharacteristic(UUID serviceUuid, UUID characteristicUUuid) {
        BluetoothGattCharacteristic characteristic;
        BluetoothGatt bluetoothGatt = gatt;
        BluetoothGattService mService = null;
        if (bluetoothGatt != null) {
            mService = bluetoothGatt.getService(serviceUuid);
        }
        if (mService != null) {
            characteristic = mService.getCharacteristic(characteristicUUuid);
            if (characteristic != null) {
                BtsdkUtils.logDebugError(TAG, "getCharacteristic, getUuid: " + characteristic.getUuid() + ", c: " + characteristic, null);
                return characteristic;
            }
            BtsdkUtils.logDebugError(TAG, "Characteristic not found: " + characteristicUUuid, null);
            return null;
        }
        BtsdkUtils.logDebugError(TAG, "Service not found: " + serviceUuid, null);
        return null;
    }

    public synchronized int getGattState() {
        return this.gattState;
    }

    public synchronized boolean isNotificationReady() {
        boolean z;
        z = this.gattState == 2 && this.notificationOk;
        return z;
    }

    /**
     * Uses the profile connection state from BluetoothUtil: 0 or 3 gives true, any other value
     * such as 2 gives false.
     */
    public synchronized boolean isProfileIdle() {
        int connectionState = BluetoothUtil.getRenmeZoConnectionState(device);
        if (connectionState != 0) {
            return connectionState == 3;
        }
        return true;
    }

    /**
     * Cancels the command timer, then either closes with 1002 if a forced disconnect is waiting or
     * starts the next queued command under a fresh 3 s timer.
     */
    public final synchronized void onSuccessfulCommand() {
        BtsdkUtils.logDebugRaw(TAG, "onSuccessfulCommand, mIsForceDisconnect = " + forceDisconnect + ", mCommandList.size: " + commandQueue.size() + ", cmd: " + executingCommand);
        cancelTimeout();
        if (forceDisconnect) {
            forceDisconnect = false;
            executingCommand = null;
            closeWithReason(1002);
            return;
        }
        // poll returns null on an empty queue, leaving executingCommand null so the next write
        // starts directly.
        executingCommand = commandQueue.poll();
        if (executingCommand != null) {
            if (debugEnabled) {
                BtsdkUtils.logDebugRaw(TAG, "onSuccessfulCommand Executing queued command: " + executingCommand);
            }
            startTimeout(3000L);
            GattCommand gattCommand = executingCommand;
            if (gattCommand != null) {
                gattCommand.onSuccess(gatt);
            }
        } else {
            BtsdkUtils.logDebugRaw(TAG, "onSuccessfulCommand No command in queue");
        }
    }

    /**
     * Three retries then a close: calls with retryTimes 0, 1 and 2 raise it to 1, 2 and 3 and
     * retry; the call at 3 resets it to 0 and forceCloses unless notifications became ready.
     */
    public final void retryNotification() {
        BtsdkUtils.logWarn(TAG, "retryNotification, notify time out\uff0c retry if need. mIsNotificationOK = " + notificationOk + ", retryTimes = " + retryTimes + ", " + this);
        if (notificationOk || retryTimes >= 3) {
            stopNotifyTimeout();
            retryTimes = 0;
            if (!notificationOk) {
                BtsdkUtils.logWarn(TAG, "retryNotification close gatt");
                forceClose();
                return;
            }
            return;
        }
        retryTimes++;
        setNotification(GattDevice.DEFAULT_UUID, GattDevice.NOTIFY_UUID, true);
    }

    @SuppressLint("MissingPermission")
    public void setNotification(UUID serviceUuid, UUID characterUuid, boolean useIndications) {
        BtsdkUtils.logDebugRaw(TAG, "setNotification, this = " + this);
        // The timer is armed before any step below, so a failed enable or missing characteristic
        // still leads to retryNotification on expiry.
        startNotifyTimeout(3000L);
        BluetoothGattCharacteristic characteristic = findCharacteristic(serviceUuid, characterUuid);
        BluetoothGatt bluetoothGatt = gatt;
        if (bluetoothGatt != null && characteristic != null) {
            if (!bluetoothGatt.setCharacteristicNotification(characteristic, true)) {
                BtsdkUtils.logErrorMessage(TAG, "setNotification Failed tosetCharacteristicNotification " + this);
                // On a local enable failure the descriptor step is not posted; only the timer
                // already armed remains.
                return;
            }
            BtsdkUtils.logDebugMessage(TAG, "setNotification setCharacteristicNotification success " + this);
        }
        // Posted even when the gatt or characteristic is null, in which case the local enable step
        // was skipped.
        handler.postDelayed(new NotificationSetter(this, characteristic, useIndications), 100);
    }

    private void startNotifyTimeout(long time) {
        BtsdkUtils.logDebugRaw(TAG, "startNotifyTimeout");
        handler.removeCallbacks(notifyTimeout);
        handler.postDelayed(notifyTimeout, time);
    }

    /**
     * Re-arming removes the pending command timer first, so only the latest start counts.
     */
    public final void startTimeout(long timeOut) {
        if (debugEnabled) {
            BtsdkUtils.logDebugRaw(TAG, "Starting timeout");
        }
        handler.removeCallbacks(commandTimeout);
        handler.postDelayed(commandTimeout, timeOut);
    }

    public final void cancelTimeout() {
        if (debugEnabled) {
            BtsdkUtils.logDebugRaw(TAG, "Canceling timeout");
        }
        handler.removeCallbacks(commandTimeout);
    }

    /**
     * Builds a GattWriteCommand for the characteristic; without one the callback, if any, gets
     * error 2002 and nothing is queued.
     */
    public void write(UUID serviceUuid, UUID uuid2, byte[] msgData, ResultCallback<Void> resultCallback, String cmd) {
        if (debugEnabled) {
            BtsdkUtils.logDebugRaw(TAG, "write, this = " + this + ", data: " + HexUtils.toHexString(msgData));
        }
        BluetoothGattCharacteristic characteristic = findCharacteristic(serviceUuid, uuid2);
        if (characteristic != null) {
            lastActivityTime = System.currentTimeMillis();
            GattWriteCommand command = new GattWriteCommand(characteristic, msgData, resultCallback, cmd);
            // The lock makes the check of forceDisconnect and executingCommand and the
            // start-or-queue choice one step against onSuccessfulCommand, which is synchronized on
            // the same object.
            synchronized(this) {
                BtsdkUtils.logDebugRaw(TAG, "runCommand-------->, forceDisconnect = " + forceDisconnect + ", isNotificationOK: " + notificationOk + ", " + this);
                if (forceDisconnect) {
                    BtsdkUtils.logDebugRaw(TAG, "Rejecting new command since we're disconnecting");
                    command.onFailure(new RuntimeException("Disconnecting"));
                } else if (null == executingCommand && notificationOk) {
                    if (debugEnabled) {
                        BtsdkUtils.logDebugRaw(TAG, "Starting command directly: , mCommandList.size: " + commandQueue.size() + ", cmd: " + command);
                    }
                    // The 3 s timer is armed before the write is issued, so a write that never
                    // completes still times out.
                    startTimeout(3000L);
                    executingCommand = command;
                    command.onSuccess(gatt);
                } else {
                    if (debugEnabled) {
                        BtsdkUtils.logDebugRaw(TAG, "Queuing command, list.size: " + commandQueue.size() + ", cmd: " + command + ", exeCmd: " + executingCommand);
                    }
                    commandQueue.offer(command);
                }
            }
        } else {
            BtsdkUtils.logDebugRaw(TAG, "Write failed!");
            if (resultCallback != null) {
                resultCallback.onError(new RuntimeException("Write failed. Didn't find characteristic!"), 2002);
            }
        }
    }


    @Override
    public String toString() {
        BluetoothDevice bluetoothDevice = this.device;
        return Logger2.maskAddress(bluetoothDevice != null ? bluetoothDevice.getAddress() : "null") + ", gattState: " + this.gattState + ", notificationOK: " + this.notificationOk + ", profileState: " + BluetoothUtil.getRenmeZoConnectionState(this.device);
    }
}
