// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry here serves: the members the app calls.
package com.github.mikephil.charting.components;

/**
 * The spokes of a radar chart; its labels are drawn outside the polygon.
 */
public class XAxis extends AxisBase {
}
