/*
 * Parses a two-byte device entry starting at offset: a device type byte, then a flags byte for OTA
 * support and OTA type.
 */
package ota.device;

import logging.LogBuilder;

public class DeviceInfo2 {
    public final int deviceType;
    public final boolean supportOta;
    public final int otaType;

    public DeviceInfo2(int offset, byte[] bArr) {
        // The byte is sign-extended, so raw values 0x80 to 0xFF become negative device types.
        this.deviceType = bArr[offset];
        // Flags byte: bit 0 = OTA supported, bit 1 = OTA type
        byte b = bArr[offset + 1];

        // Example: flags 0x03 give supportOta true and otaType 1; flags 0x02 give supportOta false
        // and otaType 1.
        if ((b & 1) != 0) {
            this.supportOta = true;
        } else {
            this.supportOta = false;
        }

        if ((b & 2) != 0) {
            this.otaType = 1;
        } else {
            this.otaType = 0;
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = LogBuilder.of("Device type = ");
        sb.append(this.deviceType);
        sb.append(", support ota = ");
        sb.append(this.supportOta);
        sb.append(", ota type = ");
        sb.append(this.otaType);
        return sb.toString();
    }
}
