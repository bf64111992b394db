package com.oplus.melody.ui.component.hearingenhance;

public class HearingLinearLayoutManager extends androidx.recyclerview.widget.LinearLayoutManager {
    public HearingLinearLayoutManager(android.content.Context c) { super(c); }
}
