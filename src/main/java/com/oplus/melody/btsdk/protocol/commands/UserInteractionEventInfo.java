/*
 * Decodes one button-gesture packet into immutable fields: four fixed bytes and a variable list of
 * option bytes. The constructor does all the parsing, and the getters and toString only read the
 * result.
 */
package com.oplus.melody.btsdk.protocol.commands;

import java.io.Serializable;
import java.util.Arrays;

/**
 * A button gesture the user made on the earphone. Packet form (at least 5 bytes): device type,
 * button, gesture, function, option count, then that many option bytes.
 */
public class UserInteractionEventInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private final int mDeviceType;
    private final int mButton;
    private final int mButtonAction;
    private final int mFunction;
    private final int[] mOptions;

    /**
     * The five header bytes from offset are read without checks, so fewer than five bytes there
     * throws ArrayIndexOutOfBoundsException. The option count is capped by the bytes left after
     * the header. For example, with a 9-byte array, offset 0 and a count byte of 6, only 9-0-5=4
     * options are read.
     */
    public UserInteractionEventInfo(int offset, byte[] data) {
        this.mDeviceType = data[offset] & 0xFF;
        this.mButton = data[offset + 1] & 0xFF;
        this.mButtonAction = data[offset + 2] & 0xFF;
        this.mFunction = data[offset + 3] & 0xFF;
        int count = Math.min(data[offset + 4] & 0xFF, data.length - offset - 5);
        this.mOptions = new int[Math.max(count, 0)];
        for (int i = 0; i < mOptions.length; i++) {
            mOptions[i] = data[offset + 5 + i] & 0xFF;
        }
    }

    public int getDeviceType() {
        return mDeviceType;
    }

    public int getButton() {
        return mButton;
    }

    public int getButtonAction() {
        return mButtonAction;
    }

    public int getFunction() {
        return mFunction;
    }

    /**
     * Returns the internal array itself, so writes by a caller change this object's options too.
     */
    public int[] getOptions() {
        return mOptions;
    }

    @Override
    public String toString() {
        return "UserInteractionEventInfo{type=" + mDeviceType + ", button=" + mButton + ", action=" + mButtonAction
                + ", function=" + mFunction + ", options=" + Arrays.toString(mOptions) + '}';
    }
}
