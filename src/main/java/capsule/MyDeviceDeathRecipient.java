/*
 * Handles the death of the binder of the bound device service. It first marks the owning agent as
 * unbound and clears its interface and death recipient. Then, unless keep-alive is unsupported, it
 * asks the device manager for its devices, but only once privacy consent is given. It binds again
 * only if one of those devices is a connected headset.
 */
package capsule;

import android.os.IBinder;

import com.oplus.mydevices.sdk.device.ConnectState;
import com.oplus.mydevices.sdk.device.DeviceInfo;
import com.oplus.mydevices.sdk.device.DeviceType;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import privacy.PrivacyObservable;
import util.Logger2;

public final class MyDeviceDeathRecipient implements IBinder.DeathRecipient {
    public final MyDeviceInterfaceAgent.ServiceConnectionImpl connection;

    public MyDeviceDeathRecipient(MyDeviceInterfaceAgent.ServiceConnectionImpl connection) {
        this.connection = connection;
    }

    @Override
    public final void binderDied() {
        MyDeviceInterfaceAgent.ServiceConnectionImpl serviceConnection = this.connection;
        Objects.requireNonNull(serviceConnection);
        Logger2.debug("MyDeviceInterfaceAgent", "ServiceConnection MyDevice is dead!");
        MyDeviceInterfaceAgent agent = serviceConnection.owner;
        // The state is cleared before the keep-alive check, so the agent shows the lost binding
        // even on the early return.
        agent.bound = false;
        agent.devicesInterface = null;
        agent.deathRecipient = null;
        if (com.oplus.mydevices.sdk.SdkContext.isNotKeepAliveSupported()) {
            return;
        }
        Objects.requireNonNull(serviceConnection.owner);
        List<DeviceInfo> connectedDevices = Collections.emptyList();
        boolean headsetConnected = false;
        // Without consent the list stays empty, so no headset is found and no rebind follows.
        if (PrivacyObservable.INSTANCE.isAgreed()) {
            connectedDevices = com.oplus.mydevices.sdk.MyDeviceManager.INSTANCE.getDevices();
        }
        // A null list from getDevices is treated like an empty one.
        if (connectedDevices != null) {
            Iterator<DeviceInfo> iterator = connectedDevices.iterator();
            while (true) {
                if (iterator.hasNext() == false) {
                    break;
                }
                DeviceInfo deviceInfo = iterator.next();
                // The loop stops at the first device that is both of type headset and connected; a
                // disconnected headset or another connected device does not count.
                if (deviceInfo.getType() == DeviceType.HEADSET && deviceInfo.getMConnectState() == ConnectState.CONNECTED) {
                    headsetConnected = true;
                    break;
                }
            }
        }
        if (!headsetConnected) {
            Logger2.debug("MyDeviceInterfaceAgent", "isConnectedHeadset return default false");
        }
        // Rebind only while a headset is still connected
        if (headsetConnected) {
            serviceConnection.owner.safeBindService();
        }
    }
}
