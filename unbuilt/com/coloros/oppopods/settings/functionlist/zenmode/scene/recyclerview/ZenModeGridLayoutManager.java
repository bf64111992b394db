/*
 * Grid layout manager whose constructors pass straight through. Its only change is that an
 * IndexOutOfBoundsException thrown during a layout pass is printed instead of crashing the app.
 */
package com.coloros.oppopods.settings.functionlist.zenmode.scene.recyclerview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class ZenModeGridLayoutManager extends GridLayoutManager {
    public ZenModeGridLayoutManager(Context context, int spanCount,
                                    @RecyclerView.Orientation int orientation,
                                    boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }

    public ZenModeGridLayoutManager(Context context, @Nullable AttributeSet attrs,
                                    int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // When the exception is caught, the pass ends early and children stay as the superclass
        // left them; nothing retries the layout.
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }
}
