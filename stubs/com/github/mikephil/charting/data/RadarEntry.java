// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry here serves: the members the app calls.
package com.github.mikephil.charting.data;

/**
 * The value of one spoke of a radar chart; its index in the data set is the spoke.
 */
public class RadarEntry extends Entry {

    public RadarEntry(float value) {
        super(value);
    }

    public float getValue() {
        return getY();
    }
}
