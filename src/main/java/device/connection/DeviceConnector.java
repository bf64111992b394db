/*
 * Sends device connect, SPP-over-GATT connect and release, disconnect and state queries to one
 * process-wide DeviceConnectionImpl, which the private constructor creates lazily with
 * double-checked locking. connectDevice creates the DeviceInteractionImpl connection manager on
 * first use. It then looks up a cached DeviceConnection by address, reuses it when the product
 * type matches and otherwise replaces it, and finally calls connect. The connectedDevices map is
 * read and written only while holding the interaction impl's monitor. directConnectSpp,
 * disconnectDevice and getConnectState do nothing, or return 3, while no manager exists; in this
 * code only connectDevice creates one.
 */
package device.connection;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;


import com.oplus.melody.btsdk.spp.common.parcel.DeviceInfo;

import connection.DeviceConnectionBase;
import connection.DeviceConnectionImpl;

import device.connection2.ConnectionListener;
import device.connection2.ConnectionManager;
import device.connection2.DeviceConnection;

import device.interaction.DeviceInteractionBase;
import device.interaction.DeviceInteractionImpl;

import listener.DeviceStateListener;

import bluetooth.spp.BRClientDevice;
import bluetooth.util.BluetoothUtil;

import logging.LogBuilder;

import util.AppContext;
import util.Logger2;

import btsdk.util.BtsdkUtils;

public class DeviceConnector {
    /**
     * The shared DeviceConnectionImpl, typed as its base; every method casts it back to
     * DeviceConnectionImpl to reach the connection manager.
     */
    public final DeviceConnectionBase impl;

    /**
     * Holder idiom: class initialization builds the single DeviceConnector the first time instance
     * is read, with no explicit locking.
     */
    public static class InstanceHolder {
        public static final DeviceConnector instance = new DeviceConnector();
    }

    private DeviceConnector() {
        // Checked again inside the class lock so two threads racing here still install only one
        // DeviceConnectionImpl.
        if (DeviceConnectionImpl.instance == null) {
            synchronized (DeviceConnectionImpl.class) {
                if (DeviceConnectionImpl.instance == null) {
                    DeviceConnectionImpl.instance = new DeviceConnectionImpl();
                }
            }
        }
        this.impl = DeviceConnectionImpl.instance;
    }

    public void connectDevice(DeviceInfo deviceInfo) {
        DeviceConnectionImpl connectionImpl = (DeviceConnectionImpl) this.impl;
        BtsdkUtils.logInfo("DeviceConnectionImpl", "enableDeviceConnection " + Logger2.maskAddress(deviceInfo.getDeviceAddress()));
        // The manager is created here and nowhere else in this class, using the app context and
        // the impl's receivedCallback.
        if (connectionImpl.connectionManager == null) {
            connectionImpl.connectionManager = new DeviceInteractionImpl(AppContext.context, connectionImpl.receivedCallback);
        }
        ConnectionManager interaction = connectionImpl.connectionManager;
        if (interaction != null) {
            DeviceStateListener stateListener = connectionImpl.connectionCallback;
            ((DeviceInteractionBase) interaction).connectionListeners.add(stateListener);
            DeviceInteractionImpl interactionImpl = (DeviceInteractionImpl) connectionImpl.connectionManager;
            DeviceConnection device;
            // Lookup, replacement and map update happen under one lock, so getConnectState never
            // sees a half-replaced entry.
            synchronized (interactionImpl) {
                device = interactionImpl.connectedDevices.get(deviceInfo.getDeviceAddress());
                // A cached device is reused only when its type equals the requested product type;
                // an address match alone is not enough.
                if (device != null && device.getDeviceType() == deviceInfo.getProductType()) {
                    BtsdkUtils.logDebug("DeviceInteractionImpl",
                            "m_bt_le.getDeviceOrCreateDevice, addr: " + Logger2.maskAddress(deviceInfo.getDeviceAddress()) + ", name: "
                            + Logger2.maskName(deviceInfo.getDeviceName()) + ", devType: " + device.getDeviceType() + ", infoType: "
                            + deviceInfo.getProductType() + "\n device: " + device + "\n last: " + interactionImpl.lastDevice);
                } else {
                    // A stale device with the wrong type is disconnected before a new one takes
                    // its map slot.
                    if (device != null) {
                        interactionImpl.disconnect(deviceInfo);
                    }
                    // The product type on deviceInfo is overwritten from an address lookup, so the
                    // new device and later comparisons use that value rather than the caller's.
                    deviceInfo.setProductType(BluetoothUtil.getProductType(deviceInfo.getDeviceAddress()));
                    device = interactionImpl.createDevice(deviceInfo);
                    interactionImpl.connectedDevices.put(deviceInfo.getDeviceAddress(), device);
                    ConnectionListener connectionListener = interactionImpl.deviceCallback;
                    // deviceCallback is attached only to newly created devices; a reused device
                    // keeps the listeners it already has.
                    device.listeners.add(connectionListener);
                }
            }
            BtsdkUtils.logDebug("DeviceInteractionImpl",
                    LogBuilder.of("m_bt_le.connectDevice, addr: ").append(Logger2.maskAddress(deviceInfo.getDeviceAddress()))
                    .append(", connectState: ").append(device.getConnectState()).append(", devType: ").append(device.getDeviceType())
                    .append(", infoType: ").append(deviceInfo.getProductType()).append("\n device: ").append(device)
                    .append("\n last: ").append(interactionImpl.lastDevice).toString());
            // lastDevice is updated and connect is called outside the lock, for both reused and
            // new devices.
            interactionImpl.lastDevice = device;
            device.connect();
        }
    }

