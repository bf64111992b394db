// Stands in for the 3D model viewer library's Float3 (com.oplusos.vfxmodelviewer.utils): a vector
// of three floats.
package com.oplusos.vfxmodelviewer.utils;

public class Float3 {
    private float x;
    private float y;
    private float z;

    public Float3() {
    }

    public Float3(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public float getZ() {
        return z;
    }

    public void set(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }
}
