/*
 * Client-side socket connection for the command channel of a BRClientDevice. startSocketConnect2
 * checks the bonded flag, connects the socket under a 10-second timer run by
 * SocketTimeoutRunnable, marks the connection connected, tells the owning device and starts the
 * read and write loops. runWriteLoop takes SppPacket objects from blockingDeque, writes them and
 * completes callbacks stored by request id. The private disconnect-flag packet sent by
 * closeConnect2 makes it fail the remaining packets, close the stream and socket, and exit.
 * socketConState, guarded by socketConStateLock, records whether the connect or the timer finished
 * first.
 */
package bluetooth.spp;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;
import android.os.Message;


import app.livedata.MelodyThreads;
import app.spp.BluetoothBaseConnection;
import app.spp.ResultCallback;
import app.spp.SppDevice;

import config.BluetoothConfig;

import device.connection2.DeviceConnection;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;

import btsdk.util.BtsdkUtils;

import privacy.PrivacyObservable;
import util.Logger2;

/**
 * Client side SPP connection of a BR device.
 */
public class SppClientConnection extends BluetoothBaseConnection {
    public final Object socketConStateLock;
    /**
     * 0 while a connect is pending, 1 once socket.connect() returned first, 2 once the timeout
     * fired first; it is written only under socketConStateLock, and each attempt leaves 0 once.
     */
    public volatile int socketConState = 0;
    /**
     * Set by BRClientDevice before connecting and cleared on bond removal; startSocketConnect2
     * aborts while it is false.
     */
    public boolean bonded;
    /**
     * Runs socketTimeoutRunnable after the connect delay.
     */
    public Handler timeoutHandler;
    public SocketTimeoutRunnable socketTimeoutRunnable;

    {
        socketConStateLock = new Object();
    }

    public SppClientConnection() {
        super();

        this.bonded = false;
        this.timeoutHandler = MelodyThreads.getSppGattHandler();
        this.socketTimeoutRunnable = new SocketTimeoutRunnable();
    }

    /**
     * Blocks on blockingDeque for each packet and runs until the disconnect-flag packet arrives;
     * it returns without touching isWriteLoopExit when the socket or its output stream is
     * unavailable.
     */
    @Override
    public void runWriteLoop() {
        BluetoothSocket socket = mSocket;
        if (socket == null) {
            BtsdkUtils.logErrorMessage(tag, "handleWriteDataInit, mBluetoothSocket is null");
            return;
        }

        try {
            mOutputStream = socket.getOutputStream();
        } catch (IOException e) {
            BtsdkUtils.logErrorMessage(tag, "handleWriteDataInit, mBluetoothSocket.getOutputStream() exception : " + e.getMessage());
            return;
        }

        isWriteLoopExit = false;

        SppPacket packet = null;
        while (true) {
            // get data's packet from the queue, may be blocked
            try {
                // An interrupt is logged and the loop keeps waiting; only the disconnect flag ends
                // it.
                packet = blockingDeque.take();
            } catch (InterruptedException e) {
                BtsdkUtils.logErrorWithThrowable(tag, "getSendPack(), getSendPack fail", e);
                packet = null;
            }

            // packet is null, could be interrupted to throw exception
            if (packet == null) {
                continue;
            }

            // Only data is written to the stream; command serves only to recognise the private
            // disconnect packet.
            byte[] command = packet.command;
            byte[] sendData = packet.data;
            long reqId = packet.requestId;
            int length = packet.length;

            Logger2.debug(tag, "startWriteLoop(), get the sendData, data length = " + length);

            /*
             * if the sent packet is peculiar packet, it includes the disconnect flag
             */
            if (Arrays.equals(command, BluetoothConfig.SPP_COMMAND_PRIVATE)
                    && Arrays.equals(sendData, BluetoothConfig.SPP_REMOTE_DISCONNECT_FLAG)) {
                BtsdkUtils.logDebugMessage(tag, "startWriteLoop(), this is private command : over flag");
                // fail the packets still waiting in the queue
                if (!blockingDeque.isEmpty()) {
                    BtsdkUtils.logDebugMessage(tag, "handlePrivateCommandOverFlag(), mBlockingDeque is not empty");
                    // drainedPackets is reused across drains, so leftovers from an earlier drain
                    // are cleared first.
                    if (!drainedPackets.isEmpty()) {
                        drainedPackets.clear();
                    }
                    blockingDeque.drainTo(drainedPackets);
                    blockingDeque.clear();
                    for (SppPacket pending : drainedPackets) {
                        onSendFailed(pending.requestId, 3006);
                    }
                }
                BtsdkUtils.logDebugMessage(tag, "handlePrivateCommandOverFlag(), to closeSocketAndOutputStream");
                BtsdkUtils.logDebugMessage(tag, "closeSocketAndOutputStream(), close outputstream...");
                synchronized (this) {
                    OutputStream outputStream = this.mOutputStream;
                    if (outputStream == null) {
                        BtsdkUtils.logDebugMessage(tag, "closeOutputStream(), mOutputStream is null, ignore");
                    } else {
                        try {
                            outputStream.close();
                        } catch (IOException e) {
                            BtsdkUtils.logDebugMessage(tag, "closeOutputStream(), IOException : " + e.getMessage());
                        } finally {
                            this.mOutputStream = null;
                        }
                    }
                }
                BtsdkUtils.logDebugMessage(tag, "closeSocketAndOutputStream(), close socket...");
                this.closeSocket();
                // The exit flag is set under stateLock before notifyDisconnect, so readers holding
                // that lock see the loop as finished.
                synchronized (this.stateLock) {
                    BtsdkUtils.logDebugMessage(tag, "startWriteLoop() exit, set mIsWriteLoopExit to ture, notifyDisconnect()");
                    isWriteLoopExit = true;
                }
                this.notifyDisconnect(this);
                return;
            }

            // send the packet
            BtsdkUtils.logDebugMessage(tag, "startWriteLoop(), sendDataToRemoteAndRspResult");
            try {
                this.mOutputStream.write(sendData);
                this.mOutputStream.flush();
                BtsdkUtils.logDebugMessage(tag, "sendDataToRemoteAndRspResult, send successfully");
                // Removing the entry after success makes each request id complete at most once.
                if (responseCallbacks.containsKey(reqId)) {
                    ResultCallback<Void> callback = responseCallbacks.get(reqId);
                    if (callback != null) {
                        callback.onSuccess(null);
                    }
                    responseCallbacks.remove(Long.valueOf(reqId));
                }
            } catch (Exception e) {
                BtsdkUtils.logErrorWithThrowable(tag, "sendDataToRemoteAndRspResult, send data fail", e);
                this.onSendFailed(reqId, 3001);
                synchronized (this.stateLock) {
                    this.handleSendFailure();
                }
            }
        }
    }

