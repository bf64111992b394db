// Stands in for the map plugin SDK's camera state (centre and zoom level).
package com.coloros.maplib.model;

public class OppoMapStatus {
    public final OppoLatLng target;
    public final float zoom;

    OppoMapStatus(OppoLatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    public static class Builder {
        private OppoLatLng target;
        private float zoom = 12f;

        public Builder target(OppoLatLng target) {
            this.target = target;
            return this;
        }

        public Builder zoom(float zoom) {
            this.zoom = zoom;
            return this;
        }

        public OppoMapStatus build() {
            return new OppoMapStatus(target, zoom);
        }
    }
}
