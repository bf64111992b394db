// Stands in for the map plugin SDK's coordinate converter. The stand-in renderer draws plain WGS-84
// (GPS) coordinates, so converting from GPS keeps the point as it is.
package com.coloros.maplib.search;

import com.coloros.maplib.model.OppoLatLng;

public class OppoCoordinateConverter {
    public enum CoordType {
        GPS,
        COMMON
    }

    private CoordType from = CoordType.GPS;
    private OppoLatLng coord;

    public OppoCoordinateConverter from(CoordType type) {
        this.from = type;
        return this;
    }

    public OppoCoordinateConverter coord(OppoLatLng latLng) {
        this.coord = latLng;
        return this;
    }

    /** The point in the map's coordinate system, or null when no point was given. */
    public OppoLatLng convert() {
        if (coord == null) {
            return null;
        }
        return new OppoLatLng(coord.latitude, coord.longitude);
    }

    public CoordType getFrom() {
        return from;
    }
}
