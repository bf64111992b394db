package com.oplus.melody.component.discovery;

import android.text.TextUtils;

import androidx.recyclerview.widget.DiffUtil;

import java.util.List;

/**
 * Identity is the MAC address alone. An item keeping its address but changing product, type or
 * color counts as the same item with changed contents, not a removal and an insert.
 * Neither list may be null.
 */
public class DiscoveryDiffCallback extends DiffUtil.Callback {
    public final List<DiscoveryRecycleItemVO> oldList;
    public final List<DiscoveryRecycleItemVO> newList;

    public DiscoveryDiffCallback(DiscoveryRecycleAdapter discoveryRecycleAdapter, List<DiscoveryRecycleItemVO> oldList,
            List<DiscoveryRecycleItemVO> newList) {
        this.oldList = oldList;
        this.newList = newList;
    }

    // Same contents: address, product, type and color all match
    @Override
    public boolean areContentsTheSame(int oldPosition, int newPosition) {
        DiscoveryRecycleItemVO oldItem = this.oldList.get(oldPosition);
        DiscoveryRecycleItemVO newItem = this.newList.get(newPosition);
        return TextUtils.equals(oldItem.getMacAddress(), newItem.getMacAddress())
                && TextUtils.equals(oldItem.getProductId(), newItem.getProductId())
                && TextUtils.equals(oldItem.getType(), newItem.getType())
                && oldItem.getColorId() == newItem.getColorId();
    }

    // Same item: identified by its address
    @Override
    public boolean areItemsTheSame(int oldPosition, int newPosition) {
        return TextUtils.equals(this.oldList.get(oldPosition).getMacAddress(),
                this.newList.get(newPosition).getMacAddress());
    }

    @Override
    public int getNewListSize() {
        return this.newList.size();
    }

    @Override
    public int getOldListSize() {
        return this.oldList.size();
    }
}
