/*
 * Keeps one badge per menu item id in redDots. setRedDot creates and attaches a badge the first
 * time an id is marked and only updates its number on later calls. It detaches and forgets the
 * badge when the count goes negative.
 */
package com.oplus.melody.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;

import com.garberex.appcompat.toolbar.COUIToolbar;
import com.google.android.material.badge.BadgeDrawable;
import com.google.android.material.badge.BadgeUtils;

/**
 * The app's toolbar: a COUIToolbar that can mark its menu items with a red dot, for example the
 * feedback item while unread replies exist.
 */
public class MelodyCompatToolbar extends COUIToolbar {
    /**
     * Holding each badge here lets later calls reuse it instead of attaching a second one to the
     * same item.
     */
    private final SparseArray<BadgeDrawable> redDots = new SparseArray<>();

    public MelodyCompatToolbar(Context context) {
        super(context);
    }

    public MelodyCompatToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MelodyCompatToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Marks the menu item: a count below 0 removes the mark, 0 shows a plain dot and a positive
     * count shows the number.
     */
    @SuppressLint("UnsafeOptInUsageError")
    public void setRedDot(int menuItemId, int count) {
        BadgeDrawable badge = this.redDots.get(menuItemId);
        if (count < 0) {
            if (badge != null) {
                BadgeUtils.detachBadgeDrawable(badge, this, menuItemId);
                this.redDots.remove(menuItemId);
            }
            return;
        }
        // Example: setRedDot(id, 3) attaches a new badge showing 3, setRedDot(id, 0) clears the
        // number to a plain dot, and setRedDot(id, -1) detaches it, so the next mark creates a
        // fresh badge.
        if (badge == null) {
            badge = BadgeDrawable.create(getContext());
            this.redDots.put(menuItemId, badge);
            BadgeUtils.attachBadgeDrawable(badge, this, menuItemId);
        }
        if (count == 0) {
            badge.clearNumber();
        } else {
            badge.setNumber(count);
        }
        badge.setVisible(true);
    }
}
