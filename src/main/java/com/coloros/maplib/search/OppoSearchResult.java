/*
 * Carries the outcome of a map search: a public ERRORNO value, which defaults to NO_ERROR or is
 * taken from the constructor argument, plus an integer status that starts at 0. Only status goes
 * through a Parcel. writeToParcel writes it as one int, and the Parcel constructor, reached
 * through CREATOR, reads that int back into status.
 */
package com.coloros.maplib.search;

import android.os.Parcel;
import android.os.Parcelable;

public class OppoSearchResult implements Parcelable {
    /**
     * 错误号，显示成功或者错误类型
     */
    public ERRORNO error;

    /**
     * 错误号和错误描述的对应
     */
    static public enum ERRORNO {
        /**
         * 检索结果正常返回
         */
        NO_ERROR,
        /**
         * 出现异常，找不到检索结果
         */
        RESULT_NOT_FOUND,
        /**
         * 检索网络连接异常
         */
        NETWORK_TIME_OUT,
        NETWORK_ERROR,
        /**
         * 检索内部错误
         */
        SEARCH_SERVER_INTERNAL_ERROR,
        /**
         * 检索请求参数错误
         */
        REQUEST_ERROR,
        SEARCH_OPTION_EMPTY,
        SEARCH_OPTION_ERROR,
        PERMISSION_UNFINISHED,
        AMBIGUOUS_KEYWORD,
        AMBIGUOUS_ROURE_ADDR,
        NOT_SUPPORT_BUS,
        NOT_SUPPORT_BUS_2CITY,
        ST_EN_TOO_NEAR,

        /**
         * AK码未经授权
         */
        KEY_ERROR,

        /**
         * bid相关参数非法
         */
        POIINDOOR_BID_ERROR,

        /**
         * 楼层相关参数非法
         */
        POIINDOOR_FLOOR_ERROR,

        /**
         * 服务端逻辑错误
         */
        POIINDOOR_SERVER_ERROR,

        /**
         * 起终点不属于任何建筑物
         */
        INDOOR_ROUTE_NO_IN_BUILDING,

        INDOOR_ROUTE_NO_IN_SAME_BUILDING,

        /**
         * 公交路线规划，表示后台返回结果异常
         */
        MASS_TRANSIT_SERVER_ERROR,

        /**
         * 公交路线规划，表示换乘策略与交通方式不匹配
         */
        MASS_TRANSIT_OPTION_ERROR,

        /**
         * 公交路线规划，表示起点或者终点不存在
         */
        MASS_TRANSIT_NO_POI_ERROR,

        MASS_TRANSIT_NOT_SUPPORT,

        /**
         * 来自其他问题
         */
        UNKNOWN
    }

    /**
     * Public constant kept beside status; nothing in this class assigns it to status, which starts
     * at 0.
     */
    public static final int CODE_AMAP_SUCCESS = 1000;

    /**
     * A result that is never marked otherwise reports success.
     */
    public OppoSearchResult() {
        this.error = ERRORNO.NO_ERROR;
    }

    /**
     * Stores the argument as given, so a null argument leaves error null.
     */
    public OppoSearchResult(ERRORNO error) {
        this.error = error;
    }


    /**
     * The field initializer runs before every constructor body, so status is 0 until the Parcel
     * constructor overwrites it with the value it reads.
     */
    public int status = 0;

    /**
     * Returns 0 because the parcelled form holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.status);
    }

    /**
     * Reads must follow the order of writeToParcel; with a single int there is exactly one read.
     */
    protected OppoSearchResult(Parcel in) {
        this.status = in.readInt();
    }

    /**
     * The Parcelable contract needs this static field so the platform can rebuild single results
     * and arrays of them from a Parcel.
     */
    public static final Creator<OppoSearchResult> CREATOR = new Creator<OppoSearchResult>() {
        @Override
        public OppoSearchResult createFromParcel(Parcel source) {
            return new OppoSearchResult(source);
        }

        @Override
        public OppoSearchResult[] newArray(int size) {
            return new OppoSearchResult[size];
        }
    };
}
