// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry here serves: the members the app calls.
package com.github.mikephil.charting.formatter;

/**
 * Turns an axis value into its label text.
 */
public abstract class ValueFormatter {

    public String getFormattedValue(float value) {
        return String.valueOf(value);
    }

    /**
     * Takes only the value, unlike MPAndroidChart's getAxisLabel, which also receives the axis.
     */
    public String getAxisLabel(float value) {
        return getFormattedValue(value);
    }
}
