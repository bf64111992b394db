/*
 * A RecyclerView that switches an empty view on and off from its adapter's item count. setAdapter
 * moves adapterObserver, an EmptyViewObserver bound to this view, from the old adapter to the new
 * one. updateEmptyView shows the empty view only while the count does not exceed headerViewCount.
 */
package com.coloros.oppopods.settings.functionlist.detection;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.COUIRecyclerView;
import androidx.recyclerview.widget.RecyclerView;

public class CustomRecyclerView extends COUIRecyclerView {
    private View emptyView;
    private int headerViewCount;
    RecyclerView.AdapterDataObserver adapterObserver = new EmptyViewObserver(this);

    public CustomRecyclerView(Context context) {
        super(context);
    }

    public CustomRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    final void updateEmptyView() {
        if (emptyView != null && getAdapter() != null) {
            // With headerViewCount 1, an adapter holding only the header (count 1) shows the empty
            // view and a count of 2 hides it; nothing changes until both the empty view and an
            // adapter are set.
            emptyView.setVisibility(getAdapter().getItemCount() > headerViewCount ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void setAdapter(RecyclerView.Adapter adapter) {
        RecyclerView.Adapter oldAdapter = getAdapter();
        if (oldAdapter != null) {
            oldAdapter.unregisterAdapterDataObserver(adapterObserver);
        }
        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(adapterObserver);
        }
    }

    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
        updateEmptyView();
    }

    public void setHeaderViewCount(int count) {
        // Does not refresh the empty view; the new count takes effect on the next updateEmptyView
        // call.
        headerViewCount = count;
    }
}
