/*
 * Wraps a suggestion search result that is held as an Object. It reads the suggestion list, the
 * error and the result id through PluginUtils.call using method name strings, then casts each
 * return value. SuggestionInfo is a plain Parcelable holder for one suggestion: key, city,
 * district, position, uid, tag and address. Its fields are written and read in one fixed order.
 */
package com.coloros.maplib.search;

import android.os.Parcel;
import android.os.Parcelable;

import com.coloros.maplib.model.OppoLatLng;
import com.coloros.maplib.plugin.CastUtils;
import com.coloros.maplib.plugin.PluginUtils;

import java.util.List;

public class OppoSuggestionResult {
    /**
     * Final and set once in the constructor, so every getter of one wrapper calls into the same
     * result object.
     */
    private final Object mSuggestionResult;

    public OppoSuggestionResult(Object realSearchSuggestionResult) {
        mSuggestionResult = realSearchSuggestionResult;
    }

    /**
     * 获取建议查询列表
     *
     * @return 建议查询列表
     */
    public List<SuggestionInfo> getAllSuggestions() {
        // The cast of the returned list is unchecked, so its elements are not checked against
        // SuggestionInfo at this point.
        return (List<SuggestionInfo>) PluginUtils.call(mSuggestionResult, "getAllSuggestions");
    }

    /**
     * 返回错误号
     *
     * @return 错误号
     */
    public OppoSearchResult.ERRORNO getError() {
        // Cast to this package's ERRORNO enum; a returned value of any other type throws
        // ClassCastException here.
        return (OppoSearchResult.ERRORNO) PluginUtils.call(mSuggestionResult, "getError");
    }

    /**
     * 返回检索结果Id
     *
     * @return 检索结果Id
     */
    public int getResultId() {
        return CastUtils.castInteger(PluginUtils.call(mSuggestionResult, "getResultId"));
    }


    /**
     * Fields are public and mutable, so a holder can be filled field by field after the empty
     * constructor.
     */
    public static class SuggestionInfo implements Parcelable {
        public String key;
        public String city;
        public String district;
        public OppoLatLng pt;
        public String uid;
        public String tag;
        public String address;

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * The write order is key, city, district, pt, uid, tag, address. The Parcel constructor
         * must read in exactly this order, or values shift into the wrong fields.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.key);
            dest.writeString(this.city);
            dest.writeString(this.district);
            dest.writeParcelable(this.pt, flags);
            dest.writeString(this.uid);
            dest.writeString(this.tag);
            dest.writeString(this.address);
        }

        /**
         * Leaves every field null until the caller fills them in.
         */
        public SuggestionInfo() {
        }

        protected SuggestionInfo(Parcel in) {
            this.key = in.readString();
            this.city = in.readString();
            this.district = in.readString();
            // Passes OppoLatLng's class loader so the nested Parcelable class can be found during
            // unparcelling.
            this.pt = in.readParcelable(OppoLatLng.class.getClassLoader());
            this.uid = in.readString();
            this.tag = in.readString();
            this.address = in.readString();
        }

        public static final Creator<SuggestionInfo> CREATOR = new Creator<SuggestionInfo>() {
            @Override
            public SuggestionInfo createFromParcel(Parcel source) {
                return new SuggestionInfo(source);
            }

            @Override
            public SuggestionInfo[] newArray(int size) {
                return new SuggestionInfo[size];
            }
        };
    }

}
