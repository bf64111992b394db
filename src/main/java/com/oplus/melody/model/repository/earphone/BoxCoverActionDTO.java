/*
 * Mutable bean for one box-cover report: the earphone's address, product and colour, display name
 * and account-binding data. It has only getters and setters, and no setter checks its value.
 */
package com.oplus.melody.model.repository.earphone;

import diagnosis.BeanCopier;

/**
 * A box cover of a known earphone was opened or closed, with what the discovery popup needs to
 * show the earphone.
 */
public class BoxCoverActionDTO extends BeanCopier {
    private String mMacAddress;
    private String mProductId;
    /**
     * This is -1 until a colour is set, so a default-constructed instance carries no colour id.
     * Callers must check for -1 before using it.
     */
    private int mProductColor = -1;
    private String mDeviceName;
    private String mAccountKey;
    /**
     * Stays false unless set, so an instance without account data reports no binding support.
     */
    private boolean mSupportBindAccount;
    /** True when the box cover was opened, false when it was closed. */
    private boolean mBoxOpen;

    public String getMacAddress() {
        return this.mMacAddress;
    }

    public void setMacAddress(String macAddress) {
        this.mMacAddress = macAddress;
    }

    public String getProductId() {
        return this.mProductId;
    }

    public void setProductId(String productId) {
        this.mProductId = productId;
    }

    public int getProductColor() {
        return this.mProductColor;
    }

    public void setProductColor(int productColor) {
        this.mProductColor = productColor;
    }

    public String getDeviceName() {
        return this.mDeviceName;
    }

    public void setDeviceName(String deviceName) {
        this.mDeviceName = deviceName;
    }

    public String getAccountKey() {
        return this.mAccountKey;
    }

    public void setAccountKey(String accountKey) {
        this.mAccountKey = accountKey;
    }

    public boolean isSupportBindAccount() {
        return this.mSupportBindAccount;
    }

    public void setSupportBindAccount(boolean supportBindAccount) {
        this.mSupportBindAccount = supportBindAccount;
    }

    public boolean isBoxOpen() {
        return this.mBoxOpen;
    }

    /**
     * The field defaults to false, so a DTO whose open state is never set reads as a cover-closed
     * report.
     */
    public void setBoxOpen(boolean boxOpen) {
        this.mBoxOpen = boxOpen;
    }

}
