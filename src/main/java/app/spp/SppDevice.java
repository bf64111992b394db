package app.spp;

import android.content.Context;

import bluetooth.spp.ConnectionListener;

import com.oplus.melody.btsdk.spp.common.parcel.DeviceInfo;

import device.connection2.DeviceConnection;

import java.util.UUID;

/**
 * Base for SPP device connections. Construction is delegated unchanged to DeviceConnection.
 */
public abstract class SppDevice extends DeviceConnection {
    public static final UUID SERVICE_UUID;
    public ConnectionListener callback2 = new DeviceConnectionHolder();
    /** Set while a close of the command connection is under way. */
    public boolean disconnecting;

    /**
     * The listener this device gives its socket connections: a lost connection marks the device
     * disconnected and, when the device may retry, asks for a delayed retry (message 123).
     */
    public class DeviceConnectionHolder implements ConnectionListener {
        public final SppDevice owner = SppDevice.this;

        @Override
        public void onConnectionLost(BluetoothBaseConnection connection, int reason) {
            owner.handleDeviceDisconnect(connection, reason);
            if (owner.canRetry(reason)) {
                owner.handler.removeMessages(123);
                owner.handler.sendMessage(owner.handler.obtainMessage(123, Boolean.TRUE));
            }
        }
    }

    static {
        UUID.fromString("db764ac8-4b08-7f25-aafe-59d03c27bae3");
        UUID.fromString("db764ac8-4b08-7f25-aafe-59d03c27bae4");
        // SERVICE_UUID is assigned once, when the class loads.
        SERVICE_UUID = UUID.fromString("00001107-D102-11E1-9B23-00025B00A5A5");
    }

    public SppDevice(Context context, DeviceInfo deviceInfo, DeviceConnection.TimeoutCallback timeoutCallback) {
        super(context, deviceInfo, timeoutCallback);
    }
}
