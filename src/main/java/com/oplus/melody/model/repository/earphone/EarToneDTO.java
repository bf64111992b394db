/*
 * Plain bean for one tone entry: id, name, CRC and two int flags. All setters store the value as
 * given, with no checks.
 */
package com.oplus.melody.model.repository.earphone;

import diagnosis.BeanCopier;

/**
 * One prompt-tone theme stored on the earphone.
 */
public class EarToneDTO extends BeanCopier {
    private int mId;
    private String mName;
    private int mCrc;
    /**
     * Kept as an int like mIsSelect rather than a boolean, so it stays 0 unless it is set.
     */
    private int mIsValid;
    /** 1 when this tone is the selected one. */
    private int mIsSelect;

    public int getId() {
        return this.mId;
    }

    public void setId(int id) {
        this.mId = id;
    }

    public String getName() {
        return this.mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public int getCrc() {
        return this.mCrc;
    }

    public void setCrc(int crc) {
        this.mCrc = crc;
    }

    public int getIsValid() {
        return this.mIsValid;
    }

    public void setIsValid(int isValid) {
        this.mIsValid = isValid;
    }

    public int getIsSelect() {
        return this.mIsSelect;
    }

    public void setIsSelect(int isSelect) {
        this.mIsSelect = isSelect;
    }
}
