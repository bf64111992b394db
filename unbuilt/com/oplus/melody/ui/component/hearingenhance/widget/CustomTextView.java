package com.oplus.melody.ui.component.hearingenhance.widget;

public class CustomTextView extends android.widget.FrameLayout {
    public CustomTextView(android.content.Context c, android.util.AttributeSet a) { super(c, a); }
}
