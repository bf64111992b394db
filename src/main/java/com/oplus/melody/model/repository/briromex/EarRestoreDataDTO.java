/*
 * Serializable holder of one restore entry, sent in lists to setEarRestoreData and carried between
 * processes as JSON. It has only getters and setters and checks none of its values.
 */
package com.oplus.melody.model.repository.briromex;

import java.io.Serializable;

import diagnosis.BeanCopier;

/**
 * One restore-data entry sent to the earphone (setEarRestoreData): its type, the length of its
 * value and the value bytes.
 */
public class EarRestoreDataDTO extends BeanCopier implements Serializable {
    private static final long serialVersionUID = 1L;

    private int mType;
    private int mLength;
    private byte[] mData;

    public EarRestoreDataDTO() {
    }

    public EarRestoreDataDTO(int type, int length, byte[] data) {
        mType = type;
        // Stored as given: nothing here compares it with the length of data.
        mLength = length;
        mData = data;
    }

    public int getType() {
        return mType;
    }

    public void setType(int type) {
        mType = type;
    }

    public int getLength() {
        return mLength;
    }

    public void setLength(int length) {
        mLength = length;
    }

    public byte[] getData() {
        return mData;
    }

    public void setData(byte[] data) {
        mData = data;
    }
}
