// Stands in for the map plugin SDK's marker description (position and icon).
package com.coloros.maplib.map;

import com.coloros.maplib.model.OppoLatLng;

public class OppoMarkerOptions {
    OppoLatLng position;
    int iconRes;

    public OppoMarkerOptions position(OppoLatLng position) {
        this.position = position;
        return this;
    }

    public OppoMarkerOptions icon(int drawableRes) {
        this.iconRes = drawableRes;
        return this;
    }
}
