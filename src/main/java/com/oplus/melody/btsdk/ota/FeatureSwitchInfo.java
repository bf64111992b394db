/*
 * Plain mutable holder pairing a feature type with its on/off status. It does no parsing, so
 * callers fill it through the constructor or setters, and it is Serializable so it can be passed
 * between components.
 */
package com.oplus.melody.btsdk.ota;

import java.io.Serializable;

/** On/off state of one earphone feature: feature type and status (1 on, 0 off). */
public class FeatureSwitchInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private int mFeatureType;
    /**
     * Stored unchecked, so any int other than 1 or 0 is kept as given.
     */
    private int mStatus;

    public FeatureSwitchInfo() {
    }

    public FeatureSwitchInfo(int featureType, int status) {
        this.mFeatureType = featureType;
        this.mStatus = status;
    }

    public int getFeatureType() {
        return mFeatureType;
    }

    public void setFeatureType(int featureType) {
        this.mFeatureType = featureType;
    }

    public int getStatus() {
        return mStatus;
    }

    public void setStatus(int status) {
        this.mStatus = status;
    }

    @Override
    public String toString() {
        return "FeatureSwitchInfo{type=" + mFeatureType + ", status=" + mStatus + '}';
    }
}
