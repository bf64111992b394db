/*
 * Base for a Bluetooth device link. Subclasses do the actual connect, disconnect and send, while
 * this class keeps the connection state, a retry schedule and the listener set. Connection events
 * from subclasses go through onDeviceConnected and handleDeviceDisconnect. These update
 * connectionState under stateLock and post messages to a handler on the SPP/GATT thread, so the
 * notifications sent here reach listeners on that thread. Retries are decided by message 123 and
 * carried out by retryConnect on message 124. The constructor registers an adapter-state receiver
 * that release() unregisters; release also drops listeners and pending messages.
 */
package device.connection2;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.oplus.melody.btsdk.spp.common.parcel.DeviceInfo;

import java.util.concurrent.CopyOnWriteArraySet;

import app.livedata.BluetoothHelper;
import app.livedata.MelodyThreads;

import app.spp.DeviceLink;
import app.spp.ResultCallback;

import btsdk.util.BtsdkUtils;

import util.Logger2;

public abstract class DeviceConnection {

    /**
     * A copy-on-write set, so the handler can iterate while listeners are added or removed on
     * other threads without ConcurrentModificationException, and adding the same listener twice
     * keeps one entry.
     */
    public final CopyOnWriteArraySet<ConnectionListener> listeners;

    public final Context context;

    public DeviceInfo deviceInfo;

    /**
     * Taken from deviceInfo at construction; equals, hashCode and toString all key on its address.
     */
    public BluetoothDevice bluetoothDevice;

    public final TimeoutCallback timeoutCallback;

    public final Object stateLock = new Object();

    /**
     * Guarded by stateLock; starts at 3, becomes 2 in onDeviceConnected and returns to 3 in
     * handleDeviceDisconnect.
     */
    public int connectionState = 3;

    /**
     * Counts delayed retries since the last successful connection; message 123 stops scheduling
     * once it passes 7.
     */
    public int retryCount = 0;

    /**
     * True while the adapter-state receiver is registered, which makes release() run its teardown
     * at most once.
     */
    public boolean isInit = false;

    public boolean isNeedRetry = true;

    /**
     * Starts true, so the adapter-on retry in the receiver is skipped until this is cleared.
     */
    public boolean isRetryBlocked = true;

    public boolean isNeedStartDeviceConnectTimer = true;

    public boolean sppOverGatt = false;

    private final BroadcastReceiver broadcastReceiver;

