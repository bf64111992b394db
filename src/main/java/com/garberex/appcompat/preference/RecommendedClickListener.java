/*
 * Forwards a view click to the click listener held by a recommended-preference item, reading it at
 * click time so a listener set after construction is still used.
 */
package com.garberex.appcompat.preference;

import android.view.View;

/**
 * 点击时回调条目的点击监听
 */
public class RecommendedClickListener implements View.OnClickListener {
    public final COUIRecommendedPreference.Item item;

    public RecommendedClickListener(COUIRecommendedPreference.Builder builder, COUIRecommendedPreference.Item item) {
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        COUIRecommendedPreference.OnItemClickListener clickListener = item.clickListener;
        if (clickListener != null) {
            clickListener.onItemClick(v);
        }
    }
}
