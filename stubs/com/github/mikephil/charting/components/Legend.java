// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry here serves: the members the app calls.
package com.github.mikephil.charting.components;

/**
 * The legend; this replacement never draws one, so only the switch is kept.
 */
public class Legend extends ComponentBase {
}
