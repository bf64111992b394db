/*
 * Turns outgoing packets into TLV-framed, MTU-sized writes and reassembles incoming bytes into
 * frames, each direction on its own HandlerThread. sendMessage posts a packet to the sender
 * thread, where sendWrapData adds a 5-byte header and lets the PacketWrapper split it, then
 * sendLinkPackage writes each piece through the PacketSender, blocking on writeLock until the
 * write callback fires. receiveMessage queues raw bytes for the receiver thread, which has the
 * wrapper splice them into frames. handleFrame merges sliced frames before notifyReceived passes
 * complete data to transceiverCallback.
 */
package app.transport;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;


import com.oplus.melody.btsdk.spp.common.parcel.DeviceInfo;

import app.util.ByteArrays;

import app.frame.FrameData;

import app.spp.ResultCallback;

import bluetooth.util.IdGenerator;

import btsdk.util.BtsdkUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import link.DataProcessor;
import link.PacketSender;
import link.PacketWrapper;
import link.TransceiverCallback;

import protocol.packet.Packet;

import util.Logger2;

public class TLVDataProcessor implements DataProcessor {
    public final DeviceInfo deviceInfo;
    /**
     * Pause in milliseconds after each chunk write, taken from the wrapper's timeout on every
     * send.
     */
    public int sendInterval;
    public final PacketSender packetSender;
    public TransceiverCallback transceiverCallback;
    /**
     * Chunk size for sendLinkPackage, refreshed from the wrapper's max length on every send.
     */
    public int mtuSize;
    public final MessageHandler sendHandler;
    public final MessageHandler receiveHandler;
    /**
     * writeLock pairs a pending write with its callback; sendLock is held for the whole of each
     * sendLinkPackage call made by sendWrapData.
     */
    public final Object writeLock = new Object();
    public final Object sendLock = new Object();
    /**
     * Raw incoming buffers waiting for the receiver thread, guarded by the list's own monitor.
     */
    public final List<byte[]> receiveQueue = new ArrayList<>();
    /**
     * Accumulates sliced frame data across handleFrame calls until the last slice arrives.
     */
    public final FrameData frameBuffer = new FrameData();
    public final PacketWrapper messageWrapper;
    /**
     * Wakes the sender thread waiting in sendLinkPackage: onSuccess wakes all waiters on
     * writeLock, onError wakes one.
     */
    public final ResultCallback<Void> writeMtuCallback = new ResultCallback<Void>() {
        @Override
        public void onSuccess(Void result) {
            synchronized (writeLock) {
                try {
                    writeLock.notifyAll();
                } catch (Exception e) {
                    BtsdkUtils.logErrorWithThrowable("TLVDataProcessor", "mWriteMtuCallback.onSuccess", e);
                } finally {
                    BtsdkUtils.logDebugMessage("TLVDataProcessor", "mWriteMtuCallback.onSuccess");
                }
            }
        }

        @Override
        public void onError(Throwable error, int errorCode) {
            synchronized (writeLock) {
                try {
                    writeLock.notify();
                } catch (Exception e) {
                    BtsdkUtils.logErrorWithThrowable("TLVDataProcessor", "mWriteMtuCallback.onError", e);
                } finally {
                    BtsdkUtils.logDebugWithError("TLVDataProcessor", "mWriteMtuCallback.onError errorCode=" + errorCode, error);
                }
            }
        }
    };

