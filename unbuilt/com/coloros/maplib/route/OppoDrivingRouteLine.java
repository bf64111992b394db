/*
 * Wraps a driving route line that is held only as an Object. Each getter hands PluginUtils.call
 * the wrapped object and a method name string, then casts the untyped result. Numeric results pass
 * through CastUtils to become int or long. Unparcelling goes through CREATOR into the Parcel
 * constructor, which reads the wrapped object as a Parcelable.
 */
package com.coloros.maplib.route;

import android.os.Parcel;
import android.os.Parcelable;

import com.coloros.maplib.model.OppoLatLng;
import com.coloros.maplib.plugin.CastUtils;
import com.coloros.maplib.plugin.PluginUtils;

import java.util.List;

public class OppoDrivingRouteLine implements Parcelable {

    private static final String TAG = "OppoDrivingRouteLine";

    /**
     * Typed as Object, so every getter reaches it only by method name through PluginUtils.call.
     */
    private Object mDrivingRouteLine;

    public OppoDrivingRouteLine(Object realDrivingRouteLine) {
        this.mDrivingRouteLine = realDrivingRouteLine;
    }

    /**
     * 获取所有路段信息
     */
    public List<OppoDriveStep> getAllStep() {
        // The cast is unchecked because of generic erasure, so a wrong element type shows up only
        // where an element is used.
        return (List<OppoDriveStep>) PluginUtils.call(mDrivingRouteLine, "getAllStep");
    }

    /**
     * 获得拥堵距离长度
     */
    public int getCongestionDistance() {
        // CastUtils.castInteger converts the untyped call result into the int return value.
        return CastUtils.castInteger(PluginUtils.call(mDrivingRouteLine, "getCongestionDistance"));
    }

    /**
     * 获得路线长度
     */
    public int getDistance() {
        return CastUtils.castInteger(PluginUtils.call(mDrivingRouteLine, "getDistance"));
    }

    /**
     * 本方案的总耗时
     */
    public long getDuration() {
        // Converted with castLong, so the duration keeps the long range instead of being narrowed
        // to int.
        return CastUtils.castLong(PluginUtils.call(mDrivingRouteLine, "getDuration"));
    }

    /**
     * 获得路线起点
     */
    public OppoLatLng getStartingLocation() {
        return (OppoLatLng) PluginUtils.call(mDrivingRouteLine, "getStartingLocation");
    }

    /**
     * 获得路线终点
     */
    public OppoLatLng getTerminalLocation() {
        return (OppoLatLng) PluginUtils.call(mDrivingRouteLine, "getTerminalLocation");
    }


    /**
     * Uses this class's class loader, so the parcelled object's class must be visible to that
     * loader.
     */
    protected OppoDrivingRouteLine(Parcel in) {
        this.mDrivingRouteLine = in.readParcelable(OppoDrivingRouteLine.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The wrapped route line is not written to the parcel.
    }

    public static final Creator<OppoDrivingRouteLine> CREATOR = new Creator<OppoDrivingRouteLine>() {
        @Override
        public OppoDrivingRouteLine createFromParcel(Parcel in) {
            return new OppoDrivingRouteLine(in);
        }

        @Override
        public OppoDrivingRouteLine[] newArray(int size) {
            return new OppoDrivingRouteLine[size];
        }
    };
}
