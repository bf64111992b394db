/*
 * Copies the bass engine level from a BassEngineInfo protocol answer into a plain object tagged
 * with the earphone's address, so the level can travel without the protocol type.
 */
package app.melody.eq;

import com.oplus.melody.btsdk.protocol.commands.BassEngineInfo;

import diagnosis.BeanCopier;

/**
 * Bass engine level reported by the earphone: the current value and its range. Sent between
 * processes as JSON, so it keeps plain fields.
 */
public class BassEngineState extends BeanCopier {
    private String address;
    private int currentValue;
    private int minValue;
    private int maxValue;

    public BassEngineState() {
    }

    /**
     * Reads the three values once, so later changes to info are not seen here; a null info throws.
     */
    public BassEngineState(String address, BassEngineInfo info) {
        this.address = address;
        this.currentValue = info.getCurrentValue();
        this.minValue = info.getMinValue();
        this.maxValue = info.getMaxValue();
    }

    public String getAddress() {
        return this.address;
    }

    public int getCurrentValue() {
        return this.currentValue;
    }

    public int getMinValue() {
        return this.minValue;
    }

    public int getMaxValue() {
        return this.maxValue;
    }
}
