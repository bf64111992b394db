package com.oplus.melody.model.repository.earphone;

import diagnosis.BeanCopier;

import java.util.List;

/**
 * Noise reduction state the earphone reports: action, type, level and the modes it supports.
 */
public class NoiseReductionInfoDTO extends BeanCopier {
    private int mAction;
    private int mType;
    private int mLevel;
    private List<Integer> mSupportNoiseReductionMode;

    public int getAction() {
        return this.mAction;
    }

    public void setAction(int action) {
        this.mAction = action;
    }

    public int getType() {
        return this.mType;
    }

    public void setType(int type) {
        this.mType = type;
    }

    public int getLevel() {
        return this.mLevel;
    }

    public void setLevel(int level) {
        this.mLevel = level;
    }

    public List<Integer> getSupportNoiseReductionMode() {
        return this.mSupportNoiseReductionMode;
    }

    public void setSupportNoiseReductionMode(List<Integer> supportNoiseReductionMode) {
        this.mSupportNoiseReductionMode = supportNoiseReductionMode;
    }

    /**
     * True when the earphone sent a list of selectable noise reduction modes.
     */
    public boolean isNoiseReductionModeInfo() {
        return this.mSupportNoiseReductionMode != null && !this.mSupportNoiseReductionMode.isEmpty();
    }
}
