// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry here serves: the members the app calls.
package com.github.mikephil.charting.components;

/**
 * The value axis of a radar chart: centre = minimum, outer edge = maximum.
 */
public class YAxis extends AxisBase {
}
