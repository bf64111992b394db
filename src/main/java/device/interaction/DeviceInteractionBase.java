/*
 * Base for connection managers that report connection changes to registered DeviceStateListeners
 * on the main thread. Subclasses post Messages to handler with a what code and a DeviceConnection
 * as obj. The handler turns each code into an onStateChanged call on every listener, passing the
 * connection's DeviceInfo, a state number, a reason and the connection's sppOverGatt flag.
 */
package device.interaction;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.oplus.melody.btsdk.spp.common.parcel.DeviceInfo;

import device.connection2.ConnectionManager;
import device.connection2.DeviceConnection;
import listener.DeviceStateListener;

import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public abstract class DeviceInteractionBase implements ConnectionManager {

    /**
     * Copy-on-write, so listeners added or removed from any thread during a dispatch cause no
     * ConcurrentModificationException and do not change the pass in progress.
     */
    public final Set<DeviceStateListener> connectionListeners = new CopyOnWriteArraySet<>();

    // Dispatches connection events to the listeners on the main thread; msg.what selects the reported state.
    public final Handler handler =
            new Handler(Looper.getMainLooper()) {

                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    // Mapping: 101 gives state 3 and 102 gives state 1, both with reason 0. 103
                    // gives state 3 and 104 gives state 5, both with msg.arg1 as the reason. 105
                    // gives state 2 with reason 0. Any other code is ignored.
                    switch (msg.what) {
                        // Unlike 103, this always reports reason 0 and ignores arg1.
                        case 101: {
                            DeviceConnection deviceConnection = (DeviceConnection) msg.obj;
                            Iterator<DeviceStateListener> iterator = connectionListeners.iterator();
                            while (iterator.hasNext()) {
                                DeviceStateListener connectionListener = iterator.next();
                                connectionListener.onStateChanged(
                                        toDeviceInfo(deviceConnection),
                                        3,
                                        0,
                                        deviceConnection.sppOverGatt);
                            }
                            break;
                        }
                        // DeviceInteractionImpl posts this code from onReleased.
                        case 102: {
                            DeviceConnection deviceConnection = (DeviceConnection) msg.obj;
                            Iterator<DeviceStateListener> iterator = connectionListeners.iterator();
                            while (iterator.hasNext()) {
                                DeviceStateListener connectionListener = iterator.next();
                                connectionListener.onStateChanged(
                                        toDeviceInfo(deviceConnection),
                                        1,
                                        0,
                                        deviceConnection.sppOverGatt);
                            }
                            break;
                        }
                        // DeviceInteractionImpl posts this code from onDisconnected with the
                        // reported reason, and from disconnectImmediately with reason 1002.
                        case 103: {
                            DeviceConnection deviceConnection = (DeviceConnection) msg.obj;
                            int reason = msg.arg1;
                            Iterator<DeviceStateListener> iterator = connectionListeners.iterator();
                            while (iterator.hasNext()) {
                                DeviceStateListener connectionListener = iterator.next();
                                connectionListener.onStateChanged(
                                        toDeviceInfo(deviceConnection),
                                        3,
                                        reason,
                                        deviceConnection.sppOverGatt);
                            }
                            break;
                        }
                        // Same shape as 103, but reported as state 5.
                        case 104: {
                            DeviceConnection deviceConnection = (DeviceConnection) msg.obj;
                            int reason = msg.arg1;
                            Iterator<DeviceStateListener> iterator = connectionListeners.iterator();
                            while (iterator.hasNext()) {
                                DeviceStateListener connectionListener = iterator.next();
                                connectionListener.onStateChanged(
                                        toDeviceInfo(deviceConnection),
                                        5,
                                        reason,
                                        deviceConnection.sppOverGatt);
                            }
                            break;
                        }
                        // DeviceInteractionImpl posts this code from onConnected.
                        case 105: {
                            DeviceConnection deviceConnection = (DeviceConnection) msg.obj;
                            Iterator<DeviceStateListener> iterator = connectionListeners.iterator();
                            while (iterator.hasNext()) {
                                DeviceStateListener connectionListener = iterator.next();
                                connectionListener.onStateChanged(
                                        toDeviceInfo(deviceConnection),
                                        2,
                                        0,
                                        deviceConnection.sppOverGatt);
                            }
                            break;
                        }
                    }
                }
            };

    /**
     * Returns null for a null connection instead of throwing; otherwise returns the connection's
     * own DeviceInfo.
     */
    public final DeviceInfo toDeviceInfo(DeviceConnection deviceConnection) {
        return deviceConnection == null ? null : deviceConnection.getDeviceInfo();
    }
}
