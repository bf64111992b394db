// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry here serves: the members the app calls.
package com.github.mikephil.charting.data;

/**
 * One value of a data set.
 */
public class Entry {
    private float y;

    public Entry() {
    }

    /**
     * Holds only a y value; MPAndroidChart's Entry also holds an x value.
     */
    public Entry(float y) {
        this.y = y;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }

    @Override
    public String toString() {
        return "Entry, y: " + y;
    }
}
