/*
 * Holds one bud's fit-detection result as a plain mutable pair of ints that the repository
 * publishes in lists to fit-result observers; the values are stored as given, with no check on
 * their range.
 */
package com.oplus.melody.model.repository.earphone;

import diagnosis.BeanCopier;

/**
 * Fit (compactness) detection result of one bud: the bud (1 left, 2 right) and its status.
 */
public class EarphoneListItem extends BeanCopier {
    private int mDeviceType;
    private int mCompactStatus;

    /**
     * Leaves both values 0, which is neither bud value, so callers fill them through the setters.
     */
    public EarphoneListItem() {
    }

    public EarphoneListItem(int deviceType, int compactStatus) {
        this.mDeviceType = deviceType;
        this.mCompactStatus = compactStatus;
    }

    public int getDeviceType() {
        return this.mDeviceType;
    }

    public int getCompactStatus() {
        return this.mCompactStatus;
    }

    public void setDeviceType(int deviceType) {
        this.mDeviceType = deviceType;
    }

    public void setCompactStatus(int compactStatus) {
        this.mCompactStatus = compactStatus;
    }
}
