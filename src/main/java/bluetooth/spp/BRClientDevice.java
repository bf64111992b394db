/*
 * Drives the client-side connection to a classic Bluetooth device over one SppClientConnection
 * command channel. The constructor builds that connection, a private HandlerThread and a
 * bond-state receiver only when a support config exists for the product. connect() moves the
 * device state from disconnected (3) to connecting (1) and posts to that thread, whose
 * handleMessage cancels discovery and hands the device to the connection's connect handler.
 * Received bytes reach the device listeners through connectionCallback. closeConnection and
 * disconnect undo this, and bond removal clears the connection's bonded flag so canRetry refuses.
 */
package bluetooth.spp;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;


import app.livedata.BluetoothHelper;
import app.spp.BluetoothBaseConnection;
import app.spp.ResultCallback;
import app.spp.SppDevice;

import bluetooth.util.BluetoothUtil;
import bluetooth.util.IdGenerator;

import com.oplus.melody.btsdk.manager.support.SupportDeviceConfig;
import com.oplus.melody.btsdk.multidevice.DeviceInfoManager;
import com.oplus.melody.btsdk.spp.common.parcel.DeviceInfo;

import config.BluetoothConfig;

import device.connection2.ConnectionListener;
import device.connection2.DeviceConnection;

import java.util.UUID;

import btsdk.util.BtsdkUtils;

import util.Logger2;
import util.ReceiverRegistrar;

import app.support.SupportConfigManager;

/**
 * Handles the connect/disconnect/send/receive operation of a BR device from the
 * client side.
 */
