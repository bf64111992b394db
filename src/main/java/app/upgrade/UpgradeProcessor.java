/*
 * OTA task bound to one device address; subclasses must handle packets received from that device
 * in sendPacket.
 */
package app.upgrade;

import ota.device.OtaTask;
import protocol.packet.Packet;

/**
 * 升级处理器。
 */
public abstract class UpgradeProcessor extends OtaTask {
    /**
     * 构造一个新对象。
     */
    public UpgradeProcessor(String address) {
        super(address);
    }

    /**
     * 发送数据包。
     *
     * @param packet  数据包
     */
    public abstract void sendPacket(String address, Packet packet);
}