    /**
     * Bound to the SPP/GATT looper, so retries and listener notifications run on that thread in
     * the order they were posted.
     */
    public final Handler handler = new Handler(MelodyThreads.getSppGattHandler().getLooper()) {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            // 123: decide on a retry, 124: retry now, 125-127: notify listeners
            switch (message.what) {
                case 123: {
                    DeviceConnection connection = DeviceConnection.this;
                    // obj must be a Boolean: false retries at once without touching retryCount,
                    // true schedules a backed-off retry.
                    boolean isNeedDelay = (Boolean) message.obj;
                    BtsdkUtils.logDebugMessage("Device", "handleJudgeRetry isNeedDelay " + isNeedDelay + "  isNeedRetry " + connection.isNeedRetry);
                    if (!connection.isNeedRetry) {
                        break;
                    }
                    if (!isNeedDelay) {
                        connection.handler.sendEmptyMessage(124);
                        break;
                    }
                    // retryCount is raised before the check, so counts 1 to 7 give delays of 2, 4,
                    // 8, 16, 32, 64 and 64 seconds; an eighth delayed request schedules nothing.
                    if (++connection.retryCount <= 7) {
                        // Dropping any queued retry first keeps at most one pending 124 message.
                        connection.handler.removeMessages(124);
                        int count = connection.retryCount;
                        // exponential backoff, capped at 64 seconds
                        long delayTime = 1000L << (count > 6 ? 6 : count);
                        BtsdkUtils.logDebugMessage("Device", "handleJudgeRetry mRetryCount " + connection.retryCount + "  delayTime " + delayTime);
                        connection.handler.sendEmptyMessageDelayed(124, delayTime);
                    }
                    break;
                }
                case 124:
                    DeviceConnection.this.retryConnect();
                    break;
                case 125:
                    for (ConnectionListener listener : DeviceConnection.this.listeners) {
                        listener.onConnected(DeviceConnection.this);
                    }
                    break;
                case 126:
                    for (ConnectionListener listener : DeviceConnection.this.listeners) {
                        // arg1 is the reason passed to handleDeviceDisconnect.
                        listener.onDisconnected(DeviceConnection.this, message.arg1);
                    }
                    break;
                case 127:
                    for (ConnectionListener listener : DeviceConnection.this.listeners) {
                        listener.onReleased(DeviceConnection.this);
                    }
                    break;
                case 128:
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Runs on the handler when posted and only calls timeoutCallback when one was given; it
     * changes no state here.
     */
    public final Runnable connectionTimeoutTask = new Runnable() {
        @Override
        public void run() {
            BtsdkUtils.logDebugRaw("Device", "stopConnectionTimeTooLongTimer:Connection time is to long..mShouldReConnect = false");
            TimeoutCallback timeoutCallback = DeviceConnection.this.timeoutCallback;
            if (timeoutCallback != null) {
                timeoutCallback.onTimeout();
            }
        }
    };

    public interface TimeoutCallback {
        void onTimeout();
    }

    public DeviceConnection(Context context, DeviceInfo deviceInfo, TimeoutCallback timeoutCallback) {
        this.broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context2, Intent intent) {
                if (TextUtils.equals(intent.getAction(), BluetoothAdapter.ACTION_STATE_CHANGED)) {
                    DeviceConnection connection = DeviceConnection.this;
                    // retry without delay once the adapter is back on
                    if (intent.getIntExtra("android.bluetooth.adapter.extra.STATE", 0) == 12 && !connection.isRetryBlocked && connection.canRetry(0)) {
                        BtsdkUtils.logDebugMessage("Device", "sendRetryMsg isNeedDelay false");
                        connection.handler.removeMessages(123);
                        Message obtain = Message.obtain();
                        obtain.what = 123;
                        obtain.obj = Boolean.FALSE;
                        connection.handler.sendMessage(obtain);
                    }
                }
            }
        };
        this.listeners = new CopyOnWriteArraySet<>();
        // The application context is kept for both registering and unregistering the receiver, so
        // the two calls use the same context object.
        this.context = context.getApplicationContext();
        this.deviceInfo = deviceInfo;
        this.bluetoothDevice = deviceInfo.getDevice();
        this.timeoutCallback = timeoutCallback;
        // isInit is false in every fresh object, so registration happens once per instance and
        // release() undoes it.
        if (!this.isInit) {
            this.isInit = true;
            this.context.registerReceiver(this.broadcastReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
        }
    }

    /**
     * The base check ignores reason and allows a retry only while the adapter is enabled;
     * subclasses can override it.
     */
    public boolean canRetry(int reason) {
        return BluetoothHelper.instance.isEnabled();
    }

    public abstract void disconnect();

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        DeviceConnection deviceConnection = (DeviceConnection) obj;
        String address = this.bluetoothDevice.getAddress();
        BluetoothDevice bluetoothDevice = deviceConnection.bluetoothDevice;
        return address.equals(bluetoothDevice == null ? "" : bluetoothDevice.getAddress());
    }

    public int getConnectState() {
        int state;
        // Reads under stateLock so callers see the latest value written by the event methods.
        synchronized (this.stateLock) {
            state = this.connectionState;
        }
        return state;
    }

    public abstract DeviceInfo getDeviceInfo();

    public abstract int getDeviceType();

