/*
 * Builds its row of buttons from a NavigationMenu. The menu's change listener rebuilds the whole
 * row, and each click goes first to the item's own action and then to the listener set with
 * setOnNavigationItemSelectedListener. Visible items share the width equally.
 */
package com.oplus.melody.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.coloros.oppopods.R;

import navigation.NavigationMenu;

/**
 * The bottom tool bar of edit modes (e.g. "Delete" under a multi-select list): one button per
 * visible item of its menu (attribute melodyNavigationMenu or inflateMenu). A disabled item shows
 * dimmed and ignores clicks; item changes redraw the buttons.
 */
public class MelodyCompatNavigationView extends LinearLayout {
    private final NavigationMenu mMenu;
    private NavigationMenu.OnItemSelectedListener mListener;

    public MelodyCompatNavigationView(Context context) {
        this(context, null);
    }

    public MelodyCompatNavigationView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MelodyCompatNavigationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        mMenu = new NavigationMenu(context);
        // Registered in the constructor, before any inflateMenu call, so every change the menu
        // reports redraws the row.
        mMenu.setChangeListener(this::updateItems);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MelodyCompatNavigationView, defStyleAttr, 0);
            int menuRes = a.getResourceId(R.styleable.MelodyCompatNavigationView_melodyNavigationMenu, 0);
            // The typed array is recycled before inflating, since only the resource id is needed;
            // 0 means the attribute was absent.
            a.recycle();
            if (menuRes != 0) {
                inflateMenu(menuRes);
            }
        }
    }

    public void inflateMenu(int menuRes) {
        new MenuInflater(getContext()).inflate(menuRes, mMenu);
        // Rebuilds explicitly after inflating, so the row is complete even if inflation reports no
        // change.
        updateItems();
    }

    public Menu getMenu() {
        return mMenu;
    }

    public void setOnNavigationItemSelectedListener(NavigationMenu.OnItemSelectedListener listener) {
        mListener = listener;
    }

    private void updateItems() {
        // Every rebuild discards all buttons and makes new ones, so nothing set on the old buttons
        // survives; keep state on the menu items, not on the views.
        removeAllViews();
        for (int i = 0; i < mMenu.size(); i++) {
            MenuItem item = mMenu.getItem(i);
            if (!item.isVisible()) {
                continue;
            }
            TextView button = new TextView(getContext());
            button.setText(item.getTitle());
            button.setGravity(Gravity.CENTER);
            button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f);
            button.setCompoundDrawablesRelativeWithIntrinsicBounds(null, item.getIcon(), null, null);
            button.setEnabled(item.isEnabled());
            button.setAlpha(item.isEnabled() ? 1f : 0.3f);
            // The item's own click listener (MenuItem.setOnMenuItemClickListener) comes first, as
            // a menu's item would be invoked; the view's listener gets the items it left.
            button.setOnClickListener(v -> {
                // The item's enabled state and mListener are both read at click time, so a
                // listener set after inflation still works; with no listener set, only the item
                // action runs.
                if (item.isEnabled() && !mMenu.performItemAction(item, 0) && mListener != null) {
                    mListener.onItemSelected(item);
                }
            });
            // Width 0 with weight 1 splits the row evenly: three visible items get a third each.
            addView(button, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
    }
}
