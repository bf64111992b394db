/*
 * Room entity for the detail_source table holding model and picture resource data: URLs, MD5 sums,
 * sizes, local file paths, a request time and version numbers. Getters that take an isModel flag
 * return the model field when it is true and the picture field otherwise, so callers can handle
 * both resources through one code path. needRequest compares the stored request time with the
 * current clock to decide whether the data is stale.
 */
package com.oplus.melody.model.db;

import androidx.room.Entity;

import java.util.concurrent.TimeUnit;

import diagnosis.BeanCopier;

/**
 * The key combines product id and color id, so one product may have several rows that differ only
 * by color, while a repeated pair names the same row.
 */
@Entity(tableName = "detail_source", primaryKeys = {"product_id", "color_id"})
public class ResourceInfo extends BeanCopier {
    private int mBizVersion;
    // Defaults to the empty string, so a fresh instance never holds a null product id key.
    private String mProductId = "";
    private int mColorId;
    private String mModelUrl;
    private String mPicUrl;
    private String mAutoUrl;
    private String mManualUrl;
    private String mModelMd5;
    private String mPicMd5;
    private int mModelSize;
    private int mPicSize;
    private String mModelFilePath;
    private String mPicFilePath;
    // Epoch milliseconds, compared against System.currentTimeMillis. The default 0 makes
    // needRequest return true.
    private long mRequestTime;
    private int mVersionCode;

    public String getAutoUrl() {
        return mAutoUrl;
    }

    public int getBizVersion() {
        return mBizVersion;
    }

    public int getColorId() {
        return mColorId;
    }

    public String getFilePath(boolean isModel) {
        return isModel ? mModelFilePath : mPicFilePath;
    }

    // Joins the manual prefix with the relative model or picture URL. For example, prefix "base/"
    // with model URL "m.bin" gives "base/m.bin". A null part is rendered as the text "null" by
    // Java string concatenation.
    public String getFullManualUrl(boolean isModel) {
        if (isModel) {
            return mManualUrl + mModelUrl;
        }
        return mManualUrl + mPicUrl;
    }

    public String getManualUrl() {
        return mManualUrl;
    }

    public String getMd5(boolean isModel) {
        return isModel ? mModelMd5 : mPicMd5;
    }

    public String getModelFilePath() {
        return mModelFilePath;
    }

    public String getModelMd5() {
        return mModelMd5;
    }

    public int getModelSize() {
        return mModelSize;
    }

    public String getModelUrl() {
        return mModelUrl;
    }

    public String getPicFilePath() {
        return mPicFilePath;
    }

    public String getPicMd5() {
        return mPicMd5;
    }

    public int getPicSize() {
        return mPicSize;
    }

    public String getPicUrl() {
        return mPicUrl;
    }

    public String getProductId() {
        return mProductId;
    }

    public long getRequestTime() {
        return mRequestTime;
    }

    public String getUrl(boolean isModel) {
        return isModel ? mModelUrl : mPicUrl;
    }

    public int getVersionCode() {
        return mVersionCode;
    }

    // A new request is due once the last one is more than a day old.
    public boolean needRequest() {
        // With mRequestTime 0 this is true. With a time two hours ago, now minus 24 hours is
        // earlier than the stored time, so it is false.
        return System.currentTimeMillis() - TimeUnit.DAYS.toMillis(1L) > mRequestTime;
    }

    public void setAutoUrl(String autoUrl) {
        mAutoUrl = autoUrl;
    }

    public void setBizVersion(int bizVersion) {
        mBizVersion = bizVersion;
    }

    public void setColorId(int colorId) {
        mColorId = colorId;
    }

    public void setManualUrl(String manualUrl) {
        mManualUrl = manualUrl;
    }

    public void setModelFilePath(String modelFilePath) {
        mModelFilePath = modelFilePath;
    }

    public void setModelMd5(String modelMd5) {
        mModelMd5 = modelMd5;
    }

    public void setModelSize(int modelSize) {
        mModelSize = modelSize;
    }

    public void setModelUrl(String modelUrl) {
        mModelUrl = modelUrl;
    }

    public void setPicFilePath(String picFilePath) {
        mPicFilePath = picFilePath;
    }

    public void setPicMd5(String picMd5) {
        mPicMd5 = picMd5;
    }

    public void setPicSize(int picSize) {
        mPicSize = picSize;
    }

    public void setPicUrl(String picUrl) {
        mPicUrl = picUrl;
    }

    public void setProductId(String productId) {
        mProductId = productId;
    }

    public void setRequestTime(long requestTime) {
        mRequestTime = requestTime;
    }

    public void setVersionCode(int versionCode) {
        mVersionCode = versionCode;
    }
}
