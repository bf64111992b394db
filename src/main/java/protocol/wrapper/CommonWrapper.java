/*
 * A PacketWrapper that does no framing: getTimeout and getMaxLength return 0, the parse and split
 * methods return null, and setDeviceType and reset ignore their input, so callers must accept null
 * results.
 */
package protocol.wrapper;

import java.util.List;

import app.frame.FrameData;

import btsdk.util.BtsdkUtils;

import link.PacketWrapper;

public class CommonWrapper implements PacketWrapper, Cloneable {
    @Override
    public void setDeviceType(int deviceType) {
    }

    @Override
    public int getTimeout() {
        return 0;
    }

    @Override
    public int getMaxLength() {
        return 0;
    }

    @Override
    public FrameData parseResponsePacket(byte[] data) {
        return null;
    }

    @Override
    public List<byte[]> spliceMtuPackage(byte[] dataPack) {
        return null;
    }

    @Override
    public List<byte[]> splitData(byte[] dataPack) {
        return null;
    }

    @Override
    public void reset() {
    }

    @Override
    public Object clone() {
        try {
            // The class implements Cloneable, so Object.clone returns a shallow copy here and the
            // null fallback is not reached.
            return super.clone();
        } catch (CloneNotSupportedException e) {
            BtsdkUtils.logE("CommonWrapper", "clone throws CloneNotSupportedException:" + e);
            return null;
        }
    }
}
