/*
 * Mutable bean that holds an address, a hearing type and a status. It has plain getters and
 * setters and extends BeanCopier.
 */
package com.oplus.melody.model.repository.briromex;

import diagnosis.BeanCopier;

public class BriroMexInfo extends BeanCopier {
    private String mAddress;
    private int mHearingType;
    /**
     * Stays 0 until setStatus is called.
     */
    private int mStatus = 0;

    public String getAddress() {
        return mAddress;
    }

    public int getHearingType() {
        return mHearingType;
    }

    public int getStatus() {
        return mStatus;
    }

    public void setAddress(String address) {
        mAddress = address;
    }

    public void setHearingType(int hearingType) {
        mHearingType = hearingType;
    }

    public void setStatus(int status) {
        mStatus = status;
    }
}
