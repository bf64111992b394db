package com.oplus.melody.ui.component.hearingenhance.widget;

public class GradientSeekBar extends android.widget.FrameLayout {
    public GradientSeekBar(android.content.Context c, android.util.AttributeSet a) { super(c, a); }
}
