/*
 * Immutable value for one prompt tone as the earphone reported it. The five constructor arguments
 * are stored unchanged and only read back, and the class is Serializable so a list of tones can
 * travel inside DeviceInfo.
 */
package com.oplus.melody.btsdk.protocol.commands.tone;

import java.io.Serializable;

/**
 * A prompt tone stored on the earphone: id, validity (type byte, 1 = a usable tone file), name,
 * CRC of the file and whether it is the selected one (state byte 1).
 */
public class EarTone implements Serializable {
    /**
     * A fixed version id keeps serialized tones readable as long as the field set stays the same.
     */
    private static final long serialVersionUID = 1L;

    private final int mId;
    private final int mIsValid;
    private final String mName;
    private final int mCrc;
    private final int mIsSelect;

    /**
     * The type argument becomes the validity flag and state becomes the selection flag; no value
     * is checked or mapped on the way in.
     */
    public EarTone(int id, int type, String name, int crc, int state) {
        this.mId = id;
        this.mIsValid = type;
        this.mName = name;
        this.mCrc = crc;
        this.mIsSelect = state;
    }

    public int getId() {
        return mId;
    }

    public int getIsValid() {
        return mIsValid;
    }

    public String getName() {
        return mName;
    }

    public int getCrc() {
        return mCrc;
    }

    public int getIsSelect() {
        return mIsSelect;
    }

    @Override
    public String toString() {
        return "EarTone{id=" + mId + ", valid=" + mIsValid + ", name=" + mName + ", crc=" + mCrc + ", select=" + mIsSelect + '}';
    }
}
