/*
 * Routes Bluetooth connection events and data between the link layer and the app's listeners.
 * State changes go through connectionCallback to every registered state listener. Raw bytes arrive
 * through receivedCallback, which finds or lazily builds one session per device address and hands
 * it the data. Each new session gets btCallback as its dataListener, so whatever it passes there
 * reaches every message listener. No session is built until connectionManager is set.
 */
package connection;

import com.oplus.melody.btsdk.spp.common.parcel.DeviceInfo;

import codec.HexUtils;

import common.CommonUtils;

import listener.DeviceDataListener;
import listener.DeviceStateListener;

import device.connection2.ConnectionManager;

import link.DeviceSession;
import link.PacketWrapper;
import protocol.wrapper.CommonWrapper;
import protocol.wrapper.OpoV1Wrapper;

import app.transport.MessageTransceiver;

import util.Logger2;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArraySet;

public class DeviceConnectionImpl implements DeviceConnectionBase {
    private static final String TAG = "DeviceConnectionImpl";
    public static volatile DeviceConnectionImpl instance;
    public ConnectionManager connectionManager;
    /**
     * Sessions are keyed by device address. This class only adds entries, and a cached session is
     * returned for its address whatever product type a later DeviceInfo reports.
     */
    public final Map<String, DeviceSession> deviceMap = new HashMap();
    /**
     * Copy-on-write sets let dispatch iterate over a snapshot, so listeners may register or
     * unregister during a callback without a ConcurrentModificationException.
     */
    public final CopyOnWriteArraySet<DeviceStateListener> connectionListeners = new CopyOnWriteArraySet();
    public final CopyOnWriteArraySet<DeviceDataListener> messageListeners = new CopyOnWriteArraySet();
    /**
     * Logs the change with the device address, or null when deviceInfo is null, then passes all
     * four arguments unchanged to each state listener.
     */
    public final DeviceStateListener connectionCallback = new DeviceStateListener() {
        @Override
        public void onStateChanged(DeviceInfo deviceInfo, int state, int errCode, boolean isGattMtu) {
            StringBuilder sb2 = new StringBuilder();
            sb2.append("m_spp_le.onConnectionStateChange, state = ");
            sb2.append(state);
            sb2.append(", error = ");
            sb2.append(errCode);
            sb2.append(", isSppOverGatt = ");
            sb2.append(isGattMtu);
            CommonUtils.logWithAddress(DeviceConnectionImpl.TAG, sb2.toString(), deviceInfo != null ? deviceInfo.getDeviceAddress() : null);
            Iterator it2 = DeviceConnectionImpl.this.connectionListeners.iterator();
            while (it2.hasNext()) {
                ((DeviceStateListener) it2.next()).onStateChanged(deviceInfo, state, errCode, isGattMtu);
            }
        }
    };
    /**
     * Receives session output: after optional debug logging, it hands deviceInfo and data
     * unchanged to each message listener.
     */
    public final DeviceDataListener btCallback = new DeviceDataListener() {
        @Override
        public void onDataReceived(DeviceInfo deviceInfo, byte[] data) {
            int i10;
            String length;
            if (data != null) {
                i10 = data.length;
            } else {
                i10 = 0;
            }
            if (Logger2.DEBUG) {
                StringBuilder sb2 = new StringBuilder();
                sb2.append("mBtCallback.onMessageReceived, length=");
                sb2.append(i10);
                sb2.append(", dataContent=");
                // This affects the debug log only. A null payload counts as length 0, and payloads
                // of 512 bytes or more are logged as too long instead of hex, so 600 bytes give
                // "length=600, dataContent=too long".
                if (i10 >= 512) {
                    length = "too long";
                } else {
                    length = HexUtils.encode(data);
                }
                sb2.append(length);
                CommonUtils.logVerboseMessage(DeviceConnectionImpl.TAG, sb2.toString());
            }
            Iterator it2 = DeviceConnectionImpl.this.messageListeners.iterator();
            while (it2.hasNext()) {
                ((DeviceDataListener) it2.next()).onDataReceived(deviceInfo, data);
            }
        }
    };
    /**
     * Entry point for raw incoming bytes: after the same logging, the data goes to the sender's
     * session, and if none exists or can be built the bytes are dropped.
     */
    public final DeviceDataListener receivedCallback = new DeviceDataListener() {
        public void onDataReceived(DeviceInfo deviceInfo, byte[] data) {
            int i10;
            String length;
            DeviceSession device;
            if (data != null) {
                i10 = data.length;
            } else {
                i10 = 0;
            }
            if (Logger2.DEBUG) {
                StringBuilder sb2 = new StringBuilder();
                sb2.append("mReceivedCallback.onMessageReceived, length=");
                sb2.append(i10);
                sb2.append(", dataContent=");
                if (i10 >= 512) {
                    length = "too long";
                } else {
                    length = HexUtils.encode(data);
                }
                sb2.append(length);
                CommonUtils.logVerboseMessage(DeviceConnectionImpl.TAG, sb2.toString());
            }
            if ((device = DeviceConnectionImpl.this.getOrCreateDevice(deviceInfo)) != null) {
                device.receiveData(deviceInfo, data);
            }
        }
    };

    /**
     * Returns null when deviceInfo or connectionManager is null, or when the product type has no
     * session type here; otherwise returns the cached or newly built session.
     */
    public final DeviceSession getOrCreateDevice(DeviceInfo deviceInfo) {
        MessageTransceiver deviceSession = null;
        if (deviceInfo != null && this.connectionManager != null) {
            DeviceSession deviceSession2 = this.deviceMap.get(deviceInfo.getDeviceAddress());
            if (deviceSession2 == null) {
                PacketWrapper packetWrapper;
                // Only product types 101 and 102 get a wrapper. Every other type, -1 included,
                // leaves packetWrapper null, so nothing is cached and a later call tries again.
                if (-1 != deviceInfo.getProductType()) {
                    int type = deviceInfo.getProductType();
                    if (type == -1) {
                        packetWrapper = new CommonWrapper();
                    } else if (type == 101 || type == 102) {
                        OpoV1Wrapper opoV1Wrapper = new OpoV1Wrapper();
                        packetWrapper = opoV1Wrapper;
                        // Both frame sizes start at the reported MTU, so an MTU of 247 sets each
                        // to 247, and mLeftDataLen is reset to 0.
                        int mtu = deviceInfo.getMTU();
                        // a negative MTU falls back to 512
                        if (mtu < 0) {
                            opoV1Wrapper.mDeviceMaxFrameSize = 512;
                            opoV1Wrapper.mFrameSize = 512;
                        } else {
                            opoV1Wrapper.mDeviceMaxFrameSize = mtu;
                            opoV1Wrapper.mFrameSize = mtu;
                        }
                        opoV1Wrapper.mLeftDataLen = 0;
                    } else {
                        packetWrapper = null;
                    }
                } else {
                    packetWrapper = null;
                }
                if (packetWrapper == null) {
                    return null;
                }
                ConnectionManager connectionManager = this.connectionManager;
                int productType = deviceInfo.getProductType();
                if (productType == 101 || productType == 102) {
                    deviceSession = new MessageTransceiver(deviceInfo, connectionManager, packetWrapper);
                }
                // Caching under the address makes later data from that device reuse this session
                // and its wrapper state.
                if (deviceSession != null) {
                    this.deviceMap.put(deviceInfo.getDeviceAddress(), deviceSession);
                    deviceSession.dataListener = this.btCallback;
                }
                deviceSession2 = deviceSession;
            }
            return deviceSession2;
        }
        return null;
    }
}
