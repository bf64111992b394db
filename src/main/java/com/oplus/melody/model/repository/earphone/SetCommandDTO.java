/*
 * Carries an address and a command status; the value mapper reads it from JSON in kinds 6, 8, 9
 * and 10, and the status stays -1 until setSetCommandStatus runs.
 */
package com.oplus.melody.model.repository.earphone;

import diagnosis.BeanCopier;

public class SetCommandDTO extends BeanCopier {
    private String mAddress;
    private int mSetCommandStatus = -1;

    public String getAddress() {
        return this.mAddress;
    }

    public int getSetCommandStatus() {
        return this.mSetCommandStatus;
    }

    public void setAddress(String address) {
        this.mAddress = address;
    }

    public void setSetCommandStatus(int setCommandStatus) {
        this.mSetCommandStatus = setCommandStatus;
    }
}