public class BRClientDevice extends SppDevice implements Handler.Callback {
    /**
     * Looper thread behind handler2; created in initCommandConnection and quit by disconnect or by
     * message 6.
     */
    public HandlerThread handlerThread;
    /**
     * Handler on handlerThread that dispatches to this object's handleMessage; null before
     * initCommandConnection and after teardown, which is why every use checks it.
     */
    public Handler handler2;
    /**
     * Stays null when no support config is found, in which case connect and disconnect return at
     * once and sendCommand returns -10.
     */
    public SppClientConnection commandConnection;
    /**
     * Added to the command connection's dataListeners in initCommandConnection and removed in
     * disconnect; it forwards only data from the current command connection, to every non-null
     * listener.
     */
    public final DataListener connectionCallback = new DataListener() {
        @Override
        public void onDataReceived(BluetoothBaseConnection record, byte[] data) {
            BRClientDevice connectedDevice = BRClientDevice.this;
            if (record != connectedDevice.commandConnection) {
                return;
            }
            for (ConnectionListener obj : connectedDevice.listeners) {
                if (obj != null) {
                    obj.onDataReceived(BRClientDevice.this, data);
                }
            }
        }
    };
    /**
     * Lets disconnect unregister bondStateReceiver at most once.
     */
    public boolean receiverRegistered = false;
    /**
     * Passes only bond-state-changed broadcasts on to handleBTDeviceBondStateChanged.
     */
    public final BroadcastReceiver bondStateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (TextUtils.equals(action, "android.bluetooth.device.action.BOND_STATE_CHANGED")) {
                BRClientDevice.this.handleBTDeviceBondStateChanged(intent);
            }
        }
    };

    public BRClientDevice(Context context, DeviceInfo deviceInfo, DeviceConnection.TimeoutCallback callback) {
        super(context, deviceInfo, null);
        // The lookup result is required, since getProductId is called on it next.
        if (this.deviceInfo == null) {
            this.deviceInfo = DeviceInfoManager.getInstance().getDeviceInfo(bluetoothDevice);
        }
        int productId = this.deviceInfo.getProductId();
        SupportDeviceConfig support = SupportConfigManager.SingletonHolder.INSTANCE.getSupportConfig(productId, this.deviceInfo.getDeviceName());
        // Without a support config no command connection, handler thread or receiver is created.
        if (support != null) {
            String uuid = support.mUuid;
            // A non-empty configured UUID string replaces the default SppDevice.SERVICE_UUID;
            // UUID.fromString throws IllegalArgumentException for a malformed string.
            if (!TextUtils.isEmpty(uuid)) {
                this.initCommandConnection(UUID.fromString(uuid));
            } else {
                this.initCommandConnection(SppDevice.SERVICE_UUID);
            }
        }
    }

    @Override
    public DeviceInfo getDeviceInfo() {
        return this.deviceInfo;
    }

    @Override
    public boolean isConnected() {
        synchronized (this.stateLock) {
            // connected
            return this.connectionState == 2;
        }
    }

    /**
     * Retry is allowed only when Bluetooth is on, the device is in state 3, its address is among
     * the bonded devices, and the command connection is in connect mode 2 with bonded still set;
     * each failed check returns false.
     */
    @Override
    public boolean canRetry(int reason) {
        if (!BluetoothHelper.instance.isEnabled()) {
            return false;
        }

        synchronized (stateLock) {
            // only retry from the disconnected state
            if (connectionState != 3) {
                return false;
            }
        }

        BluetoothDevice device = this.bluetoothDevice;
        if (device == null) {
            return false;
        }

        if (!BluetoothUtil.isInBondedDevices(device.getAddress())) {
            // device is not bonded
            BtsdkUtils.logErrorMessage("BRClientDevice", "checkNeedRetry, deviceAddress is not in bonded devices, ignore");
            return false;
        }
        SppClientConnection connection = commandConnection;
        // connect sets connect mode 2 and closeClientCommand replaces it with 1, so a deliberate
        // close stops further retries.
        return connection != null && connection.connectMode == 2 && connection.bonded;
    }

    @Override
    public void connect() {
        synchronized (stateLock) {
            if (commandConnection == null) {
                BtsdkUtils.logDebugMessage("BRClientDevice", "connect: mCommandBRClientConnection == null return...");
                return;
            }

            BtsdkUtils.logDebugMessage("BRClientDevice", "connect: start connect....");
            BtsdkUtils.logDebugMessage("BRClientDevice", "m_spp_le.connect(), mConnectionState is : " + connectionState + "  mBluetoothDevice " + Logger2.formatAddress(bluetoothDevice.getAddress()));

            // Only state 3 may start a connect; switching to 1 under stateLock makes concurrent
            // calls return early, so one attempt runs per disconnected period.
            if (connectionState != 3) {
                BtsdkUtils.logDebugMessage("BRClientDevice", "connect(), mConnectionState is : " + connectionState + ", return it");
                return;
            }

            connectionState = 1;
        }

        // Clears the flag that closeClientCommand sets, marking this as an active connect.
        synchronized (this) {
            disconnecting = false;
        }

        handler.sendEmptyMessage(127);

        SppClientConnection connection = commandConnection;
        synchronized (connection) {
            // Mode 2 lets canRetry permit retries and makes closeConnect2 skip sending the
            // disconnect flag.
            connection.connectMode = 2;
        }

        Handler handler2 = this.handler2;
        // The socket connect itself runs on handlerThread as message 1 carrying the Bluetooth
        // device.
        if (handler2 != null) {
            Message message = Message.obtain(handler2, 1, bluetoothDevice);
            message.sendToTarget();
        }

    }

    /**
     * Any reason leads to a non-forced close, which posts message 3 to handler2 instead of closing
     * on the calling thread.
     */
    @Override
    public void onConnectionChanged(int reason) {
        this.closeConnection(false);
    }

    @Override
    public void retryConnect() {
        this.connect();
    }

    /**
     * Runs on handlerThread. Message 1 starts a socket connect, 3 closes the command channel, 4
     * closes it and marks the device disconnected when the channel reports 3, and 6 stops the
     * thread and drops its queue; the method always returns false.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 1: {
                BluetoothDevice device = (BluetoothDevice) msg.obj;
                BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                // Discovery is cancelled first because an ongoing scan slows a Bluetooth socket
                // connect.
                if (BluetoothHelper.instance.isDiscovering(adapter)) {
                    adapter.cancelDiscovery();
                }
                SppClientConnection connection = commandConnection;
                if (Logger2.DEBUG) {
                    BtsdkUtils.logDebugDetail(connection.tag, "start to create the connect : " + connection.state + ", device: " + device, null);
                }
                synchronized (connection.stateLock) {
                    BtsdkUtils.logDebugMessage(connection.tag, "enter to modify the state");
                    // The connection must itself be idle in state 3; otherwise the message is
                    // dropped and the device state set by connect stays at 1.
                    if (connection.state != 3) {
                        BtsdkUtils.logDebugMessage(connection.tag, "startConnect, mState is : " + connection.state + ", return it");
                        return false;
                    }
                    connection.state = 1;
                }
                synchronized (connection) {
                    // Marking bonded here keeps startSocketConnect2 from aborting; the bond
                    // receiver clears it again when the bond is removed.
                    connection.bonded = true;
                }
                // Drops packets left from an earlier session before the connect handler starts the
                // new one.
                connection.blockingDeque.clear();
                Message.obtain(connection.connectHandler, 1, device).sendToTarget();
                break;
            }

            case 3: {
                /*
                 * close handler of BR client device
                 */
                this.closeClientCommand();
                break;
            }
            case 4: {
                int state = commandConnection.closeConnect2();
                Logger2.debug("BRClientDevice", "handleCloseDataClientConnection, commandConnectionState is : " + state);

                // Only a result of 3 moves the device to disconnected; a result of 4, returned
                // while the disconnect flag is still queued, leaves the device state unchanged.
                if (state == 3) {
                    synchronized (stateLock) {
                        BtsdkUtils.logDebugMessage("BRClientDevice", "handleCloseCommandClientConnection, set handleCloseCommandClientConnection to DEVICE_DISCONNECTED");

                        connectionState = 3;
                    }
                }
                break;
            }
            case 6:
                // Same thread teardown as disconnect, triggered by a message; quitting the looper
                // also discards the messages still pending on it.
                if (this.handlerThread != null) {
                    this.handlerThread.quit();

                    this.handlerThread = null;
                }

                if (this.handler2 != null) {
                    // remove the pending message of client device
                    this.handler2.removeCallbacksAndMessages(null);
                    this.handler2 = null;
                }
                break;

            default:
                break;
        }

        return false;
    }

    @Override
    public int getDeviceType() {
        return 101;
    }

    /**
     * Forced close plus full teardown: closes the channel on the calling thread, unregisters the
     * bond receiver, detaches connectionCallback, stops handlerThread, then quits the connection's
     * connect, write and read threads, nulling each so a repeat call skips it.
     */
    @Override
    public void disconnect() {
        if (this.commandConnection == null) {
            return;
        }
        // Runs before the handler threads stop, since a forced close calls closeClientCommand
        // directly rather than posting message 3.
        this.closeConnection(true);
        if (receiverRegistered) {
            receiverRegistered = false;
            ReceiverRegistrar.unregisterReceiver(context, bondStateReceiver);
        }

        this.commandConnection.dataListeners.remove(connectionCallback);

        if (this.handlerThread != null) {
            this.handlerThread.quit();

            this.handlerThread = null;
        }

        if (this.handler2 != null) {
            // remove the pending message of client device
            this.handler2.removeCallbacksAndMessages(null);
            this.handler2 = null;
        }
        SppClientConnection spp = this.commandConnection;
        if (spp.connectThread != null) {
            spp.connectThread.quit();
            spp.connectThread = null;
        }
        if (spp.writeThread != null) {
            spp.writeThread.quit();
            spp.writeThread = null;
        }
        if (spp.readThread != null) {
            spp.readThread.quit();
            spp.readThread = null;
        }
    }

    /**
     * The callback is stored under a fresh request id before the packet is queued, so the write
     * loop can find it after writing; the return value is 10 when queued and -10 without a command
     * connection, not a sign that the data was written.
     */
    @Override
    public int sendCommand(byte[] data, ResultCallback<Void> callback) {
        BluetoothBaseConnection connection = this.commandConnection;
        if (connection != null) {
            long reqId = IdGenerator.getInstance().nextId();
            if (callback != null) {
                // A null callback is not stored; the packet still goes out with its id.
                connection.responseCallbacks.put(reqId, callback);
            }
            connection.sendPacket(BluetoothConfig.SPP_COMMAND_SPP_DATA, data, reqId);
            return 10;
        } else {
            return -10;
        }
    }

    /**
     * Reacts only to bond changes of this device, matched by case-insensitive address; when its
     * bond state becomes 10 (BluetoothDevice.BOND_NONE) the connection's bonded flag is cleared,
     * so canRetry returns false.
     */
    private void handleBTDeviceBondStateChanged(Intent intent) {
        BtsdkUtils.logDebugMessage("BRClientDevice", "handleBTDeviceBondStateChanged");
        if (this.bluetoothDevice == null) {
            BtsdkUtils.logDebugMessage("BRClientDevice", "handleBTDeviceBondStateChanged, mBluetoothDevice is null, ignore");
            return;
        }
        BluetoothDevice bondChangeDevice = (BluetoothDevice) intent.getParcelableExtra("android.bluetooth.device.extra.DEVICE");
        BtsdkUtils.logErrorWithAddress("BRClientDevice", "handleBTDeviceBondStateChanged bondChangedDevice = ", bondChangeDevice != null ? bondChangeDevice.getAddress() : "");

        // check whether the bond change belongs to the local device
        BluetoothDevice localDevice = this.bluetoothDevice;
        boolean isLocalDevice;
        if (localDevice == null) {
            BtsdkUtils.logErrorMessage("BluetoothUtil", "isLocalDeviceBondChanged, localDevice is null, bondChangedDevice is not the dst device");
            isLocalDevice = false;
        } else if (bondChangeDevice == null) {
            BtsdkUtils.logErrorMessage("BluetoothUtil", "bondChangedDevice is null, invalid");
            isLocalDevice = false;
        } else {
            String localAddress = localDevice.getAddress();
            String bondChangedAddress = bondChangeDevice.getAddress();
            // Null or empty addresses on either side count as a different device, so the change is
            // ignored.
            if (TextUtils.isEmpty(bondChangedAddress)) {
                BtsdkUtils.logErrorMessage("BluetoothUtil", "bondChangedDeviceAddress is empty, invalid");
                isLocalDevice = false;
            } else if (TextUtils.isEmpty(localAddress)) {
                BtsdkUtils.logErrorMessage("BluetoothUtil", "localDeviceAddress is empty, invalid");
                isLocalDevice = false;
            } else if (bondChangedAddress.equalsIgnoreCase(localAddress)) {
                isLocalDevice = true;
            } else {
                BtsdkUtils.logErrorMessage("BluetoothUtil", "bondChangedDeviceAddress not equalsIgnoreCase localDeviceAddress");
                isLocalDevice = false;
            }
        }
        if (!isLocalDevice) {
            BtsdkUtils.logDebugMessage("BRClientDevice", "this bond changed device is not local device, ignore");
            return;
        }

        // Other bond states, such as bonding or bonded, leave the flag as it is.
        if (BluetoothHelper.instance.getBondState(bondChangeDevice) == 10) {
            BtsdkUtils.logDebugMessage("BRClientDevice", "local device is bond none, remove it from preference");

            SppClientConnection connection = this.commandConnection;
            synchronized (connection) {
                connection.bonded = false;
            }
        }
    }

    /**
     * Moves a connected (2) or connecting (1) device to disconnecting (4) and leaves other states
     * alone, then closes the channel: a forced close removes any queued message 3 and calls
     * closeClientCommand on the calling thread, a non-forced one posts message 3. Returns the
     * state read afterwards, e.g. 4 for a device that was connected, or 3 if message 4 completed
     * the close in between.
     */
    public int closeConnection(boolean forceClose) {
        BtsdkUtils.logDebugMessage("BRClientDevice", "close the connection.... foreClose = " + forceClose);

        synchronized (stateLock) {
            BtsdkUtils.logDebugMessage("BRClientDevice", "start to close the connection : " + connectionState);

            // connected or connecting becomes disconnecting
            if (connectionState == 2
                    || connectionState == 1) {
                connectionState = 4;
            }
        }

        if (forceClose) {
            Handler handler2 = this.handler2;
            if (handler2 != null) {
                // Removing a pending message 3 stops a second closeClientCommand after the inline
                // one.
                handler2.removeMessages(3);
            }
            this.closeClientCommand();
        } else {
            Handler handler2 = this.handler2;
            if (handler2 != null) {
                handler2.sendEmptyMessage(3);
            }
        }
        synchronized (stateLock) {
            return this.connectionState;
        }
    }

    /**
     * Sets disconnecting, switches the connection to connect mode 1 and asks it to close; mode 1
     * makes closeConnect2 send the disconnect flag on a connected command channel and makes
     * canRetry return false.
     */
    public final void closeClientCommand() {
        synchronized (this) {
            disconnecting = true;
        }

        BtsdkUtils.logDebugMessage("BRClientDevice", "close client command");

        SppClientConnection connection = this.commandConnection;
        synchronized (connection) {
            connection.connectMode = 1;
        }

        this.commandConnection.closeConnect2();
    }

    /**
     * init the command connection
     */
    public final void initCommandConnection(UUID serviceUuid) {
        this.commandConnection = new SppClientConnection();
        this.commandConnection.commandChannel = true;
        this.commandConnection.tag = SppClientConnection.class.getSimpleName() + "_command";
        SppClientConnection connection = this.commandConnection;
        synchronized (connection) {
            // SppClientConnection casts this listener to SppDevice.DeviceConnectionHolder and uses
            // its owner as the BRClientDevice, so it must be such a holder.
            connection.listener = this.callback2;
        }
        this.commandConnection.dataListeners.add(this.connectionCallback);
        SppClientConnection uuidConnection = this.commandConnection;
        synchronized (uuidConnection) {
            uuidConnection.serviceUuid = serviceUuid;
        }

        this.handlerThread = new HandlerThread("BRClientDevice");
        this.handlerThread.start();
        // Passing this as the callback routes every handler2 message to handleMessage.
        this.handler2 = new Handler(this.handlerThread.getLooper(), this);

        String action = "android.bluetooth.device.action.BOND_STATE_CHANGED";
        // Set before registering so disconnect knows to unregister.
        receiverRegistered = true;
        IntentFilter filter = new IntentFilter();
        filter.addAction(action);
        ReceiverRegistrar.registerReceiver(context, bondStateReceiver, filter);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("BRClientDevice");
        sb.append(super.toString());
        return sb.toString();
    }
}
