/*
 * Holds two int results as a plain bean, an existence result and a noise-reduction result; both
 * start at 0 until set, and no value is checked.
 */
package com.oplus.melody.model.repository.earphone;

import diagnosis.BeanCopier;

public class NoiseReductionDTO extends BeanCopier {
    private int mExistResult;
    private int mNoiseReductionResult;

    public int getExistResult() {
        return this.mExistResult;
    }

    public int getNoiseReductionResult() {
        return this.mNoiseReductionResult;
    }

    public void setExistResult(int existResult) {
        this.mExistResult = existResult;
    }

    public void setNoiseReductionResult(int noiseReductionResult) {
        this.mNoiseReductionResult = noiseReductionResult;
    }
}
