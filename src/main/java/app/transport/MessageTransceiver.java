/*
 * Binds one device to a TLVDataProcessor and routes its traffic. Outgoing packets go through
 * sendData to the processor's sender thread, which calls back into the PacketSender built here to
 * pick a connection from the ConnectionManager. Incoming bytes go through receiveData to the
 * processor, and its decoded frames come back through the TransceiverCallback to dataListener. A
 * DeviceStateListener registered on the connection manager clears the processor's queues when this
 * device's address reports state 3. The constructor casts deviceInteraction to both
 * DeviceInteractionBase and DeviceInteractionImpl, so it must be both.
 */
package app.transport;

import com.oplus.melody.btsdk.spp.common.parcel.DeviceInfo;

import app.spp.ResultCallback;

import btsdk.util.BtsdkUtils;

import app.bluetooth.gatt.GattDevice;

import device.connection2.ConnectionManager;
import device.connection2.DeviceConnection;

import device.interaction.DeviceInteractionBase;
import device.interaction.DeviceInteractionImpl;

import link.DataProcessor;
import link.DeviceSession;
import link.PacketSender;
import link.PacketWrapper;
import link.TransceiverCallback;

import listener.DeviceDataListener;
import listener.DeviceStateListener;

import protocol.packet.CommandTable;
import protocol.packet.Packet;

import util.Logger2;

public class MessageTransceiver implements DeviceSession {
    public final DeviceInfo deviceInfo;
    /**
     * Set from outside; received data is dropped while it is null.
     */
    public DeviceDataListener dataListener;
    public final ConnectionManager deviceInteraction;
    /**
     * Both the sender and the receive callback compare the processor they are given with this
     * field and ignore any other processor.
     */
    public DataProcessor transceiver;
    public final PacketWrapper messageWrapper;

