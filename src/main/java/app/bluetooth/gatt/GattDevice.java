/*
 * Treats one device as up to two LE GATT links, a main link to the device and a sub link to the
 * other device of its group, and spreads connect, disconnect and send calls across them. Both
 * links share one DeviceCallback, which turns a link disconnect into a device disconnect only once
 * neither link is in gattState 1 or 2. sendCommand writes through whichever link is
 * notification-ready, main first, to the service UUID from the product's support config or
 * DEFAULT_UUID.
 */
package app.bluetooth.gatt;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.text.TextUtils;

import com.oplus.melody.btsdk.manager.support.SupportDeviceConfig;
import com.oplus.melody.btsdk.multidevice.DeviceInfoManager;
import com.oplus.melody.btsdk.spp.common.parcel.DeviceInfo;

import java.util.UUID;

import app.spp.ResultCallback;
import app.support.SupportConfigManager;
import bluetooth.util.BluetoothUtil;
import btsdk.util.BtsdkUtils;
import codec.HexUtils;
import device.connection2.DeviceConnection;
import util.Logger2;

public class GattDevice extends DeviceConnection {

    /**
     * Read by connect and sendCommand; cleared by DeviceCallback.onDisconnected.
     */
    public boolean connected = false;
    public BluetoothDevice subDevice;
    public GattConnection mainGatt;
    public GattConnection subGatt;
    /**
     * Taken from the support config; stays null when no config is found for the product.
     */
    public UUID serviceUuid;
    public static final UUID DEFAULT_UUID = UUID
            .fromString("0000079A-D102-11E1-9B23-00025B00A5A5");

    public static final UUID GENERIC_ACCESS_UUID = UUID
            .fromString("0000180f-0000-1000-8000-00805f9b34fb");
    public static final UUID DEVICE_NAME_UUID = UUID
            .fromString("00002a19-0000-1000-8000-00805f9b34fb");
    public static final UUID NOTIFY_DESCRIPTOR_UUID =
            UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    public static final UUID WRITE_UUID = UUID
            .fromString("0100079A-D102-11E1-9B23-00025B00A5A5");
    public static final UUID NOTIFY_UUID = UUID
            .fromString("0200079A-D102-11E1-9B23-00025B00A5A5");

    @Override
    public int getDeviceType() {
        return 102;
    }

    public GattDevice(Context context, DeviceInfo deviceInfo, DeviceConnection.TimeoutCallback timeoutCallback) {
        super(context, deviceInfo, null);
        // With no DeviceInfo given, it is looked up by the Bluetooth device through
        // DeviceInfoManager.
        if (this.deviceInfo == null) {
            this.deviceInfo = DeviceInfoManager.getInstance().getDeviceInfo(this.bluetoothDevice);
        }
        if (this.bluetoothDevice != null) {
            // The sub device is the other device of the group; connect looks it up again while it
            // is still null.
            this.subDevice = BluetoothUtil.getGroupOtherDevice(this.bluetoothDevice.getAddress());
        }
        SupportDeviceConfig supportConfig =
                SupportConfigManager.SingletonHolder.INSTANCE.getSupportConfig(this.deviceInfo.getProductId(), this.deviceInfo.getDeviceName());
        if (supportConfig != null) {
            String mUuid = supportConfig.mUuid;
            if (!TextUtils.isEmpty(mUuid)) {
                this.serviceUuid = UUID.fromString(mUuid);
            } else {
                this.serviceUuid = DEFAULT_UUID;
            }
        }
        BtsdkUtils.logDebugRaw("m_bt_le.GattDevice", "GattDevice init, this: " + this);
    }

    /**
     * False while either existing link is in gattState 1 or 2; a missing link counts as free, so
     * main in 3 with sub null gives true.
     */
    public static boolean canDisconnect(GattDevice gattDevice) {
        GattConnection gattConnection2 = gattDevice.mainGatt;
        if (gattConnection2 != null && (gattConnection2.getGattState() == 1 || gattDevice.mainGatt.getGattState() == 2)) {
            return false;
        }
        GattConnection gattConnection3 = gattDevice.subGatt;
        return gattConnection3 == null || (gattConnection3.getGattState() != 1 && gattDevice.subGatt.getGattState() != 2);
    }


