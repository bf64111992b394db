/*
 * Constants only; the private constructor keeps the class from being instantiated. The markers are
 * plain arrays, so a byte written into one through any reference changes it for every reader.
 */
package config;

/**
 * Markers of the packets queued on an SPP socket connection. Only the data of a packet is
 * written; its command tells ordinary data from the private "close" packet that ends the write
 * loop.
 */
public final class BluetoothConfig {
    /** Ordinary data written to the earphone. */
    public static final byte[] SPP_COMMAND_SPP_DATA = {0x00, 0x01};

    /** A private packet handled by the connection itself, never written. */
    public static final byte[] SPP_COMMAND_PRIVATE = {0x00, 0x02};

    /** Data of the private packet that closes the connection. */
    public static final byte[] SPP_REMOTE_DISCONNECT_FLAG = {(byte) 0xFF, (byte) 0xFE};

    private BluetoothConfig() {
    }
}
