/*
 * Holds one immutable pair of doubles; FrequencyResponse builds a new point whenever a sum changes
 * y, and toString prints it as [x/y].
 */
package com.oplus.melody.ui.component.hearingenhance.graph;

/**
 * A point of a hearing curve: x is the frequency (Hz), y the level.
 */
public class DataPoint {
    private final double x;
    private final double y;

    public DataPoint(double x, double y) {
        this.x = x;
        this.y = y;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    @Override
    public String toString() {
        return "[" + x + "/" + y + "]";
    }
}
