/*
 * Declares an abstract callback for device state changes that carry a code and a flag.
 */
package listener;

import com.oplus.melody.btsdk.spp.common.parcel.DeviceInfo;

public abstract class DeviceStateListener {
    public abstract void onStateChanged(DeviceInfo deviceInfo, int state, int code, boolean flag);
}
