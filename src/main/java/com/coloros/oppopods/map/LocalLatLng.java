/*
 * Holds one latitude/longitude pair as two doubles and carries it through an Android Parcel, which
 * lets MapHelper put a list of points into an Intent extra that MapActivity reads back.
 */
package com.coloros.oppopods.map;

import android.os.Parcel;
import android.os.Parcelable;

public class LocalLatLng implements Parcelable {
    /**
     * Rebuilds each point through the Parcel constructor, which reads the doubles in the order
     * writeToParcel wrote them.
     */
    public static final Parcelable.Creator<LocalLatLng> CREATOR = new Parcelable.Creator<LocalLatLng>() {
        @Override
        public LocalLatLng createFromParcel(Parcel parcel) {
            return new LocalLatLng(parcel);
        }

        @Override
        public LocalLatLng[] newArray(int size) {
            return new LocalLatLng[size];
        }
    };
    public double latitude;
    public double longitude;

    public double getLatitude() {
        return this.latitude;
    }

    public double getLongitude() {
        return this.longitude;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Latitude is written first and longitude second, and the Parcel constructor reads them in
        // that order; changing either side alone would swap the axes.
        parcel.writeDouble(this.latitude);
        parcel.writeDouble(this.longitude);
    }

    public LocalLatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    LocalLatLng(Parcel parcel) {
        this.latitude = parcel.readDouble();
        this.longitude = parcel.readDouble();
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so the content flags are 0.
        return 0;
    }
}