    /**
     * Serves both threads: what 1 sends a Packet and what 2 processes one queued receive buffer.
     * sendMessage posts only 1 to sendHandler, and receiveMessage posts only 2 to receiveHandler.
     */
    public class MessageHandler extends Handler {
        public MessageHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message message) {
            byte[] bytes;
            int what = message.what;
            if (what == 1) {
                BtsdkUtils.logDebugRaw("TLVDataProcessor", "handleMessage: SEND_COMMAND");
                if (message.obj instanceof Packet) {
                    TLVDataProcessor.this.sendWrapData((Packet) message.obj);
                }
            } else if (what == 2) {
                BtsdkUtils.logDebugRaw("TLVDataProcessor", "handleMessage: RECEIVE_COMMAND");
                synchronized (TLVDataProcessor.this.receiveQueue) {
                    // The queue may already be empty if cleanMessage cleared it after this message
                    // was posted.
                    if (TLVDataProcessor.this.receiveQueue.size() == 0) {
                        return;
                    }
                    // Takes the oldest buffer, so data is processed in the order receiveMessage
                    // queued it.
                    bytes = TLVDataProcessor.this.receiveQueue.remove(0);
                }
                TLVDataProcessor.this.handleMTUData(bytes);
            }
        }
    }

    /**
     * Removes all pending messages and callbacks but leaves the thread running.
     */
    private void destorySendHandler() {
        if (this.sendHandler != null) {
            this.sendHandler.removeCallbacksAndMessages((Object) null);
        }
    }

    private void destoryReceiveHandler() {
        if (this.receiveHandler != null) {
            this.receiveHandler.removeCallbacksAndMessages((Object) null);
        }
    }

    public TLVDataProcessor(DeviceInfo deviceInfo, PacketSender packetSender, PacketWrapper messageWrapper) {
        this.deviceInfo = deviceInfo;
        this.packetSender = packetSender;
        this.messageWrapper = messageWrapper;
        // Separate sender and receiver threads mean a write blocked on writeLock does not stall
        // incoming data.
        HandlerThread senderHandlerThread = new HandlerThread("TLVDataProcessorSender");
        senderHandlerThread.start();
        this.sendHandler = new MessageHandler(senderHandlerThread.getLooper());
        HandlerThread receiverHandlerThread = new HandlerThread("TLVDataProcessorReceiver");
        receiverHandlerThread.start();
        this.receiveHandler = new MessageHandler(receiverHandlerThread.getLooper());
    }

    /**
     * Synchronized on the processor, like handleMTUData that calls it, so only one thread at a
     * time touches frameBuffer.
     */
    public final synchronized void handleFrame(byte[] data) {
        FrameData frameData = this.messageWrapper.parseResponsePacket(data);
        if (frameData == null) {
            BtsdkUtils.logErrorMessage("TLVDataProcessor", "handleFrame: Parse response packet fail.");
            return;
        }
        BtsdkUtils.logDebugRaw("TLVDataProcessor", "handleFrame: isSliced=" + frameData.connected + " isReceivedAll=" + frameData.enabled + " isSuccess=" + frameData.ready);
        // A frame goes to the buffer when connected is set or ready is clear; otherwise its data
        // is delivered directly without touching the buffer.
        if (frameData.connected || !frameData.ready) {
            // Sliced frames are collected until the last slice has arrived
            if (this.frameBuffer.length != 0) {
                // Appends the new slice after the buffered bytes. Example: 10 buffered bytes plus
                // a 6-byte slice give a 16-byte array with the slice at offset 10.
                byte[] buffered = this.frameBuffer.data;
                byte[] merged = new byte[(buffered.length + frameData.data.length)];
                System.arraycopy(buffered, 0, merged, 0, buffered.length);
                System.arraycopy(frameData.data, 0, merged, this.frameBuffer.data.length, frameData.data.length);
                this.frameBuffer.data = merged;
            } else {
                this.frameBuffer.data = frameData.data;
            }
            FrameData buffer = this.frameBuffer;
            byte[] collected = buffer.data;
            buffer.length = collected.length;
            // ready and enabled come from the latest slice, so the last slice decides whether the
            // collected data is delivered.
            buffer.ready = frameData.ready;
            buffer.enabled = frameData.enabled;
            // Once enabled is set, the whole collected data is delivered and the buffer reset, so
            // the next slice starts a fresh message.
            if (buffer.enabled) {
                notifyReceived(collected);
                this.frameBuffer.enabled = false;
                this.frameBuffer.length = 0;
                this.frameBuffer.data = null;
                this.frameBuffer.connected = false;
                return;
            }
            return;
        }
        notifyReceived(frameData.data);
    }

    private synchronized void handleMTUData(byte[] dataContent) {
        if (dataContent == null) {
            BtsdkUtils.logDebugRaw("TLVDataProcessor", "handleMTUData: dataContent is null");
        } else if (this.messageWrapper == null) {
            BtsdkUtils.logDebugRaw("TLVDataProcessor", "handleMTUData: mMessageWrapper is null");
        } else {
            // The wrapper splits the raw buffer into frames, which are handled in order; a null or
            // empty result drops the buffer.
            List<byte[]> packages = this.messageWrapper.spliceMtuPackage(dataContent);
            if (packages == null || packages.isEmpty()) {
                BtsdkUtils.logDebugRaw("TLVDataProcessor", "handleMTUData: spliceMTUPackages is empty");
                return;
            }
            for (byte[] frame : packages) {
                handleFrame(frame);
            }
        }
    }

    private void sendWrapData(Packet packet) {
        if (packet != null) {
            // 5-byte header: key (2), sequence (1), length (2), then the payload
            byte[] wrapped = new byte[packet.payload.length + 5];
            // With a 7-byte payload the array is 12 bytes and the payload lands at offsets 5 to
            // 11; the length field is written from packet.length, not recomputed from the payload.
            ByteArrays.writeInt(packet.key, wrapped, 0, 2, true);
            ByteArrays.writeInt(packet.sequence, wrapped, 2, 1, true);
            ByteArrays.writeInt(packet.length, wrapped, 3, 2, true);
            byte[] payload = packet.payload;
            System.arraycopy(payload, 0, wrapped, 5, payload.length);
            BtsdkUtils.logDebugRaw("TLVDataProcessor", "sendWrapData: mMessageWrapper=" + this.messageWrapper);
            if (this.messageWrapper != null) {
                // Interval and MTU are re-read from the wrapper for each packet, so a change in
                // the wrapper takes effect on the next send.
                this.sendInterval = this.messageWrapper.getTimeout();
                List<byte[]> packets = this.messageWrapper.splitData(wrapped);
                this.mtuSize = this.messageWrapper.getMaxLength();
                // Nothing is sent when splitData returns null or no sender is set.
                if (packets != null && this.packetSender != null) {
                    BtsdkUtils.logDebugRaw("TLVDataProcessor", "sendWrapData, cmd=0x" + Integer.toHexString(packet.getKey()) + " packetListSize=" + packets.size());
                    for (int i = 0; i < packets.size(); i++) {
                        byte[] linkPackage = packets.get(i);
                        // Each wrapper piece is cut further to mtuSize in sendLinkPackage and sent
                        // while holding sendLock.
                        synchronized (this.sendLock) {
                            sendLinkPackage(packet, linkPackage);
                        }
                    }
                    return;
                }
                return;
            }
            return;
        }
        BtsdkUtils.logDebugRaw("TLVDataProcessor", "sendWrapData: packet is null, mMessageWrapper=" + this.messageWrapper);
    }

    /**
     * Cuts one wrapper piece into mtuSize chunks and writes them one at a time through
     * packetSender.
     */
    public final void sendLinkPackage(Packet packet, byte[] payload) {
        List<byte[]> chunks;
        int length = payload.length;
        int i = 0;
        // Split the payload into MTU-sized chunks
        if (length > this.mtuSize) {
            // Example: length 45 and mtuSize 20 give remainder 5 and count 3, so the chunks cover
            // bytes 0-20, 20-40 and 40-45, the last one only 5 bytes long.
            int remainder = length % this.mtuSize;
            int count = length / this.mtuSize;
            if (remainder > 0) {
                count++;
            }
            chunks = new ArrayList<>(count);
            while (i < count) {
                chunks.add(Arrays.copyOfRange(payload, this.mtuSize * i, (i == count - 1 ? length - (this.mtuSize * i) : this.mtuSize) + (this.mtuSize * i)));
                i++;
            }
        } else {
            // A payload no longer than mtuSize is sent as is, without copying.
            chunks = new ArrayList<>(1);
            chunks.add(payload);
        }
        int size = chunks.size();
        if (Logger2.verbose) {
            Logger2.debug("TLVDataProcessor", new StringBuilder("sendLinkPackageCommand: 0x").append(Integer.toHexString(packet.getKey()))
                    .append(" mtuCommandListSize=").append(size).append(" mInterval=").append(this.sendInterval).toString());
        }
        for (int index = 0; index < size; index++) {
            if (Logger2.verbose) {
                Logger2.debug("TLVDataProcessor", new StringBuilder("sendLinkPackageCommand: 0x").append(Integer.toHexString(packet.getKey()))
                        .append(" start index=").append(index).append(", productType=").append(packet.productType).toString());
            }
            try {
                synchronized (this.writeLock) {
                    // 10 means the write is pending; wait for the write callback
                    if (this.packetSender.send(this, packet, chunks.get(index), this.writeMtuCallback) == 10) {
                        // wait releases writeLock, letting writeMtuCallback take it to notify;
                        // after 5000 ms the loop moves on even without a callback.
                        this.writeLock.wait(5000);
                    } else if (Logger2.verbose) {
                        BtsdkUtils.logWarn("TLVDataProcessor", "sendLinkPackageCommand error 0x" + Integer.toHexString(packet.getKey()) + ", productType=" + packet.productType);
                    }
                }
                // The interval sleep follows every chunk, including the last.
                if (this.sendInterval > 0) {
                    Thread.sleep((long) this.sendInterval);
                }
            } catch (InterruptedException e) {
                // An interrupt is logged and the loop continues with the next chunk.
                BtsdkUtils.logErrorWithThrowable("TLVDataProcessor", "sendLinkPackageCommand:", e);
            } finally {
                if (Logger2.verbose) {
                    Logger2.debug("TLVDataProcessor", new StringBuilder("sendLinkPackageCommand: 0x").append(Integer.toHexString(packet.getKey()))
                            .append(" end, index=").append(index).append(", productType=").append(packet.productType).toString());
                }
            }
        }
    }

    /**
     * Pending messages are removed from both handlers, then queued receive data is cleared and the
     * wrapper reset; a message already being handled is not stopped.
     */
    public void cleanMessage() {
        destoryReceiveHandler();
        destorySendHandler();
        synchronized (this.receiveQueue) {
            this.receiveQueue.clear();
        }
        this.messageWrapper.reset();
    }

    public void receiveMessage(DeviceInfo info, byte[] dataContent) {
        if (dataContent == null) {
            BtsdkUtils.logErrorMessage("TLVDataProcessor", "receiveMTUData dataContent is null.");
            return;
        }
        Logger2.debug("TLVDataProcessor", new StringBuilder("receiveData: Enter dataSize=").append(dataContent.length).toString());
        // The buffer is queued and the message posted under the same lock, so each posted message
        // finds a buffer unless cleanMessage clears the queue first.
        synchronized (this.receiveQueue) {
            this.receiveQueue.add(dataContent);
            Message message = Message.obtain();
            message.what = 2;
            this.receiveHandler.sendMessage(message);
        }
    }

    public void sendMessage(DeviceInfo info, Packet packet, ResultCallback<Void> callback) {
        // Packets with a null payload are dropped with only a warning, and the callback argument
        // is not passed on.
        if (!(packet == null || packet.payload == null)) {
            BtsdkUtils.logDebugMessage("TLVDataProcessor", "sendData: Enter, productType = " + packet.productType + ", cmd = 0x" + Integer.toHexString(packet.getKey()) + ", dataSize=" + packet.payload.length);
            IdGenerator.getInstance().nextId();
            Message message = Message.obtain();
            message.what = 1;
            message.obj = packet;
            this.sendHandler.sendMessage(message);
            return;
        }
        BtsdkUtils.logWarn("TLVDataProcessor", "sendData: packet or data is null");
    }

    /**
     * Passes this processor along so MessageTransceiver can ignore frames from a processor it no
     * longer uses.
     */
    public final void notifyReceived(byte[] protocolData) {
        TransceiverCallback callback = this.transceiverCallback;
        if (callback != null) {
            callback.onReceived(this, this.deviceInfo, protocolData);
        }
    }
}
