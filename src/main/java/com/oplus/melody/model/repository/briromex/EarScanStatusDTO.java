/*
 * Serializable holder of one ear-scan status change, published through the ear-scan status stream
 * and forwarded to other processes; it has setters only and no checks.
 */
package com.oplus.melody.model.repository.briromex;

import java.io.Serializable;

import diagnosis.BeanCopier;

/**
 * A status change of the ear scan on the earphone (EVENT_ID_BT_EAR_SCAN_STATUS_CHANGED).
 */
public class EarScanStatusDTO extends BeanCopier implements Serializable {
    private static final long serialVersionUID = 1L;

    private String mAddress;
    private int mHearingType;
    private int mStatus;

    public String getAddress() {
        return mAddress;
    }

    public void setAddress(String address) {
        mAddress = address;
    }

    public int getHearingType() {
        return mHearingType;
    }

    public void setHearingType(int hearingType) {
        mHearingType = hearingType;
    }

    public int getStatus() {
        return mStatus;
    }

    public void setStatus(int status) {
        mStatus = status;
    }
}
