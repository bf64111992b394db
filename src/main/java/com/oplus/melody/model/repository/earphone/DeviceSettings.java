/*
 * Immutable record of one button interaction. All four ints are fixed at construction and are only
 * read back through the getters.
 */
package com.oplus.melody.model.repository.earphone;

import diagnosis.BeanCopier;

/**
 * One user interaction the earphone reported (event 1048620): which part (device type) was
 * operated, the button action (1 single, 2 double, ...), the function it ran and the button.
 */
public class DeviceSettings extends BeanCopier {
    private final int mDeviceType;
    private final int mAction;
    private final int mFunction;
    private final int mButton;

    /**
     * The arguments are, in order, device type, action, function and button. Swapping two of them
     * still compiles, so callers must keep this order.
     */
    public DeviceSettings(int deviceType, int action, int function, int button) {
        this.mDeviceType = deviceType;
        this.mAction = action;
        this.mFunction = function;
        this.mButton = button;
    }

    public int getDeviceType() {
        return this.mDeviceType;
    }

    public int getAction() {
        return this.mAction;
    }

    public int getFunction() {
        return this.mFunction;
    }

    public int getButton() {
        return this.mButton;
    }
}
