/*
 * Mutable wearing-state holder. It is built empty and then filled field by field through the
 * setters, and the is/get accessors read the fields back. Nothing is checked, so any int is
 * accepted as the device type.
 */
package com.oplus.melody.btsdk.protocol.commands;

import java.io.Serializable;

/**
 * Wearing state of one part of the earphone: device type (1 left, 2 right, 3 case), in ear, in
 * the case, case cover closed.
 */
public class StatusInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private int mDeviceType;
    private boolean mInEar;
    private boolean mInBox;
    private boolean mBoxCoverClosed;

    /**
     * Until the setters run, device type is 0 and every flag is false, so a half-filled object
     * reports not in ear, not in the case and cover not closed.
     */
    public StatusInfo() {
    }

    public int getDeviceType() {
        return mDeviceType;
    }

    public void setDeviceType(int deviceType) {
        this.mDeviceType = deviceType;
    }

    public boolean isInEar() {
        return mInEar;
    }

    public void setInEar(boolean inEar) {
        this.mInEar = inEar;
    }

    public boolean isInBox() {
        return mInBox;
    }

    public void setInBox(boolean inBox) {
        this.mInBox = inBox;
    }

    public boolean isBoxCoverClosed() {
        return mBoxCoverClosed;
    }

    public void setBoxCoverClosed(boolean closed) {
        this.mBoxCoverClosed = closed;
    }

    @Override
    public String toString() {
        return "StatusInfo{type=" + mDeviceType + ", inEar=" + mInEar + ", inBox=" + mInBox + ", coverClosed=" + mBoxCoverClosed + '}';
    }
}
