/*
 * Runs one Bluetooth RFCOMM socket on three handler threads. A connect message creates the socket
 * and lets the subclass connect it. After that, the read loop hands incoming chunks to the data
 * listeners and the write loop drains the packet deque. sendPacket checks the state under
 * stateLock, then queues the packet; a refused send is answered on an executor through the
 * callback map. Every shutdown passes through stopWriteLoop or updateConnectionState. They either
 * put the close packet at the head of the deque for a running write loop, or set state 3 and
 * report the loss at once when no loop runs.
 */
package app.spp;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.LinkedBlockingDeque;

import bluetooth.spp.ConnectionListener;
import bluetooth.spp.DataListener;
import bluetooth.spp.SppPacket;
import btsdk.util.BtsdkUtils;
import config.BluetoothConfig;

/**
 * One RFCOMM socket to an earphone. Three threads serve it: the connect thread creates and
 * connects the socket (message 1 with the BluetoothDevice), the write thread runs the write loop
 * that takes queued packets (message 1), and the read thread reads the socket and hands every
 * chunk to the data listeners (message 1). State codes: 1 connecting, 2 connected,
 * 3 disconnected, 4 disconnecting. The owner learns of a lost connection through listener.
 */
public abstract class BluetoothBaseConnection implements DeviceLink {
    /**
     * Reason codes given to the connection listener and to failed write callbacks; 1002 is also
     * the default that disconnectReason returns to after each report.
     */
    public static final int REASON_CLOSED = 1002;
    public static final int REASON_WRITE_FAILED = 3001;
    public static final int REASON_READ_ENDED = 3002;
    public static final int REASON_NOT_CONNECTED = 3003;

    public String tag = "BluetoothBaseConnection";
    /**
     * Guards state across threads; handleSendFailure and updateConnectionState expect the caller
     * to already hold it.
     */
    public final Object stateLock = new Object();
    /** Guarded by stateLock. */
    public int state = 3;
    /** True for the command channel, the only one that closes with the private close packet. */
    public boolean commandChannel;
    /** 2 while a connect is wanted, 1 after a close was asked for (no retry then). */
    public int connectMode = 0;
    /**
     * Read by createSocket only; a null UUID leaves mSocket null.
     */
    public UUID serviceUuid;
    public ConnectionListener listener;
    public final Set<DataListener> dataListeners = new CopyOnWriteArraySet<>();
    /**
     * Unbounded deque: sendPacket adds data packets at the tail in send order and the close packet
     * at the head, and the write loop takes from it.
     */
    public final LinkedBlockingDeque<SppPacket> blockingDeque = new LinkedBlockingDeque<>();
    /** Reused when the write loop fails the packets still queued at close. */
    public final List<SppPacket> drainedPackets = new ArrayList<>();
    /** Write callbacks by request id; each is answered once and removed. */
    public final Map<Long, ResultCallback<Void>> responseCallbacks = new ConcurrentHashMap<>();
    /**
     * Volatile and always copied into a local before use, because closeSocket on another thread
     * may null it at any moment.
     */
    public volatile BluetoothSocket mSocket;
    public OutputStream mOutputStream;
    /** False while the write loop runs; set back under stateLock when it ends. */
    public volatile boolean isWriteLoopExit = true;
    /** Reason reported when the write loop ends on the close packet. */
    public volatile int disconnectReason = REASON_CLOSED;

    public HandlerThread connectThread;
    public HandlerThread writeThread;
    public HandlerThread readThread;
    public final Handler connectHandler;
    public final Handler writeHandler;
    public final Handler readHandler;

