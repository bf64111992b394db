// Stands in for the map plugin SDK's coordinate (com.coloros.maplib.model.OppoLatLng).
package com.coloros.maplib.model;

public class OppoLatLng {
    public final double latitude;
    public final double longitude;

    public OppoLatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public String toString() {
        return latitude + ", " + longitude;
    }
}