    public void directConnectSpp(DeviceInfo deviceInfo, boolean connect) {
        ConnectionManager interaction = ((DeviceConnectionImpl) this.impl).connectionManager;
        if (interaction != null) {
            DeviceInteractionImpl interactionImpl = (DeviceInteractionImpl) interaction;
            String deviceAddress = deviceInfo.getDeviceAddress();
            // An empty or null address is only logged; neither the map nor the release timer is
            // touched.
            if (TextUtils.isEmpty(deviceAddress)) {
                BtsdkUtils.logError("DeviceInteractionImpl", "m_spp_le.directConnectSpp address is empty");
            } else {
                DeviceConnection oldDevice = interactionImpl.sppDevices.get(deviceAddress);
                BtsdkUtils.logInfo("DeviceInteractionImpl",
                        new StringBuilder().append("m_spp_le.directConnectSpp, connect: ").append(connect).append(", addr: ").append(Logger2.maskAddress(deviceAddress))
                        .append(", connState: ").append(deviceInfo.getDeviceConnectState()).append(", productType: ")
                        .append(deviceInfo.getProductType()).append("\n oldOverGattDevice: ").append(oldDevice).toString());
                // Any pending release (what 101) for this address is cancelled first. The interned
                // string makes the token the same object each time, because Handler matches the
                // obj token by identity.
                interactionImpl.releaseHandler.removeMessages(101, deviceAddress.intern());
                if (connect) {
                    // No new device is made when the old one is connected or reports connect state
                    // 1.
                    if (oldDevice != null && (oldDevice.isConnected() || oldDevice.getConnectState() == 1)) {
                        BtsdkUtils.logDebug("DeviceInteractionImpl",
                                LogBuilder.of("m_spp_le.directConnectSpp already connected, no need to create new, addr: ")
                                .append(Logger2.maskAddress(deviceAddress)).append(", connState: ").append(deviceInfo.getDeviceConnectState())
                                .append(", productType: ").append(deviceInfo.getProductType()).append(", overGattDevice: ")
                                .append(oldDevice).toString());
                        // The 105 message carrying the device goes to the handler only when it is
                        // really connected, not for state 1.
                        if (oldDevice.isConnected()) {
                            Message message = Message.obtain();
                            message.what = 105;
                            message.obj = oldDevice;
                            interactionImpl.handler.sendMessage(message);
                        }
                    } else {
                        // Any earlier device for the address is torn down before the new
                        // BRClientDevice is built, so at most one stays registered.
                        interactionImpl.disconnectImmediately(deviceAddress, false);
                        BRClientDevice sppDevice = new BRClientDevice(interactionImpl.context, deviceInfo, null);
                        ConnectionListener connectionListener = interactionImpl.deviceCallback;
                        sppDevice.listeners.add(connectionListener);
                        BtsdkUtils.logDebug("DeviceInteractionImpl",
                                "m_spp_le.directConnectSpp, addr: " + Logger2.maskAddress(deviceAddress) + ", connState: "
                                + deviceInfo.getDeviceConnectState() + ", productType: " + deviceInfo.getProductType()
                                + "\n overGattDevice: " + sppDevice);
                        // sppOverGatt is set under the device's own lock, before connect() is
                        // called.
                        synchronized (sppDevice) {
                            sppDevice.sppOverGatt = true;
                        }
                        sppDevice.connect();
                        // The device is stored after connect is started; it replaces whatever was
                        // in sppDevices for this address.
                        interactionImpl.sppDevices.put(deviceAddress, sppDevice);
                    }
                } else {
                    // A release request is delayed 3000 ms rather than done at once. For example,
                    // a connect=true call 1 s later removes it at the removeMessages step and
                    // keeps the device.
                    Handler timeoutHandler = interactionImpl.releaseHandler;
                    timeoutHandler.sendMessageDelayed(timeoutHandler.obtainMessage(101, deviceAddress.intern()), 3000L);
                }
            }
        }
    }

    /**
     * Delegates to the manager; it does nothing if no manager has been created yet.
     */
    public void disconnectDevice(DeviceInfo deviceInfo) {
        ConnectionManager interaction = ((DeviceConnectionImpl) this.impl).connectionManager;
        if (interaction != null) {
            ((DeviceInteractionImpl) interaction).disconnectDevice(deviceInfo);
        }
    }

    /**
     * Returns the cached device's state only when its type matches deviceInfo's product type.
     */
    public int getConnectState(DeviceInfo deviceInfo) {
        ConnectionManager interaction = ((DeviceConnectionImpl) this.impl).connectionManager;
        if (interaction != null) {
            DeviceInteractionImpl interactionImpl = (DeviceInteractionImpl) interaction;
            synchronized (interactionImpl) {
                DeviceConnection device = interactionImpl.connectedDevices.get(deviceInfo.getDeviceAddress());
                if (device != null && deviceInfo.getProductType() == device.getDeviceType()) {
                    return device.getConnectState();
                }
            }
        }
        // 3 is returned for no manager, no cached device or a type mismatch alike.
        return 3;
    }
}
