/*
 * Serializable value object published through the ear-scan result stream and forwarded to other
 * processes. When resetEarScanData fills it again, only the address and the result bytes are set,
 * so action and unique id stay 0.
 */
package com.oplus.melody.model.repository.briromex;

import java.io.Serializable;

import diagnosis.BeanCopier;

/**
 * A result of the ear scan: the action it answers, the record's unique id and the raw scan data.
 */
public class EarScanResultDTO extends BeanCopier implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Lets observers of the one shared stream tell which earphone a result belongs to.
     */
    private String mAddress;
    private int mAction;
    private int mUniqueId;
    private byte[] mResultData;

    public String getAddress() {
        return mAddress;
    }

    public void setAddress(String address) {
        mAddress = address;
    }

    public int getAction() {
        return mAction;
    }

    public void setAction(int action) {
        mAction = action;
    }

    public int getUniqueId() {
        return mUniqueId;
    }

    public void setUniqueId(int uniqueId) {
        mUniqueId = uniqueId;
    }

    public byte[] getResultData() {
        return mResultData;
    }

    public void setResultData(byte[] resultData) {
        mResultData = resultData;
    }
}
