// Stands in for the map plugin SDK's map controller: keeps the camera and the markers and asks its
// view to redraw.
package com.coloros.maplib.map;

import com.coloros.maplib.model.OppoMapStatus;

import java.util.ArrayList;
import java.util.List;

public class OppoMap {
    private final OppoMapView view;
    final List<OppoMarkerOptions> markers = new ArrayList<>();
    OppoMapStatus status;

    OppoMap(OppoMapView view) {
        this.view = view;
    }

    public void animateMapStatus(OppoMapStatus status) {
        this.status = status;
        view.invalidate();
    }

    public void addMarker(OppoMarkerOptions options) {
        if (options != null && options.position != null) {
            markers.add(options);
            view.invalidate();
        }
    }

    public void clear() {
        markers.clear();
        view.invalidate();
    }
}
