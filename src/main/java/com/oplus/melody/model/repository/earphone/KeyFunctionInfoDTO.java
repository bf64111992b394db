/*
 * Holds one bud key binding as four int codes with plain getters and setters; extending BeanCopier
 * lets it be copied like the other records.
 */
package com.oplus.melody.model.repository.earphone;

import diagnosis.BeanCopier;

/**
 * One key binding of a bud: which button and gesture (action) runs which function.
 */
public class KeyFunctionInfoDTO extends BeanCopier {
    /** 1 left bud, 2 right bud. */
    private int mDeviceType;
    /**
     * The setters store any int unchanged, nothing here checks the button, action or function
     * codes against a range, and an unset field reads 0.
     */
    private int mDeviceButton;
    private int mButtonAction;
    private int mFunction;

    public int getDeviceType() {
        return this.mDeviceType;
    }

    public void setDeviceType(int deviceType) {
        this.mDeviceType = deviceType;
    }

    public int getDeviceButton() {
        return this.mDeviceButton;
    }

    public void setDeviceButton(int deviceButton) {
        this.mDeviceButton = deviceButton;
    }

    public int getButtonAction() {
        return this.mButtonAction;
    }

    public void setButtonAction(int buttonAction) {
        this.mButtonAction = buttonAction;
    }

    public int getFunction() {
        return this.mFunction;
    }

    public void setFunction(int function) {
        this.mFunction = function;
    }

}
