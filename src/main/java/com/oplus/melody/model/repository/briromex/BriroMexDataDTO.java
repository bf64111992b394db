/*
 * A serializable holder for one record; every getter returns the stored object itself and every
 * setter stores its argument, with no copying or checks. Lists and the byte array are therefore
 * shared with the caller, so changing one after set or get changes the record. Fields left unset
 * stay 0 or null, and a consumer must handle null lists and a null array.
 */
package com.oplus.melody.model.repository.briromex;

import java.io.Serializable;
import java.util.List;
import java.util.ArrayList;

import diagnosis.BeanCopier;

/**
 * The data of one hearing-enhancement record: the tone-test nodes, the compensation curves (hearing test and ear scan, left and right), the raw ear-scan data, the record name and the restore id on the earphone.
 */
public class BriroMexDataDTO extends BeanCopier implements Serializable {
    /**
     * Fixed at 1, so serialized records stay readable as long as the field layout stays
     * compatible.
     */
    private static final long serialVersionUID = 1L;

    private int mFreqType;
    private int mEnhanceType;
    private int mSamplingFrequency;
    /**
     * Declared as ArrayList rather than List, so setHearingEnhancementList only accepts an
     * ArrayList.
     */
    private ArrayList<HearingDetectInfoDTO> mHearingEnhancementList;
    private List<Float> mFrequencyLeftCurveData;
    private List<Float> mFrequencyRightCurveData;
    private List<Float> mEarScanFrequencyLeftCurveData;
    private List<Float> mEarScanFrequencyRightCurveData;
    /**
     * Raw bytes with no length or format check; getEarScanData returns this same array rather than
     * a copy.
     */
    private byte[] mEarScanData;
    private String mRecordName;
    /**
     * Defaults to 0 until it is set.
     */
    private int mRestoreDesId;

    public int getFreqType() {
        return mFreqType;
    }

    public void setFreqType(int freqType) {
        mFreqType = freqType;
    }

    public int getEnhanceType() {
        return mEnhanceType;
    }

    public void setEnhanceType(int enhanceType) {
        mEnhanceType = enhanceType;
    }

    public int getSamplingFrequency() {
        return mSamplingFrequency;
    }

    public void setSamplingFrequency(int samplingFrequency) {
        mSamplingFrequency = samplingFrequency;
    }

    public ArrayList<HearingDetectInfoDTO> getHearingEnhancementList() {
        return mHearingEnhancementList;
    }

    public void setHearingEnhancementList(ArrayList<HearingDetectInfoDTO> hearingEnhancementList) {
        mHearingEnhancementList = hearingEnhancementList;
    }

    public List<Float> getFrequencyLeftCurveData() {
        return mFrequencyLeftCurveData;
    }

    public void setFrequencyLeftCurveData(List<Float> frequencyLeftCurveData) {
        mFrequencyLeftCurveData = frequencyLeftCurveData;
    }

    public List<Float> getFrequencyRightCurveData() {
        return mFrequencyRightCurveData;
    }

    public void setFrequencyRightCurveData(List<Float> frequencyRightCurveData) {
        mFrequencyRightCurveData = frequencyRightCurveData;
    }

    public List<Float> getEarScanFrequencyLeftCurveData() {
        return mEarScanFrequencyLeftCurveData;
    }

    public void setEarScanFrequencyLeftCurveData(List<Float> earScanFrequencyLeftCurveData) {
        mEarScanFrequencyLeftCurveData = earScanFrequencyLeftCurveData;
    }

    public List<Float> getEarScanFrequencyRightCurveData() {
        return mEarScanFrequencyRightCurveData;
    }

    public void setEarScanFrequencyRightCurveData(List<Float> earScanFrequencyRightCurveData) {
        mEarScanFrequencyRightCurveData = earScanFrequencyRightCurveData;
    }

    public byte[] getEarScanData() {
        return mEarScanData;
    }

    public void setEarScanData(byte[] earScanData) {
        mEarScanData = earScanData;
    }

    public String getRecordName() {
        return mRecordName;
    }

    public void setRecordName(String recordName) {
        mRecordName = recordName;
    }

    public int getRestoreDesId() {
        return mRestoreDesId;
    }

    public void setRestoreDesId(int restoreDesId) {
        mRestoreDesId = restoreDesId;
    }
}
