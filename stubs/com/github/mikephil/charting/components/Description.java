// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry here serves: the members the app calls.
package com.github.mikephil.charting.components;

/**
 * A text drawn in a corner of the chart.
 */
public class Description extends ComponentBase {
    /**
     * Empty by default, so nothing is drawn; MPAndroidChart's Description starts as "Description
     * Label".
     */
    private String mText = "";

    public void setText(String text) {
        mText = text;
    }

    public String getText() {
        return mText;
    }
}
