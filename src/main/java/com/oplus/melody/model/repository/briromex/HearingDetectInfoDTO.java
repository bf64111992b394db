/*
 * Serializable node of a tone test, sent in lists to the earphone by sendHearingDetectData and
 * saveHearingDetectInfo and carried between processes as JSON. It holds plain ints with no range
 * checks.
 */
package com.oplus.melody.model.repository.briromex;

import java.io.Serializable;

import diagnosis.BeanCopier;

/**
 * One tone-test node: the ear (deviceType), the frequency index (type) and the level heard (dbValue).
 */
public class HearingDetectInfoDTO extends BeanCopier implements Serializable {
    private static final long serialVersionUID = 1L;

    private int mDeviceType;
    private int mType;
    private int mDbValue;

    public int getDeviceType() {
        return mDeviceType;
    }

    public void setDeviceType(int deviceType) {
        mDeviceType = deviceType;
    }

    public int getType() {
        return mType;
    }

    public void setType(int type) {
        mType = type;
    }

    public int getDbValue() {
        return mDbValue;
    }

    public void setDbValue(int dbValue) {
        mDbValue = dbValue;
    }
}
