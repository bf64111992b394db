/*
 * Decodes one triangle status packet in the constructor and afterwards only exposes the decoded
 * values. The position advances one byte per field, and each field is read only while the position
 * is still inside the array. A packet cut short therefore leaves every later field at its default.
 */
package com.oplus.melody.btsdk.protocol.commands.triangle;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;

/**
 * State of the phone / earphone / other device link ("triangle"). Packet form from the offset:
 * version, capability, status reply flag, HFP idle, A2DP idle, auto switch link open, phone
 * no-active command state, name length, name of the other device (UTF-8). Fields missing at the
 * end of a short packet keep their defaults (version -1).
 */
public class TriangleInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * -1 marks that no version byte was present, for example with null data or an offset at or
     * past the end of the array.
     */
    private int mVersion = -1;
    private int mCapability;
    private boolean mEarphoneStatusReply;
    private int mEarphoneHfpIdleState;
    private int mEarphoneA2dpIdleState;
    private int mAnotherDeviceAutoSwitchLinkOpenState;
    private int mSetPhoneNoActiveCommandState;
    private String mRelativeDeviceName;

    /**
     * The offset is the index of the version byte inside data; any bytes before it are ignored.
     */
    public TriangleInfo(int offset, byte[] data) {
        int p = offset;
        if (data == null) {
            return;
        }
        if (p < data.length) {
            // Masking with 0xFF keeps values 128 to 255 positive, so byte 0x90 reads as 144, not
            // -112.
            mVersion = data[p++] & 0xFF;
        }
        if (p < data.length) {
            mCapability = data[p++] & 0xFF;
        }
        if (p < data.length) {
            // Any non-zero byte counts as true.
            mEarphoneStatusReply = data[p++] != 0;
        }
        if (p < data.length) {
            mEarphoneHfpIdleState = data[p++] & 0xFF;
        }
        if (p < data.length) {
            mEarphoneA2dpIdleState = data[p++] & 0xFF;
        }
        if (p < data.length) {
            mAnotherDeviceAutoSwitchLinkOpenState = data[p++] & 0xFF;
        }
        if (p < data.length) {
            mSetPhoneNoActiveCommandState = data[p++] & 0xFF;
        }
        if (p < data.length) {
            // The declared name length is clipped to the bytes left. With a length of 10 and only
            // 3 bytes after the length byte, just those 3 are decoded.
            int length = Math.min(data[p++] & 0xFF, data.length - p);
            // A length of zero, or no bytes left, leaves the name null rather than an empty
            // string.
            if (length > 0) {
                mRelativeDeviceName = new String(data, p, length, StandardCharsets.UTF_8);
            }
        }
    }

    public int getVersion() {
        return mVersion;
    }

    public int getCapability() {
        return mCapability;
    }

    public boolean isEarphoneStatusReply() {
        return mEarphoneStatusReply;
    }

    /** 0 when the earphone's HFP link is busy with another device. */
    public int isEarphoneHfpIdleState() {
        return mEarphoneHfpIdleState;
    }

    /** 0 when the earphone's A2DP link is busy with another device. */
    public int isEarphoneA2dpIdleState() {
        return mEarphoneA2dpIdleState;
    }

    /** 1 when the other device has the auto switch link open. */
    public int isAnotherDeviceAutoSwitchLinkOpenState() {
        return mAnotherDeviceAutoSwitchLinkOpenState;
    }

    public int isSetPhoneNoActiveCommandState() {
        return mSetPhoneNoActiveCommandState;
    }

    public String getRelativeDeviceName() {
        return mRelativeDeviceName;
    }

    @Override
    public String toString() {
        // The other device's name is not part of the log text.
        return "TriangleInfo{version=" + mVersion + ", capability=" + mCapability + ", reply=" + mEarphoneStatusReply
                + ", hfpIdle=" + mEarphoneHfpIdleState + ", a2dpIdle=" + mEarphoneA2dpIdleState
                + ", autoSwitch=" + mAnotherDeviceAutoSwitchLinkOpenState + ", noActive=" + mSetPhoneNoActiveCommandState + '}';
    }
}
