package com.oplus.melody.ui.component.hearingenhance.widget;

public class DetectingProgressBar extends android.widget.FrameLayout {
    public DetectingProgressBar(android.content.Context c, android.util.AttributeSet a) { super(c, a); }
}
