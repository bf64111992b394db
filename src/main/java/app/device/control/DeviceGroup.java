/*
 * Holds the multi-connection state as plain get/set beans: one group address plus a list of
 * DeviceEntry records, one per connected device. DeviceEntry.of copies each field of a protocol
 * element into a fresh entry, so an entry keeps no reference to the element it came from. Nothing
 * is validated, and every field stays null or 0 until its setter runs.
 */
package app.device.control;

import diagnosis.BeanCopier;

import java.util.List;

/**
 * 连接多台设备的设备分组
 */
public class DeviceGroup extends BeanCopier {
    /**
     * Null until setElements runs; may be empty when no device is reported.
     */
    private List<DeviceEntry> mElements;
    private String mAddress;

    public String getAddress() {
        return mAddress;
    }

    public List<DeviceEntry> getElements() {
        return mElements;
    }

    public void setAddress(String address) {
        mAddress = address;
    }

    public void setElements(List<DeviceEntry> elements) {
        // Stores the caller's list reference itself, so later changes to that list show through
        // getElements.
        mElements = elements;
    }

    /**
     * Static nested class, so entries can be built without an enclosing DeviceGroup, as of does.
     */
    public static final class DeviceEntry extends BeanCopier {
        private String mAddress;
        /**
         * Kept exactly as reported, with no range check.
         */
        private int mConnectionState;
        private String mDeviceName;
        private int mFlag;
        private String mLength;

        public String getAddress() {
            return mAddress;
        }

        public int getConnectionState() {
            return mConnectionState;
        }

        public String getDeviceName() {
            return mDeviceName;
        }

        public int getFlag() {
            return mFlag;
        }

        public String getLength() {
            return mLength;
        }

        public void setAddress(String address) {
            mAddress = address;
        }

        public void setConnectionState(int connectionState) {
            mConnectionState = connectionState;
        }

        public void setDeviceName(String deviceName) {
            mDeviceName = deviceName;
        }

        public void setFlag(int flag) {
            mFlag = flag;
        }

        public void setLength(String length) {
            mLength = length;
        }

        /** The entry of one device the earphone reports in its multi-connection list. */
        public static DeviceEntry of(com.oplus.melody.btsdk.protocol.commands.multiconnect.MultiConnectInformationElement element) {
            // Copies field by field; a null element fails on its first getter call.
            DeviceEntry entry = new DeviceEntry();
            entry.setAddress(element.getAddress());
            entry.setConnectionState(element.getConnectionState());
            entry.setDeviceName(element.getDeviceName());
            entry.setFlag(element.getFlag());
            // Length is kept as text, so a reported length of 6 is stored as "6".
            entry.setLength(String.valueOf(element.getLength()));
            return entry;
        }
    }

}