    @Override
    public void connect() {
        BtsdkUtils.logDebugRaw("m_bt_le.GattDevice", "begin connect " + this);
        if (this.bluetoothDevice != null && this.subDevice == null) {
            this.subDevice = BluetoothUtil.getGroupOtherDevice(this.bluetoothDevice.getAddress());
        }
        if (this.connected) {
            BtsdkUtils.logDebugMessage("m_bt_le.GattDevice", "needConnect, " + this);
            int needConnect = 0;
            // A link needs connecting when its device profile is connected but the link is not
            // notification-ready; main is checked first, and sub only when main does not already
            // need it.
            if (!BluetoothUtil.isRenmeZoConnected(this.bluetoothDevice) || (this.mainGatt != null && this.mainGatt.isNotificationReady())) {
                if (BluetoothUtil.isRenmeZoConnected(this.subDevice)) {
                    GattConnection gattConnection =
                            this.subGatt;
                    if (gattConnection != null && gattConnection.isNotificationReady()) {
                        needConnect = 0;
                    } else {
                        needConnect = 1;
                    }
                }
            } else {
                needConnect = 1;
            }
            if (needConnect == 0) {
                BtsdkUtils.logDebugRaw("m_bt_le.GattDevice", "is connected not need connect");
                onDeviceConnected(this.mainGatt, this.bluetoothDevice);
                return;
            }
        }
        BtsdkUtils.logDebugRaw("m_bt_le.GattDevice", "begin gattConnect, " + this);
        if (this.bluetoothDevice != null) {
            if (this.mainGatt == null) {
                this.mainGatt = new GattConnection(this.context, this.bluetoothDevice, this.connectionCallback);
            }
            // A link is connected only when its device profile is connected and the link is not
            // yet ready; otherwise only a warning is logged.
            if (!BluetoothUtil.isRenmeZoConnected(this.bluetoothDevice) || this.mainGatt.isNotificationReady()) {
                BtsdkUtils.logWarn("m_bt_le.GattDevice", "begin gattConnect, mGattConnection profile not ready, mGattConnection: " + this.mainGatt);
            } else {
                this.mainGatt.connect();
            }
        }
        if (this.subDevice != null) {
            if (this.subGatt == null) {
                this.subGatt = new GattConnection(this.context, this.subDevice, this.connectionCallback);
            }
            if (!BluetoothUtil.isRenmeZoConnected(this.subDevice) || this.subGatt.isNotificationReady()) {
                BtsdkUtils.logWarn("m_bt_le.GattDevice", "begin gattConnect, mSubGattConnection profile not ready, mSubGattConnection: " + this.subGatt);
            } else {
                this.subGatt.connect();
            }
        }
        BtsdkUtils.logDebugRaw("Device", "startConnectionTimeTooLongTimer,and time out = 300000, mHandler  " + this.handler + ", mIsNeedStartDeviceConnectTimer = " + this.isNeedStartDeviceConnectTimer);
        this.isNeedStartDeviceConnectTimer = false;
        // Remove-then-post keeps one device timer, restarted on every connect.
        this.handler.removeCallbacks(connectionTimeoutTask);
        this.handler.postDelayed(connectionTimeoutTask, 300000L);
    }

    @Override
    public void onConnectionChanged(int i) {
        BtsdkUtils.logDebugRaw("m_bt_le.GattDevice", "disconnect, reason: " + i + ", " + this);
        GattConnection gattConnection = this.mainGatt;
        if (gattConnection != null && gattConnection.isProfileIdle()) {
            this.mainGatt.disconnect(i);
        }
        GattConnection gattConnection2 = this.subGatt;
        if (gattConnection2 != null && gattConnection2.isProfileIdle()) {
            this.subGatt.disconnect(i);
        }
    }

