/*
 * Carries one earphone's state for the discovery popup as plain fields with getters and setters,
 * on top of BeanCopier. The popup reads the identity and product fields to pick names and configs,
 * and the discovery state to choose its page. It reads the connection, binding and battery fields
 * to fill that page. isBatteryEquals lets the connected page skip redrawing the battery when only
 * other fields changed.
 */
package com.oplus.melody.component.discovery;

import diagnosis.BeanCopier;

/**
 * Snapshot of the earphone shown by the discovery popup: identity, the popup's own progress
 * (discovery state, account binding) and the earphone state the popup displays. Immutable in use:
 * every change goes to a copy (BeanCopier.copyOf), so observers compare old and new snapshots.
 */
public class DiscoveryDevice extends BeanCopier {
    /** Bluetooth address. */
    private String mId;
    private String mName;
    private String mProductId;
    /**
     * Used with the product id to pick the popup config of this colour.
     */
    private int mProductColorId;
    private int mProductType;
    private String mSoftwareVersion;
    /** Popup state the earphone has reached (DiscoveryDialogActivity.STATE_*). */
    private int mDiscoveryState;
    /** 2 = connected. */
    private int mConnectState;
    /** 1 = paired (bonded). */
    private int mPairingState;
    /** 1 = may bind, 3 = bind finished (see the result code). */
    private int mAccountBindingState;
    /** 4 = bound to this account. */
    private int mAccountBindingResultCode;
    /** 1 = multi-device connection already on. */
    private int mObveToSwitchStatus;
    private boolean mAutoOtaOn;
    private boolean mOtaEnabled;
    /**
     * Battery levels passed to the connected page's battery text; isBatteryEquals compares them
     * together with the charging flags.
     */
    private int mLeftBattery;
    private int mRightBattery;
    private int mBoxBattery;
    private boolean mLeftCharging;
    private boolean mRightCharging;
    private boolean mBoxCharging;

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        mId = id;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getProductId() {
        return mProductId;
    }

    public void setProductId(String productId) {
        mProductId = productId;
    }

    public int getProductColorId() {
        return mProductColorId;
    }

    public void setProductColorId(int productColorId) {
        mProductColorId = productColorId;
    }

    public int getProductType() {
        return mProductType;
    }

    public void setProductType(int productType) {
        mProductType = productType;
    }

    public String getSoftwareVersion() {
        return mSoftwareVersion;
    }

    public void setSoftwareVersion(String softwareVersion) {
        mSoftwareVersion = softwareVersion;
    }

    /**
     * DiscoveryPresenter.onStateChanged moves to this value, but never below STATE_CONNECTED.
     */
    public int getDiscoveryState() {
        return mDiscoveryState;
    }

    public void setDiscoveryState(int discoveryState) {
        mDiscoveryState = discoveryState;
    }

    public int getConnectState() {
        return mConnectState;
    }

    public void setConnectState(int connectState) {
        mConnectState = connectState;
    }

    public int getPairingState() {
        return mPairingState;
    }

    public void setPairingState(int pairingState) {
        mPairingState = pairingState;
    }

    public int getAccountBindingState() {
        return mAccountBindingState;
    }

    public void setAccountBindingState(int accountBindingState) {
        mAccountBindingState = accountBindingState;
    }

    /**
     * The popup reads this against 0 and 4: reportAction reports 4 as bound, and ReadyViewState
     * passes a flag for any other non-zero value.
     */
    public int getAccountBindingResultCode() {
        return mAccountBindingResultCode;
    }

    public void setAccountBindingResultCode(int accountBindingResultCode) {
        mAccountBindingResultCode = accountBindingResultCode;
    }

    public int getObveToSwitchStatus() {
        return mObveToSwitchStatus;
    }

    public void setObveToSwitchStatus(int obveToSwitchStatus) {
        mObveToSwitchStatus = obveToSwitchStatus;
    }

    public boolean isAutoOtaOn() {
        return mAutoOtaOn;
    }

    public void setAutoOtaOn(boolean autoOtaOn) {
        mAutoOtaOn = autoOtaOn;
    }

    public boolean isOtaEnabled() {
        return mOtaEnabled;
    }

    public void setOtaEnabled(boolean otaEnabled) {
        mOtaEnabled = otaEnabled;
    }

    public int getLeftBattery() {
        return mLeftBattery;
    }

    public void setLeftBattery(int leftBattery) {
        mLeftBattery = leftBattery;
    }

    public int getRightBattery() {
        return mRightBattery;
    }

    public void setRightBattery(int rightBattery) {
        mRightBattery = rightBattery;
    }

    public int getBoxBattery() {
        return mBoxBattery;
    }

    public void setBoxBattery(int boxBattery) {
        mBoxBattery = boxBattery;
    }

    public boolean isLeftCharging() {
        return mLeftCharging;
    }

    public void setLeftCharging(boolean leftCharging) {
        mLeftCharging = leftCharging;
    }

    public boolean isRightCharging() {
        return mRightCharging;
    }

    public void setRightCharging(boolean rightCharging) {
        mRightCharging = rightCharging;
    }

    public boolean isBoxCharging() {
        return mBoxCharging;
    }

    public void setBoxCharging(boolean boxCharging) {
        mBoxCharging = boxCharging;
    }

    /** True when other shows the same levels and charging flags; false for null. */
    public boolean isBatteryEquals(DiscoveryDevice other) {
        // Ignores every field that isn't a battery field, so snapshots of two different earphones
        // with equal levels compare equal. ConnectedViewState redraws on a false result, which
        // includes its initial null.
        return other != null
                && mLeftBattery == other.mLeftBattery
                && mRightBattery == other.mRightBattery
                && mBoxBattery == other.mBoxBattery
                && mLeftCharging == other.mLeftCharging
                && mRightCharging == other.mRightCharging
                && mBoxCharging == other.mBoxCharging;
    }
}
