/*
 * Snapshot of a DeviceInfo taken for one event id: the address, a connected flag, and in-ear flags
 * for status entries of device types 1 and 2. The fields are set once in the constructor and only
 * read afterwards.
 */
package device.model;

import com.oplus.melody.btsdk.protocol.commands.StatusInfo;
import com.oplus.melody.btsdk.spp.common.parcel.DeviceInfo;

import diagnosis.BeanCopier;

import java.util.List;

public class DeviceConnectionEvent extends BeanCopier {

    private String mAddress;

    private boolean mConnected;
    private int mEventId;

    private boolean mLeftInEar;

    private boolean mRightInEar;

    public DeviceConnectionEvent(int eventId, DeviceInfo deviceInfo) {
        this.mEventId = eventId;
        this.mAddress = deviceInfo.getDeviceAddress();
        // Either profile state being 2 is enough to count as connected.
        this.mConnected = deviceInfo.getDeviceHeadsetConnectState() == 2 || deviceInfo.getDeviceA2dpConnectState() == 2;
        this.mLeftInEar = isInEar(deviceInfo.getStatusInfo(), 1);
        this.mRightInEar = isInEar(deviceInfo.getStatusInfo(), 2);
    }

    /**
     * True when any entry matches deviceType and reports in-ear. A null or empty list, or no
     * matching entry, gives false.
     */
    public static boolean isInEar(List<StatusInfo> list, int deviceType) {
        if (list != null) {
            for (StatusInfo statusInfo : list) {
                if (statusInfo.getDeviceType() == deviceType && statusInfo.isInEar()) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    public String getAddress() {
        return this.mAddress;
    }

    public boolean getConnected() {
        return this.mConnected;
    }

    public int getEventId() {
        return this.mEventId;
    }

    public boolean getLeftInEar() {
        return this.mLeftInEar;
    }

    public boolean getRightInEar() {
        return this.mRightInEar;
    }
}
