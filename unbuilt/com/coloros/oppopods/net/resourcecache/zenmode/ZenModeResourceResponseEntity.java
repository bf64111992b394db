/*
 * Holds a response with a code, a message and a list of ZenModeResourceData, each field tagged
 * with a c_2 string key. The getters and setters simply read and write the public fields.
 */
package com.coloros.oppopods.net.resourcecache.zenmode;

import b.f.a.a.c_2;

import com.coloros.oppopods.connectiondialog.ConfigInfo;

import java.util.List;

public class ZenModeResourceResponseEntity implements ConfigInfo {
    @c_2("code")
    public String mCode;
    @c_2("data")
    public List<ZenModeResourceData> mData;
    @c_2("msg")
    public String mMessage;

    public String getmCode() {
        return this.mCode;
    }

    public List<ZenModeResourceData> getmData() {
        return this.mData;
    }

    public String getmMessage() {
        return this.mMessage;
    }

    public void setmCode(String code) {
        this.mCode = code;
    }

    public void setmData(List<ZenModeResourceData> data) {
        this.mData = data;
    }

    public void setmMessage(String message) {
        this.mMessage = message;
    }

    @Override
    public String toString() {
        StringBuffer stringBuffer = new StringBuffer();
        // A null list prints as an empty data part, not as null.
        if (this.mData != null) {
            // The items' own toString results are appended one after another with no separator,
            // and a null item appends the text null.
            for (ZenModeResourceData zenModeResourceData : this.mData) {
                stringBuffer.append(zenModeResourceData);
            }
        }
        return "ZenModeResourceResponseEntity{mCode=\'" + this.mCode + "\', mData=" + stringBuffer + "\', mMessage=\'" + this.mMessage + "'}";
    }
}
