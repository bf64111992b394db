/*
 * Carries an earphone's JSON statistics text and the device address across processes as a
 * Parcelable. Both strings may be null and pass through the parcel unchanged. The nested
 * JsonPayload is a separate plain holder for the cmd and earSide strings, with its own getters and
 * setters and no parcel support.
 */
package com.oplus.melody.btsdk.protocol.commands;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A statistics ("buried point") event an earphone sent as JSON text (event 1048648).
 */
public class JsonDataInfo implements Parcelable {
    private String mAddress;
    private String mJsonData;

    public JsonDataInfo() {
    }

    /**
     * Reads the address and then the JSON text, the order writeToParcel writes them. Changing one
     * side alone breaks decoding.
     */
    protected JsonDataInfo(Parcel in) {
        this.mAddress = in.readString();
        this.mJsonData = in.readString();
    }

    public String getAddress() {
        return mAddress;
    }

    public void setAddress(String address) {
        this.mAddress = address;
    }

    public String getJsonData() {
        return mJsonData;
    }

    public void setJsonData(String jsonData) {
        this.mJsonData = jsonData;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mAddress);
        dest.writeString(mJsonData);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android calls this to rebuild instances from a Parcel, so it must stay public, static and
     * named CREATOR.
     */
    public static final Creator<JsonDataInfo> CREATOR = new Creator<JsonDataInfo>() {
        @Override
        public JsonDataInfo createFromParcel(Parcel in) {
            return new JsonDataInfo(in);
        }

        @Override
        public JsonDataInfo[] newArray(int size) {
            return new JsonDataInfo[size];
        }
    };

    /**
     * The part of the event the reply echoes back to the earphone: which command and which ear.
     */
    public static class JsonPayload {
        private String cmd;
        private String earSide;

        public String getCmd() {
            return cmd;
        }

        public void setCmd(String cmd) {
            this.cmd = cmd;
        }

        public String getEarSide() {
            return earSide;
        }

        public void setEarSide(String earSide) {
            this.earSide = earSide;
        }
    }
}