    /**
     * Used when the device is not bonded: closes the socket and marks the connection 3; unless the
     * owning device is already 3, it also sets the device to 3 and posts message 128 with this
     * connection to the device handler.
     */
    public final void abortConnection() {
        this.closeSocket();
        synchronized (this.stateLock) {
            // disconnected
            state = 3;
        }
        ConnectionListener listener = this.listener;
        if (listener != null) {
            // The listener must be a DeviceConnectionHolder owned by a BRClientDevice, or this
            // cast throws ClassCastException.
            DeviceConnection device = (BRClientDevice) ((SppDevice.DeviceConnectionHolder) listener).owner;
            synchronized (device.stateLock) {
                if (device.connectionState == 3) {
                    return;
                }
            }
            synchronized (device.stateLock) {
                BtsdkUtils.logDebugMessage("Device", "onDeviceAbort, mConnectionState: " + device.connectionState);
                device.connectionState = 3;
            }
            Message message = Message.obtain();
            message.what = 128;
            message.obj = this;
            device.handler.sendMessage(message);
        }
    }

    /**
     * Closes the connection; a connected command channel first sends the disconnect flag to the remote device.
     */
    public int closeConnect2() {
        synchronized (stateLock) {
            // 4: disconnecting, 3: disconnected
            if (this.state == 4 || this.state == 3) {
                BtsdkUtils.logDebugMessage(tag, "closeConnect(), mState = " + this.state + ", ignore");
                return this.state;
            }

            int originalState = this.state;
            this.state = 4;

            // send the disconnect flag to remote device for close
            if (originalState == 2
                    && this.commandChannel
                    && connectMode == 1) {
                BtsdkUtils.logDebugMessage(tag, "closeConnect(), CommandConnection will send the active close flag to remote device");

                sendPacket(BluetoothConfig.SPP_COMMAND_PRIVATE, BluetoothConfig.SPP_REMOTE_DISCONNECT_FLAG, -1L);
                return this.state;
            }

            this.updateConnectionState();
            return this.state;
        }
    }


    /**
     * handle the exception from calling of socket.connect(), some exception can be handled
     */
    public final void handleSocketConnectException2(int socketConState) {
        // Value 2 means SocketTimeoutRunnable fired and already closed the socket, so only the
        // state is reset and reason 3012 is sent; any other value closes the socket here and sends
        // reason 3008.
        if (socketConState == 2) {
            /*
             * If socket connect timeout, dont to reconnect and sendConnectionLost() reason is timeout
             */
            BtsdkUtils.logDebugMessage(tag, "handleSocketConnectException(), socket connect timeout, dont to reconnect and sendConnectionLost() reason is timeout");
            synchronized (this.stateLock) {
                state = 3;
            }
            this.sendConnectionLost(3012, this);
        } else {
            BtsdkUtils.logDebugMessage(tag, "handleSocketConnectException(), mSocketConState " + socketConState);
            this.closeSocket();
            synchronized (this.stateLock) {
                state = 3;
            }

            this.sendConnectionLost(3008, this);
        }
    }