    /**
     * The threads start before their handlers are built; getLooper() waits until each thread's
     * looper exists.
     */
    public BluetoothBaseConnection() {
        this.connectThread = new HandlerThread("SppConnect");
        this.connectThread.start();
        this.writeThread = new HandlerThread("SppWrite");
        this.writeThread.start();
        this.readThread = new HandlerThread("SppRead");
        this.readThread.start();
        this.connectHandler = new Handler(this.connectThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Message 1 must carry the device, otherwise it is ignored; creating and
                // connecting in one message keeps the two steps in order on this thread.
                if (msg.what == 1 && msg.obj instanceof BluetoothDevice) {
                    createSocket((BluetoothDevice) msg.obj);
                    // Runs even when createSocket left mSocket null.
                    startSocketConnect2();
                }
            }
        };
        this.writeHandler = new Handler(this.writeThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    // The write loop blocks this thread until it ends, so a second message 1 waits
                    // until the first loop returns.
                    runWriteLoop();
                }
            }
        };
        this.readHandler = new Handler(this.readThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    // Same as the write thread: one read loop at a time, since the looper handles
                    // messages one after another.
                    runReadLoop();
                }
            }
        };
    }

    /** Connects mSocket; on success it starts the read and write loops. Runs on the connect thread. */
    public abstract void startSocketConnect2();

    /** Takes queued packets and writes them until the close packet arrives. Runs on the write thread. */
    public abstract void runWriteLoop();

    /** Creates the RFCOMM socket of the service UUID; mSocket stays null when that fails. */
    @SuppressLint("MissingPermission")
    public void createSocket(BluetoothDevice device) {
        // Any previous socket is closed first, so its read loop ends on the resulting IOException
        // before the new socket replaces it.
        closeSocket();
        UUID uuid = this.serviceUuid;
        // With no device or UUID, mSocket stays null after the close above.
        if (device == null || uuid == null) {
            BtsdkUtils.logErrorMessage(tag, "createSocket, device or uuid is null");
            return;
        }
        try {
            this.mSocket = device.createRfcommSocketToServiceRecord(uuid);
        } catch (IOException | SecurityException e) {
            BtsdkUtils.logErrorWithThrowable(tag, "createSocket, createRfcommSocketToServiceRecord fail", e);
            this.mSocket = null;
        }
    }

    /**
     * Reads the socket until it ends and passes each chunk to the data listeners. A connection
     * that was still connected when the stream ended is lost: the write loop is stopped, and it
     * (or this loop, when no write loop runs) reports the loss.
     */
    public void runReadLoop() {
        // The socket is taken once; a later closeSocket makes the blocked read throw and ends the
        // loop.
        BluetoothSocket socket = this.mSocket;
        if (socket == null) {
            BtsdkUtils.logErrorMessage(tag, "runReadLoop, mSocket is null");
            return;
        }
        InputStream inputStream;
        try {
            inputStream = socket.getInputStream();
        } catch (IOException e) {
            BtsdkUtils.logErrorMessage(tag, "runReadLoop, getInputStream exception : " + e.getMessage());
            return;
        }
        // The stream keeps no message boundaries, so one packet may arrive split over several
        // chunks or several packets in one chunk of up to 4096 bytes.
        byte[] buffer = new byte[4096];
        while (true) {
            int count;
            try {
                // Blocks until bytes arrive, the stream ends with -1, or the socket is closed and
                // the read throws.
                count = inputStream.read(buffer);
            } catch (IOException e) {
                BtsdkUtils.logDebugMessage(tag, "runReadLoop, read end : " + e.getMessage());
                break;
            }
            if (count < 0) {
                break;
            }
            // A zero-byte read calls no listener.
            if (count > 0) {
                // One copy of exactly count bytes is shared by all listeners, so the next read can
                // reuse the buffer; a 10-byte read hands over a 10-byte array.
                byte[] data = Arrays.copyOf(buffer, count);
                // The copy-on-write set iterates a snapshot, so a listener may add or remove
                // listeners during its callback.
                for (DataListener dataListener : this.dataListeners) {
                    dataListener.onDataReceived(this, data);
                }
            }
        }
        boolean lost;
        // Only a connection still in state 2 counts as lost. State 4 then makes sendPacket refuse
        // data while the close runs. If a close was already under way (state 3 or 4), nothing more
        // happens here.
        synchronized (this.stateLock) {
            lost = this.state == 2;
            if (lost) {
                this.state = 4;
            }
        }
        if (lost) {
            BtsdkUtils.logDebugMessage(tag, "runReadLoop, connection lost");
            // A running write loop reports 3002 when it reaches the close packet; without one,
            // stopWriteLoop reports it here.
            stopWriteLoop(REASON_READ_ENDED);
        }
    }

    /**
     * Queues one packet for the write loop. Data for a connection that is not connected fails with
     * 3003, answered on another thread: the sender waits for the answer only once this returns
     * (TLVDataProcessor.sendLinkPackage), so an answer on its own thread would leave it waiting 5 s.
     * The close packet is always queued.
     */
    public void sendPacket(byte[] command, byte[] data, long requestId) {
        // The close packet is recognised by its command bytes alone and skips the state check.
        boolean closePacket = Arrays.equals(command, BluetoothConfig.SPP_COMMAND_PRIVATE);
        if (!closePacket) {
            synchronized (this.stateLock) {
                if (this.state != 2) {
                    BtsdkUtils.logDebugMessage(tag, "sendPacket, not connected, state = " + this.state);
                    // Nothing is queued for this request, and the answer reaches someone only if a
                    // callback was stored in responseCallbacks under this id.
                    app.livedata.MelodyThreads.BroadcastExecutors.sppGattExecutor.execute(() -> onSendFailed(requestId, REASON_NOT_CONNECTED));
                    return;
                }
            }
        }
        SppPacket packet = new SppPacket();
        packet.requestId = requestId;
        packet.command = command;
        packet.data = data;
        // A null payload gives length 0.
        packet.length = data != null ? data.length : 0;
        if (closePacket) {
            // the close packet overtakes what is still queued; the loop fails those with 3006
            this.blockingDeque.offerFirst(packet);
        } else {
            // The deque has no set capacity, so this offer is not refused for space.
            this.blockingDeque.offer(packet);
        }
    }

    /** Answers the write callback of the request with an error and forgets it. */
    public void onSendFailed(long requestId, int errorCode) {
        // remove() means each callback is answered at most once, even if this and
        // sendConnectionLost reach the same id together.
        ResultCallback<Void> callback = this.responseCallbacks.remove(requestId);
        if (callback != null) {
            callback.onError(new IOException("spp send failed, code " + errorCode), errorCode);
        }
    }

    /**
     * A write to the socket failed (called holding stateLock). The socket is broken: it is
     * closed so the read loop ends and reports the loss.
     */
    public void handleSendFailure() {
        // Only a connected socket is closed. The read loop's read then ends, it moves state 2 to 4
        // and stops the write loop with 3002.
        if (this.state == 2) {
            BtsdkUtils.logDebugMessage(tag, "handleSendFailure, close the broken socket");
            closeSocket();
        }
    }

    public void closeSocket() {
        // The field is cleared before closing, so other threads stop using the socket and a second
        // call closes nothing.
        BluetoothSocket socket = this.mSocket;
        this.mSocket = null;
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                BtsdkUtils.logDebugMessage(tag, "closeSocket, IOException : " + e.getMessage());
            }
        }
    }

    /**
     * Finishes a close asked for while the connection was not connected through the command
     * channel (called holding stateLock): the socket is closed; a running write loop is stopped
     * and reports the disconnect itself, otherwise the connection is disconnected now.
     */
    public void updateConnectionState() {
        // stopWriteLoop re-enters stateLock, which the caller already holds; Java monitors allow
        // that.
        closeSocket();
        if (!this.isWriteLoopExit) {
            stopWriteLoop(REASON_CLOSED);
        } else {
            this.state = 3;
            sendConnectionLost(REASON_CLOSED, this);
        }
    }

    /** Ends the write loop with the close packet; it then reports reason. */
    public void stopWriteLoop(int reason) {
        // Stored before the check, so a running write loop reports this reason when it reaches the
        // close packet.
        this.disconnectReason = reason;
        // No write loop would read a close packet, so the socket is closed and the loss is
        // reported here directly.
        if (this.isWriteLoopExit) {
            closeSocket();
            synchronized (this.stateLock) {
                this.state = 3;
            }
            sendConnectionLost(reason, this);
            return;
        }
        // Request id -1 has no stored callback, so nothing is answered for the close packet
        // itself.
        sendPacket(BluetoothConfig.SPP_COMMAND_PRIVATE, BluetoothConfig.SPP_REMOTE_DISCONNECT_FLAG, -1L);
    }

    /** The write loop ended on the close packet: the connection is disconnected. */
    public void notifyDisconnect(BluetoothBaseConnection connection) {
        synchronized (this.stateLock) {
            this.state = 3;
        }
        int reason = this.disconnectReason;
        // Reset after reading, so a later close does not reuse an old reason; a lost read reports
        // 3002 once, and the next plain close reports 1002.
        this.disconnectReason = REASON_CLOSED;
        sendConnectionLost(reason, connection);
    }

    public void sendConnectionLost(int reason, BluetoothBaseConnection connection) {
        BtsdkUtils.logDebugMessage(tag, "sendConnectionLost, reason = " + reason);
        // pending write callbacks can no longer be answered by the socket
        for (Long requestId : this.responseCallbacks.keySet()) {
            onSendFailed(requestId, reason);
        }
        ConnectionListener connectionListener = this.listener;
        // With no listener, only the callbacks are answered.
        if (connectionListener != null) {
            connectionListener.onConnectionLost(connection, reason);
        }
    }
}
