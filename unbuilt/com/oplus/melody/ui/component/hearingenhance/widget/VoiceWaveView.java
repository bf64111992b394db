package com.oplus.melody.ui.component.hearingenhance.widget;

public class VoiceWaveView extends android.widget.FrameLayout {
    public VoiceWaveView(android.content.Context c, android.util.AttributeSet a) { super(c, a); }
}
