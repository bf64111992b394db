/*
 * Lays the list out like a plain LinearLayoutManager, except that an IndexOutOfBoundsException
 * thrown during a layout pass is logged and swallowed, and predictive item animations are switched
 * off.
 */
package com.oplus.melody.ui.component.hearingenhance;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import util.Logger2;

/**
 * Layout manager of the hearing record list. The list's data set is replaced as a whole while
 * records are deleted or renamed; a layout pass that meets the old item count is dropped instead
 * of crashing the page, and the next notify lays the list out again.
 */
public class HearingLinearLayoutManager extends LinearLayoutManager {

    public HearingLinearLayoutManager(Context context) {
        super(context);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            Logger2.log(6, "HearingLinearLayoutManager", "onLayoutChildren", e);
        }
    }

    @Override
    public boolean supportsPredictiveItemAnimations() {
        // With false, RecyclerView runs no predictive pre-layout pass, and item changes use simple
        // appear and disappear animations.
        return false;
    }
}