    /**
     * Sets the state to 3 under the lock, then posts message 126 outside it, so listeners are not
     * called while stateLock is held. No retry is requested here.
     */
    public void handleDeviceDisconnect(DeviceLink deviceLink, int reason) {
        synchronized (this.stateLock) {
            StringBuilder builder = new StringBuilder();
            builder.append("handleDeviceDisconnect reason ");
            builder.append(reason);
            builder.append(", mConnectionState: ");
            builder.append(this.connectionState);
            builder.append(", device: ");
            DeviceInfo deviceInfo = this.deviceInfo;
            builder.append(deviceInfo != null ? deviceInfo.getDevice() : null);
            BtsdkUtils.logDebugError("Device", builder.toString(), null);
            this.connectionState = 3;
        }
        Message obtain = Message.obtain();
        obtain.what = 126;
        obtain.arg1 = reason;
        obtain.obj = deviceLink;
        this.handler.sendMessage(obtain);
    }

    @Override
    public int hashCode() {
        BluetoothDevice bluetoothDevice = this.bluetoothDevice;
        if (bluetoothDevice == null) {
            return super.hashCode();
        }
        return bluetoothDevice.getAddress().hashCode();
    }

    public abstract boolean isConnected();

    /**
     * Resetting retryCount means a later backoff starts again at 2 seconds.
     */
    public void onDeviceConnected(DeviceLink deviceLink, BluetoothDevice bluetoothDevice) {
        BtsdkUtils.logDebugMessage("Device", "onDeviceConnected device " + Logger2.maskAddress(bluetoothDevice.getAddress()));
        synchronized (this.stateLock) {
            this.connectionState = 2;
        }
        this.retryCount = 0;
        Message obtain = Message.obtain();
        obtain.what = 125;
        obtain.obj = deviceLink;
        this.handler.sendMessage(obtain);
    }

    public abstract void onConnectionChanged(int state);

    public void connect() {
    }

    /**
     * The base class sends nothing, returns -10 and never calls resultCallback.
     */
    public int sendCommand(byte[] data, ResultCallback<Void> resultCallback) {
        return -10;
    }

    /**
     * Runs once per registration. It unregisters the receiver, then clears listeners and drops
     * queued handler messages before disconnect(), so pending retries never run and notifications
     * posted during disconnect() reach no listener.
     */
    public void release() {
        BtsdkUtils.logWarn("Device", "m_spp_le.release mIsInit " + this.isInit);
        if (!this.isInit) {
            return;
        }
        this.isInit = false;
        this.context.unregisterReceiver(this.broadcastReceiver);
        this.listeners.clear();
        Handler handler = this.handler;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        disconnect();
    }

    /**
     * Called for message 124; empty in the base class.
     */
    public void retryConnect() {
    }

    /**
     * Does nothing while isNeedStartDeviceConnectTimer is true; otherwise sets it back to true and
     * removes connectionTimeoutTask from the handler.
     */
    public void stopConnectionTimeoutTimer() {
        BtsdkUtils.logDebugRaw("Device", "stopConnectionTimeTooLongTimer,and time out = 300000, mHandler  " + this.handler + ", mIsNeedStartDeviceConnectTimer = " + this.isNeedStartDeviceConnectTimer);
        if (this.isNeedStartDeviceConnectTimer) {
            return;
        }
        this.isNeedStartDeviceConnectTimer = true;
        this.handler.removeCallbacks(this.connectionTimeoutTask);
    }

    @Override
    public String toString() {
        BluetoothDevice bluetoothDevice = this.bluetoothDevice;
        if (bluetoothDevice == null) {
            return super.toString();
        }
        String deviceName = BluetoothHelper.instance.getDeviceName(bluetoothDevice);
        if (TextUtils.isEmpty(deviceName)) {
            return Logger2.maskAddress(this.bluetoothDevice.getAddress());
        }
        StringBuilder builder = new StringBuilder(" ");
        builder.append(Logger2.maskAddress(this.bluetoothDevice.getAddress()));
        builder.append(" (");
        builder.append(Logger2.maskName(deviceName));
        builder.append("), state = ");
        builder.append(this.connectionState);
        builder.append(", isSppOverGatt = ");
        builder.append(this.sppOverGatt);
        return builder.toString();
    }
}
