/*
 * Connection manager that builds BRClientDevice or GattDevice connections from a DeviceInfo's
 * product type and tears connections down. Events arrive through deviceCallback, which reposts
 * connect, disconnect and release as handler messages so the base class notifies listeners on the
 * main thread. Received data goes straight to the DeviceDataListener. Connections are tracked in
 * two address-keyed maps: disconnect works on connectedDevices, and disconnectImmediately, reached
 * through releaseHandler, works on sppDevices.
 */
package device.interaction;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.oplus.melody.btsdk.spp.common.parcel.DeviceInfo;

import app.bluetooth.gatt.GattDevice;

import bluetooth.spp.BRClientDevice;

import btsdk.util.BtsdkUtils;

import device.connection2.ConnectionListener;
import device.connection2.DeviceConnection;
import listener.DeviceDataListener;

import java.util.HashMap;
import java.util.Map;

import util.Logger2;

public class DeviceInteractionImpl extends DeviceInteractionBase {
    public final Context context;

    public final DeviceDataListener listener;

    /**
     * Only read for the log lines in this class.
     */
    public DeviceConnection lastDevice;

    /**
     * Keyed by device address; disconnect and disconnectDevice look up entries here, and
     * disconnect removes them.
     */
    public final Map<String, DeviceConnection> connectedDevices = new HashMap<>();

    /**
     * Keyed by device address; disconnectImmediately looks up and removes entries here.
     */
    public final Map<String, DeviceConnection> sppDevices = new HashMap<>();

    public DeviceInteractionImpl(Context context, DeviceDataListener deviceDataListener) {
        // createDevice passes this application context to each connection it builds.
        this.context = context.getApplicationContext();
        this.listener = deviceDataListener;
    }

    /**
     * One callback is shared by all connections. disconnect and disconnectImmediately detach it
     * from a connection's listeners before releasing that connection.
     */
    public final ConnectionListener deviceCallback = new ConnectionListener() {
        @Override
        public void onConnected(DeviceConnection deviceConnection) {
            Message message = Message.obtain();
            message.what = 105;
            message.obj = deviceConnection;
            handler.sendMessage(message);
        }

        @Override
        public void onDisconnected(DeviceConnection deviceConnection, int reason) {
            Message message = Message.obtain();
            message.what = 103;
            message.obj = deviceConnection;
            message.arg1 = reason;
            handler.sendMessage(message);
        }

        @Override
        public void onStatusChanged(DeviceConnection deviceConnection, int status, int extra) {
        }

        @Override
        public void onReleased(DeviceConnection deviceConnection) {
            Message message = Message.obtain();
            message.what = 102;
            message.obj = deviceConnection;
            handler.sendMessage(message);
        }

        @Override
        public void onDataReceived(DeviceConnection deviceConnection, byte[] data) {
            // Delivered on the thread that reported the data, not through handler; with a null
            // listener the data is dropped.
            DeviceDataListener deviceDataListener = listener;
            if (deviceDataListener != null) {
                deviceDataListener.onDataReceived(deviceConnection.getDeviceInfo(), data);
            }
        }
    };

    public final Handler releaseHandler =
            new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message message) {
                    if (message.what == 101) {
                        String address = (String) message.obj;
                        BtsdkUtils.logDebugError("DeviceInteractionImpl", "m_spp_le.MSG_SPP_RELEASE, addr: " + address, null);
                        // A null or empty address is ignored.
                        if (TextUtils.isEmpty(address)) {
                            return;
                        }
                        DeviceInteractionImpl.this.disconnectImmediately(address, true);
                        return;
                    }
                    BtsdkUtils.logVerbose("DeviceInteractionImpl", "m_spp_le.Message not expected: " + message.what);
                }
            };


    public final void disconnectImmediately(String address, boolean needCallback) {
        DeviceConnection deviceConnection = this.sppDevices.get(address);
        BtsdkUtils.logWarn("DeviceInteractionImpl", "m_spp_le.disconnectImmediately, addr: " + Logger2.maskAddress(address) + ", needCallback: " + needCallback + ", overGattDevice: " + deviceConnection);
        // An address not found in sppDevices is only logged.
        if (deviceConnection != null) {
            // The entry is removed and deviceCallback detached before release(). When needCallback
            // is true, the disconnect is then reported by posting 103 with reason 1002, which the
            // base handler delivers as state 3 with reason 1002.
            this.sppDevices.remove(address);
            deviceConnection.listeners.remove(this.deviceCallback);
            deviceConnection.release();
            if (needCallback) {
                Message message = Message.obtain();
                message.what = 103;
                message.obj = deviceConnection;
                message.arg1 = 1002;
                this.handler.sendMessage(message);
            }
        }
    }

    /**
     * Shares the monitor with disconnectDevice, and the nested call re-enters it. disconnectDevice
     * signals onConnectionChanged(1002) while deviceCallback is still attached. Only after that is
     * the entry removed, the callback detached, the connection released and the DeviceInfo's state
     * set to 3. An unknown address only logs.
     */
    public synchronized void disconnect(DeviceInfo deviceInfo) {
        this.disconnectDevice(deviceInfo);
        DeviceConnection deviceConnection = this.connectedDevices.get(deviceInfo.getDeviceAddress());
        if (deviceConnection != null) {
            this.connectedDevices.remove(deviceInfo.getDeviceAddress());
            deviceConnection.listeners.remove(this.deviceCallback);
            deviceConnection.release();
            deviceInfo.setDeviceConnectState(3);
        }
    }

    public synchronized void disconnectDevice(DeviceInfo deviceInfo) {
        DeviceConnection deviceConnection = this.connectedDevices.get(deviceInfo.getDeviceAddress());
        BtsdkUtils.logWarn("DeviceInteractionImpl", "m_bt_le.disconnectDevice, addr: " + Logger2.maskAddress(deviceInfo.getDeviceAddress()) + ", devType: " + (deviceConnection == null ? null : Integer.valueOf(deviceConnection.getDeviceType())) + ", infoType: " + deviceInfo.getProductType() + "\n device: " + deviceConnection + "\n last: " + this.lastDevice);
        // Signals 1002 to the connection without removing or releasing it; an untracked address is
        // only logged.
        if (deviceConnection != null) {
            deviceConnection.onConnectionChanged(1002);
        }
    }

    public final DeviceConnection createDevice(DeviceInfo deviceInfo) {
        DeviceConnection gattDevice;
        // Product type 101 yields a BRClientDevice and 102 a GattDevice; any other type returns
        // null. The new connection is not added to either map here.
        switch (deviceInfo.getProductType()) {
            case 101:
                gattDevice = new BRClientDevice(this.context, deviceInfo, null);
                break;
            case 102:
                gattDevice = new GattDevice(this.context, deviceInfo, null);
                break;
            default:
                gattDevice = null;
                break;
        }
        BtsdkUtils.logWarn("DeviceInteractionImpl", "m_bt_le.createDevice, addr: " + Logger2.maskAddress(deviceInfo.getDeviceAddress()) + ", name: " + Logger2.maskName(deviceInfo.getDeviceName()) + ", infoType: " + deviceInfo.getProductType() + "\n device: " + gattDevice + "\n last: " + this.lastDevice);
        return gattDevice;
    }
}
