/*
 * Lays out grid children exactly like GridLayoutManager, but an IndexOutOfBoundsException thrown
 * during a layout pass is caught and logged, so that pass ends without crashing the RecyclerView.
 */
package com.oplus.melody.ui.component.detail.zenmode.scene.recyclerview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import util.Logger2;

public class ZenModeGridLayoutManager extends GridLayoutManager {
    public ZenModeGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            // Only IndexOutOfBoundsException is caught; exceptions of any other type still
            // propagate to the caller.
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            Logger2.error(6, "ZenModeGridLayoutManager", "onLayoutChildren", e);
        }
    }

    public ZenModeGridLayoutManager(Context context, AttributeSet attributeSet, int defStyleAttr, int defStyleRes) {
        super(context, attributeSet, defStyleAttr, defStyleRes);
    }
}
