/*
 * Immutable binding of a button gesture to a function, exchanged as a fixed 4-byte entry. The
 * offset constructor decodes that entry and toBytes encodes it in the same field order, so the two
 * round-trip for values 0..255.
 */
package com.oplus.melody.btsdk.protocol.commands;

import java.io.Serializable;

/** Function bound to one button gesture: device type, button, gesture (action), function id. */
public class KeyFunctionInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private final int mDeviceType;
    private final int mDeviceButton;
    private final int mButtonAction;
    private final int mFunction;

    /**
     * No range check, so values outside 0..255 are stored as given.
     */
    public KeyFunctionInfo(int deviceType, int deviceButton, int buttonAction, int function) {
        this.mDeviceType = deviceType;
        this.mDeviceButton = deviceButton;
        this.mButtonAction = buttonAction;
        this.mFunction = function;
    }

    /** One 4-byte packet entry in the field order above. */
    public KeyFunctionInfo(int offset, byte[] data) {
        // Needs four bytes from offset, each masked to 0..255. For example, bytes 1, 2, 3, 0x81
        // give function 129.
        this(data[offset] & 0xFF, data[offset + 1] & 0xFF, data[offset + 2] & 0xFF, data[offset + 3] & 0xFF);
    }

    public int getDeviceType() {
        return mDeviceType;
    }

    public int getDeviceButton() {
        return mDeviceButton;
    }

    public int getButtonAction() {
        return mButtonAction;
    }

    public int getFunction() {
        return mFunction;
    }

    /** The 4-byte packet form. */
    public byte[] toBytes() {
        // The cast keeps only the low 8 bits, so 129 writes back as 0x81. A value such as 300
        // becomes 44 and does not round-trip.
        return new byte[]{(byte) mDeviceType, (byte) mDeviceButton, (byte) mButtonAction, (byte) mFunction};
    }

    @Override
    public String toString() {
        return "KeyFunctionInfo{type=" + mDeviceType + ", button=" + mDeviceButton + ", action=" + mButtonAction + ", function=" + mFunction + '}';
    }
}
