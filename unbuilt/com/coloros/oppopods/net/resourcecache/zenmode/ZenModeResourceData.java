/*
 * Holds one zen mode resource: its ids, name, image and audio URLs, checksum and time stamps, each
 * tagged with a c_2 string key. Three fields carry no key: mAudioExist and the two local path
 * fields, which are set through the constructor or setters. The getters and setters only read and
 * write the public fields, so callers may also use the fields directly.
 * ZenModeResourceResponseEntity holds a list of these objects.
 */
package com.coloros.oppopods.net.resourcecache.zenmode;

import b.f.a.a.c_2;

import com.coloros.oppopods.connectiondialog.ConfigInfo;

public class ZenModeResourceData implements ConfigInfo {
    @c_2("audioBinUrl")
    public String mAudioBinUrl;
    /**
     * Has no c_2 key. It is set only by the constructor or setmAudioExist, and both getmAudioExist
     * and ismAudioExist return it.
     */
    public boolean mAudioExist;
    @c_2("audioUrl")
    public String mAudioUrl;

    @c_2("createTime")
    public String mCreateTime;
    @c_2("imgUrl")
    public String mImgUrl;
    /**
     * Neither local path has a key, and the constructor does not set either one. Both stay null
     * until setmLocalBinUrl or setmLocalUrl is called.
     */
    public String mLocalBinUrl;
    public String mLocalUrl;
    @c_2("md5")
    public String mMD5;
    @c_2("name")
    public String mName;

    /**
     * Although deprecated, this field is still filled by the constructor and printed first by
     * toString.
     */
    @c_2("id")
    @Deprecated
    public String mRandomId;
    @c_2("resourceId")
    public String mResId;

    @c_2("updateTime")
    public String mUpdateTime;

    /**
     * Nine String parameters come first in a row. Passing two of them in swapped order still
     * compiles, so callers must follow this exact order. The local path fields are not parameters.
     */
    public ZenModeResourceData(String randomId, String resId, String name, String imgUrl, String audioUrl, String audioBinUrl, String md5, String createTime, String updateTime, boolean audioExist) {
        this.mRandomId = randomId;
        this.mResId = resId;
        this.mName = name;
        this.mImgUrl = imgUrl;
        this.mAudioUrl = audioUrl;
        this.mAudioBinUrl = audioBinUrl;
        this.mMD5 = md5;
        this.mCreateTime = createTime;
        this.mUpdateTime = updateTime;
        this.mAudioExist = audioExist;
    }

    public String getmAudioBinUrl() {
        return this.mAudioBinUrl;
    }

    /**
     * Returns the same field as ismAudioExist.
     */
    public boolean getmAudioExist() {
        return this.mAudioExist;
    }

    public String getmAudioUrl() {
        return this.mAudioUrl;
    }

    public String getmCreateTime() {
        return this.mCreateTime;
    }

    public String getmImgUrl() {
        return this.mImgUrl;
    }

    public String getmLocalBinUrl() {
        return this.mLocalBinUrl;
    }

    public String getmLocalUrl() {
        return this.mLocalUrl;
    }

    public String getmMD5() {
        return this.mMD5;
    }

    public String getmName() {
        return this.mName;
    }

    @Deprecated
    public String getmRandomId() {
        return this.mRandomId;
    }

    public String getmResId() {
        return this.mResId;
    }

    public String getmUpdateTime() {
        return this.mUpdateTime;
    }

    /**
     * Same value as getmAudioExist.
     */
    public boolean ismAudioExist() {
        return this.mAudioExist;
    }

    public void setmAudioBinUrl(String audioBinUrl) {
        this.mAudioBinUrl = audioBinUrl;
    }

    public void setmAudioExist(boolean audioExist) {
        this.mAudioExist = audioExist;
    }

    public void setmAudioUrl(String audioUrl) {
        this.mAudioUrl = audioUrl;
    }

    public void setmCreateTime(String createTime) {
        this.mCreateTime = createTime;
    }

    public void setmImgUrl(String imgUrl) {
        this.mImgUrl = imgUrl;
    }

    public void setmLocalBinUrl(String localBinUrl) {
        this.mLocalBinUrl = localBinUrl;
    }

    public void setmLocalUrl(String localUrl) {
        this.mLocalUrl = localUrl;
    }

    public void setmMD5(String md5) {
        this.mMD5 = md5;
    }

    public void setmName(String name) {
        this.mName = name;
    }

    @Deprecated
    public void setmRandomId(String randomId) {
        this.mRandomId = randomId;
    }

    public void setmResId(String resId) {
        this.mResId = resId;
    }

    public void setmUpdateTime(String updateTime) {
        this.mUpdateTime = updateTime;
    }

    @Override
    public String toString() {
        // Each string field is printed between single quotes, and a null prints as null. mLocalUrl
        // and mAudioExist are included, but mLocalBinUrl is not.
        return "ZenModeResourceData{mRandomId=\'" + this.mRandomId + '\'' + ", mResId=\'" + this.mResId + '\'' + ", mName=\'" + this.mName + '\'' + ", mImgUrl=\'" + this.mImgUrl + '\'' + ", mAudioUrl=\'" + this.mAudioUrl + '\'' + ", mAudioBinUrl=\'" + this.mAudioBinUrl + '\'' + ", mCreateTime=\'" + this.mCreateTime + '\'' + ", mUpdateTime=\'" + this.mUpdateTime + '\'' + ", mMD5=\'" + this.mMD5 + '\'' + ", mLocalUrl=\'" + this.mLocalUrl + '\'' + ", mAudioExist=" + this.mAudioExist + '}';
    }
}
