package com.oplus.melody.ui.component.hearingenhance.widget;

public class ExpandedTextView extends android.widget.FrameLayout {
    public ExpandedTextView(android.content.Context c, android.util.AttributeSet a) { super(c, a); }
}
