/*
 * Parcelable bundle of hearing-enhancement results: a list of enhancement entries, left and right
 * frequency curve values, an enhancement type, a description id and a type. It can be built by
 * constructors, by setters or from a Parcel. writeToParcel and the Parcel constructor must read
 * and write the fields in the same order.
 */
package com.coloros.oppopods.settings.functionlist.detection.cache;

import android.os.Parcel;
import android.os.Parcelable;

import com.coloros.oppopods.connectiondialog.ConfigInfo;
import com.coloros.oppopods.protocol.commands.HearingEnhancementInfo;

import java.util.ArrayList;
import java.util.List;

public class DetectionProtocolDataWrapper implements ConfigInfo, Parcelable {

    private List<HearingEnhancementInfo> mHearingEnhancementList;

    /**
     * Stays -1 only when the no-arg constructor is used and no setter is called.
     */
    private int mEnhanceType = -1;

    /**
     * Set only through setmEnhanceDesId or from a Parcel, so every constructor leaves it 0.
     */
    private int mEnhanceDesId;

    /**
     * Defaults to 2. The no-arg and four-argument constructors keep it, and only the five-argument
     * constructor or setmType changes it.
     */
    private int mType = 2;

    private List<Float> mFrequencyLeftCurveData;

    private List<Float> mFrequencyRightCurveData;

    public DetectionProtocolDataWrapper() {
    }

    /**
     * Leaves mType at 2 and mEnhanceDesId at 0.
     */
    public DetectionProtocolDataWrapper(
            List<HearingEnhancementInfo> hearingEnhancementList,
            List<Float> frequencyLeftCurveData, List<Float> frequencyRightCurveData,
            int enhanceType) {
        mHearingEnhancementList = hearingEnhancementList;
        mFrequencyLeftCurveData = frequencyLeftCurveData;
        mFrequencyRightCurveData = frequencyRightCurveData;
        mEnhanceType = enhanceType;
    }

    public DetectionProtocolDataWrapper(int pType,
            List<HearingEnhancementInfo> hearingEnhancementList,
            List<Float> frequencyLeftCurveData, List<Float> frequencyRightCurveData,
            int enhanceType) {
        mType = pType;
        mHearingEnhancementList = hearingEnhancementList;
        mFrequencyLeftCurveData = frequencyLeftCurveData;
        mFrequencyRightCurveData = frequencyRightCurveData;
        mEnhanceType = enhanceType;
    }

    /**
     * Reads in exactly the order writeToParcel writes. If the two differ, every later field is
     * read from the wrong bytes.
     */
    protected DetectionProtocolDataWrapper(Parcel in) {
        mHearingEnhancementList =
                in.createTypedArrayList(HearingEnhancementInfo.CREATOR);
        mEnhanceType = in.readInt();
        mEnhanceDesId = in.readInt();
        mType = in.readInt();
        // Fresh lists are created before readList fills them, so after unparceling, both curve
        // fields are non-null lists.
        mFrequencyLeftCurveData = new ArrayList<>();
        in.readList(mFrequencyLeftCurveData, Float.class.getClassLoader());
        mFrequencyRightCurveData = new ArrayList<>();
        in.readList(mFrequencyRightCurveData, Float.class.getClassLoader());
    }

    public static final Creator<DetectionProtocolDataWrapper> CREATOR =
            new Creator<DetectionProtocolDataWrapper>() {
                @Override
                public DetectionProtocolDataWrapper createFromParcel(Parcel in) {
                    return new DetectionProtocolDataWrapper(in);
                }

                @Override
                public DetectionProtocolDataWrapper[] newArray(int size) {
                    return new DetectionProtocolDataWrapper[size];
                }
            };

    /**
     * Returns the same static CREATOR instance.
     */
    public static Parcelable.Creator<DetectionProtocolDataWrapper> getCREATOR() {
        return CREATOR;
    }

    /**
     * Getters hand back the stored list references, so callers that modify a returned list modify
     * this object's data.
     */
    public List<HearingEnhancementInfo> getmHearingEnhancementList() {
        return mHearingEnhancementList;
    }

    public int getmEnhanceType() {
        return mEnhanceType;
    }

    public int getmType() {
        return mType;
    }

    public List<Float> getmFrequencyLeftCurveData() {
        return mFrequencyLeftCurveData;
    }

    public List<Float> getmFrequencyRightCurveData() {
        return mFrequencyRightCurveData;
    }

    public int getmEnhanceDesId() {
        return mEnhanceDesId;
    }

    public void setmEnhanceDesId(int enhanceDesId) {
        mEnhanceDesId = enhanceDesId;
    }

    public void setmEnhanceType(int enhanceType) {
        mEnhanceType = enhanceType;
    }

    public void setmFrequencyLeftCurveData(
            List<Float> frequencyLeftCurveData) {
        mFrequencyLeftCurveData = frequencyLeftCurveData;
    }

    public void setmFrequencyRightCurveData(
            List<Float> frequencyRightCurveData) {
        mFrequencyRightCurveData = frequencyRightCurveData;
    }

    public void setmHearingEnhancementList(
            List<HearingEnhancementInfo> hearingEnhancementList) {
        mHearingEnhancementList = hearingEnhancementList;
    }

    public void setmType(int type) {
        mType = type;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, hence 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order here is the wire format: list, enhance type, description id, type, left curve,
        // right curve.
        dest.writeTypedList(mHearingEnhancementList);
        dest.writeInt(mEnhanceType);
        dest.writeInt(mEnhanceDesId);
        dest.writeInt(mType);
        dest.writeList(mFrequencyLeftCurveData);
        dest.writeList(mFrequencyRightCurveData);
    }

    @Override
    public String toString() {
        // mEnhanceDesId is not included in this text.
        return "DetectionProtocolDataWrapper{" + "mHearingEnhancementList=" + mHearingEnhancementList +
                ", mEnhanceType=" + mEnhanceType + ", mType=" + mType + ", mFrequencyLeftCurveData=" + mFrequencyLeftCurveData +
                ", mFrequencyRightCurveData=" + mFrequencyRightCurveData + '}';
    }
}
