package app.spp;

/**
 * One physical link under a device connection: the RFCOMM socket of a BR device
 * (BluetoothBaseConnection) or a GATT link of an LE device (GattConnection). The device reports
 * which link came up or went down when it tells its listeners.
 */
public interface DeviceLink {
}