    public MessageTransceiver(
            DeviceInfo deviceInfo,
            ConnectionManager deviceInteraction,
            PacketWrapper messageWrapper) {
        DeviceStateListener stateListener = new DeviceStateListener() {
            @Override
            public void onStateChanged(DeviceInfo changedDevice, int state, int code, boolean flag) {
                // Only state 3 for a device whose address equals this transceiver's device
                // triggers the cleanup; events for other devices are ignored.
                if (state == 3 && changedDevice != null && MessageTransceiver.this.deviceInfo != null) {
                    String address = MessageTransceiver.this.deviceInfo.getDeviceAddress();
                    if (address != null && address.equals(changedDevice.getDeviceAddress())) {
                        MessageTransceiver.this.cleanMessageQueue();
                    }
                }
            }
        };

        PacketSender packetSender = new PacketSender() {
            public int send(DataProcessor processor, Packet packet, byte[] data, ResultCallback<Void> callback) {
                DataProcessor current = transceiver;
                // -11 is returned when the processor is not the current one, deviceInfo is null,
                // no connection is found or the product types differ; the processor waits for a
                // write callback only when this returns 10.
                int result = -11;
                if (processor == current) {
                    DeviceInfo info = ((TLVDataProcessor) processor).deviceInfo;
                    DeviceInteractionImpl interaction = (DeviceInteractionImpl) MessageTransceiver.this.deviceInteraction;
                    // Lookup and send run while holding the interaction's monitor, so sends
                    // through the same manager are serialised.
                    synchronized (interaction) {
                        if (info == null) {
                            BtsdkUtils.logDebugMessage("DeviceInteractionImpl", "sendMessage deviceInfo == null ");
                        } else {
                            DeviceConnection connection = interaction.connectedDevices.get(info.getDeviceAddress());
                            try {
                                DeviceConnection gattConnection = interaction.sppDevices.get(info.getDeviceAddress());
                                // The alternate route applies only when the main connection is a
                                // GattDevice and the sppDevices entry for the same address is
                                // connected.
                                if (connection instanceof GattDevice && gattConnection != null && gattConnection.isConnected()) {
                                    // Drops the top bit of the key before matching. Example: key
                                    // 0x8305 gives command 0x0305, and 0x0305 & 0x7f00 is 0x0300,
                                    // which is 768, so it takes this route.
                                    int command = packet.key & 0x7fff;
                                    // Some commands go over the GATT link instead of the SPP one
                                    if ((command & 0x7f00) == 768 || CommandTable.secondaryCommands.contains(Integer.valueOf(command))) {
                                        BtsdkUtils.logInfo("DeviceInteractionImpl",
                                                "m_spp_le.sendMessage.overGattDevice, mIsConnected: " + gattConnection.isConnected()
                                                + ", overGattDevice " + gattConnection
                                                + ", dataLen " + (data != null ? data.length : 0));
                                        result = gattConnection.sendCommand(data, callback);
                                        return result;
                                    }
                                }
                            } catch (Exception e) {
                                // A failure here is logged and the packet falls through to the
                                // normal connection below.
                                BtsdkUtils.logErrorWithThrowable("DeviceInteractionImpl", "sendMessage, error: ", e);
                            }
                            if (connection != null) {
                                // A packet whose productType differs from the device's is not
                                // sent; only a warning is logged and -11 is returned.
                                if (info.getProductType() != packet.productType) {
                                    BtsdkUtils.logWarn("DeviceInteractionImpl",
                                            "m_bt_le.sendMessage productType not match, connected: " + connection.isConnected()
                                            + ", productType " + packet.productType + ", cmd = 0x"
                                            + Integer.toHexString(packet.getKey()) + ", device " + connection);
                                } else {
                                    if (Logger2.verbose) {
                                        BtsdkUtils.logInfo("DeviceInteractionImpl",
                                                "m_bt_le.sendMessage, connected: " + connection.isConnected()
                                                + ", productType " + packet.productType + ", cmd = 0x"
                                                + Integer.toHexString(packet.getKey()) + ", device " + connection);
                                    }
                                    result = connection.sendCommand(data, callback);
                                }
                            }
                        }
                    }
                    return result;
                }
                return -11;
            }
        };

        TransceiverCallback transceiverCallback = new TransceiverCallback() {
            @Override
            public void onReceived(DataProcessor processor, DeviceInfo info, byte[] data) {
                // Received frames are forwarded only when the device info is present and they come
                // from the current processor.
                if (info == null) {
                    BtsdkUtils.logErrorMessage("MessageTransceiver", "The device info is null when receive data.");
                } else if (processor == transceiver) {
                    DeviceDataListener listener = dataListener;
                    if (listener != null) {
                        listener.onDataReceived(info, data);
                    }
                }
            }
        };

        this.deviceInfo = deviceInfo;
        this.deviceInteraction = deviceInteraction;
        this.messageWrapper = messageWrapper;

        // The processor and its callback are set up before the state listener is registered, so a
        // state-3 event always finds a processor to clean.
        TLVDataProcessor processor = new TLVDataProcessor(deviceInfo, packetSender, messageWrapper);
        transceiver = processor;
        processor.transceiverCallback = transceiverCallback;
        ((DeviceInteractionBase) deviceInteraction).connectionListeners.add(stateListener);
    }

    @Override
    public void sendData(DeviceInfo deviceInfo, Packet packet, ResultCallback<Void> callback) {
        // The wrapper's device type follows each outgoing packet's productType and is set before
        // the packet is queued; the deviceInfo argument is not used on the send path, where the
        // sender reads the processor's own deviceInfo.
        if (packet != null && messageWrapper != null) {
            messageWrapper.setDeviceType(packet.productType);
        }
        ((TLVDataProcessor) transceiver).sendMessage(deviceInfo, packet, callback);
    }

    /**
     * Raw bytes are queued on the processor's receiver thread, and decoded frames return later
     * through the callback set in the constructor.
     */
    @Override
    public void receiveData(DeviceInfo deviceInfo, byte[] data) {
        ((TLVDataProcessor) transceiver).receiveMessage(deviceInfo, data);
    }

    /**
     * Drops pending send and receive work and resets the wrapper through
     * TLVDataProcessor.cleanMessage.
     */
    private void cleanMessageQueue() {
        BtsdkUtils.logDebugMessage("MessageTransceiver", "cleanMessageQueue");
        DataProcessor processor = transceiver;
        if (processor != null) {
            ((TLVDataProcessor) processor).cleanMessage();
        }
    }
}