    @Override
    public DeviceInfo getDeviceInfo() {
        return this.deviceInfo;
    }

    @Override
    public void retryConnect() {
        BtsdkUtils.logDebugRaw("m_bt_le.GattDevice", "handleRetry, " + this);
    }


    @Override
    public boolean isConnected() {
        return this.connected;
    }

    @Override
    public void disconnect() {
        BtsdkUtils.logDebugRaw("m_bt_le.GattDevice", "onRelease, " + this);
        GattConnection gattConnection = this.mainGatt;
        if (gattConnection != null) {
            gattConnection.disconnect(1002);
            this.mainGatt = null;
        }
        GattConnection gattConnection2 = this.subGatt;
        if (gattConnection2 != null) {
            gattConnection2.disconnect(1002);
            this.subGatt = null;
        }
    }

    @Override
    public int sendCommand(byte[] bArr, ResultCallback<Void> callback) {
        BtsdkUtils.logWarn("m_bt_le.GattDevice", "sendMessage start, mIsConnected: " + this.connected + ", " + this);
        if (this.connected) {
            GattConnection gattConnection = this.mainGatt;
            if (gattConnection != null && gattConnection.isNotificationReady()) {
                this.mainGatt.write(this.serviceUuid, WRITE_UUID, bArr, callback, "write");
                return 10;
            }
            GattConnection gattConnection2 = this.subGatt;
            if (gattConnection2 != null && gattConnection2.isNotificationReady()) {
                this.subGatt.write(this.serviceUuid, WRITE_UUID, bArr, callback, "write");
                return 10;
            }
        } else if (callback != null) {
            callback.onError(new RuntimeException("Not connected"), 2001);
        }
        BtsdkUtils.logWarn("m_bt_le.GattDevice", "sendMessage end, Not connected return, mIsConnected: " + this.connected + ", data: " + HexUtils.toHexString(bArr) + " this: " + this);
        return -10;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("GattDevice[");
        sb.append(super.toString());
        sb.append("]");
        sb.append(", subDev: ");
        BluetoothDevice bluetoothDevice = this.subDevice;
        sb.append(bluetoothDevice != null ? Logger2.maskAddress(bluetoothDevice.getAddress()) : null);
        sb.append("], main: ");
        sb.append(this.mainGatt);
        sb.append(", sub: ");
        sb.append(this.subGatt);
        return sb.toString();
    }

    /**
     * One callback instance shared by both links, so either link's events reach the same device.
     */
    public final ConnectionCallback connectionCallback = new DeviceCallback();

    /** Callback handed to the GATT connections; owner is the device they belong to. */
    public class DeviceCallback implements ConnectionCallback {
        public final GattDevice owner = GattDevice.this;

        /**
         * Service discovery of a link failed (its gatt state is 3 then): the link is closed with
         * the code, which reports the disconnect through onDisconnected.
         */
        @Override
        public void onDiscoveryFailed(int code) {
            BtsdkUtils.logWarn("m_bt_le.GattDevice", "onDiscoveryFailed, code: " + code + ", " + GattDevice.this);
            GattConnection main = GattDevice.this.mainGatt;
            if (main != null && main.gatt != null && main.getGattState() == 3) {
                main.disconnect(code);
            }
            GattConnection sub = GattDevice.this.subGatt;
            if (sub != null && sub.gatt != null && sub.getGattState() == 3) {
                sub.disconnect(code);
            }
        }

        @Override
        public void onDisconnected(int reason) {
            BtsdkUtils.logDebugMessage("m_bt_le.GattDevice", "onDisconnected, reason: " + reason + ", canDisconnect: " + GattDevice.canDisconnect(GattDevice.this) + ", " + GattDevice.this);
            if (GattDevice.canDisconnect(GattDevice.this)) {
                GattDevice.this.connected = false;
                GattDevice.this.handleDeviceDisconnect(GattDevice.this.mainGatt, reason);
                GattDevice.this.stopConnectionTimeoutTimer();
            }
        }
    }
}
