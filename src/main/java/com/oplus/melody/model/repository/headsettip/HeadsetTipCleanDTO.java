/*
 * Holds one earphone's ear-tip cleaning reminder setting: a no-argument constructor for filling
 * fields later, and a full constructor for all three values.
 */
package com.oplus.melody.model.repository.headsettip;

/**
 * "Clean the ear tips" notice of one earphone: whether the reminder is on for the address and
 * when it was last set (epoch milliseconds).
 */
public class HeadsetTipCleanDTO {
    private String address;
    private boolean enable;
    private long time;

    public HeadsetTipCleanDTO() {
    }

    /**
     * No checks are made: address may be null and time is stored exactly as given.
     */
    public HeadsetTipCleanDTO(String address, boolean enable, long time) {
        this.address = address;
        this.enable = enable;
        this.time = time;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public boolean getEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