    /**
     * start to connect
     */
    public final void startSocketConnect2() {
        // state is connected, ignore and return.
        if (state == 2) {
            BtsdkUtils.logDebugMessage(tag, "m_spp_le.prepareSocketConnect(), state connected, ignore");

            return;
        }

        // device is not bonded, abort to connect.
        if (!this.bonded) {
            BtsdkUtils.logDebugMessage(tag, "m_spp_le.prepareSocketConnect(), device is not bonded, abort to connect");

            this.abortConnection();

            return;
        }

        // Each attempt resets socketConState to 0 and arms a 10,000 ms timer, and whichever of a
        // returning socket.connect() and the timer moves it off 0 first decides the outcome.
        // Example: a timer firing at 10 s sets 2 and closes the socket, so connect() throws or
        // returns with 2 and the timeout is reported.
        synchronized (this.socketConStateLock) {
            socketConState = 0;
        }

        // start socket timeout timer
        timeoutHandler.postDelayed(socketTimeoutRunnable, 10000L);

        try {
            /*
             * connect
             */
            BtsdkUtils.logDebugMessage(tag, "startSocketConnect(), mSocket.connect()");

            BluetoothSocket socket = mSocket;
            // A missing socket is handled as a failure with the current socketConState, normally
            // 0, so reason 3008 is reported.
            if (socket == null) {
                BtsdkUtils.logDebugMessage(tag, "m_spp_le.startSocketConnect(), mSocket == null");
                // remove timeout timer
                timeoutHandler.removeCallbacks(socketTimeoutRunnable);

                this.handleSocketConnectException2(this.socketConState);
                return;
            }
            // Without privacy consent the connect is refused by throwing, which takes the same
            // path as a socket error.
            if (!PrivacyObservable.INSTANCE.isAgreed()) {
                throw new IOException("socketConnect disabled by privacy");
            }
            socket.connect();

            synchronized (this.socketConStateLock) {
                if (socketConState == 0) {
                    this.socketConState = 1;

                    BtsdkUtils.logDebugMessage(tag, "m_spp_le.startSocketConnect(), mSocket.connect() success!");
                }
            }

            // remove timeout timer
            timeoutHandler.removeCallbacks(socketTimeoutRunnable);

            // If the timer already set 2, a connect that returned is still handled as a timeout.
            if (socketConState != 1) {
                BtsdkUtils.logDebugMessage(tag, "m_spp_le.startSocketConnect(), mSocketConState is not success");
                this.handleSocketConnectException2(this.socketConState);
                return;
            }
        } catch (Exception e) {
            BtsdkUtils.logErrorWithThrowable(tag, "m_spp_le.startSocketConnect(), connect failure", e);
            // remove timeout timer
            timeoutHandler.removeCallbacks(socketTimeoutRunnable);

            this.handleSocketConnectException2(this.socketConState);
            return;
        }

        // set state to connected
        synchronized (this.stateLock) {
            // Set before the device is notified, because the check below reads the command
            // connection's state.
            state = 2;
        }

        // update the state to device
        ConnectionListener listener = this.listener;
        if (listener != null) {
            BluetoothDevice remoteDevice = this.mSocket.getRemoteDevice();
            BRClientDevice device = (BRClientDevice) ((SppDevice.DeviceConnectionHolder) listener).owner;
            BtsdkUtils.logDebugMessage("BRClientDevice", "data connection connected");
            // onDeviceConnected fires only when the device's command connection is connected; for
            // the command connection itself that is the state just set.
            if (device.commandConnection.state == 2) {
                BtsdkUtils.logDebugMessage("BRClientDevice", "device connected");
                device.onDeviceConnected(this, remoteDevice);
            }
        }

        BtsdkUtils.logDebugRaw(tag, "initReadAndWrite");

        // start the read and write loop
        this.writeHandler.sendEmptyMessage(1);
        this.readHandler.sendEmptyMessage(1);
    }

    /**
     * socket timeout runnable
     */
    public class SocketTimeoutRunnable implements Runnable {
        @Override
        public void run() {
            // Acts only while the connect is unfinished (0); setting 2 under the lock keeps
            // startSocketConnect2 from also claiming success, and closing the socket afterwards
            // makes a blocked socket.connect() throw.
            synchronized (socketConStateLock) {
                if (socketConState != 0) {
                    // is not initial value, ignore
                    BtsdkUtils.logDebugMessage(tag + "_SocketTimeOutRunable", "mSocketConState is not initialize state, ignore");
                    return;
                }

                socketConState = 2;

                BtsdkUtils.logDebugMessage(tag + "_SocketTimeOutRunable", "socket connect timeout, close socket!");
            }

            closeSocket();
        }
    }
}
