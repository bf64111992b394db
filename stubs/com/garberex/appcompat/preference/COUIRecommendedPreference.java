// Stands in for the vendor UI library's COUIRecommendedPreference: a card listing "recommended" links,
// each item a text row with its own click listener.
package com.garberex.appcompat.preference;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import java.util.ArrayList;
import java.util.List;

public class COUIRecommendedPreference extends Preference {
    /** Click on one recommended item. */
    public interface OnItemClickListener {
        void onItemClick(View view);
    }

    /** One recommended entry: its text and what a click does. */
    public static class Item {
        public final CharSequence title;
        public final OnItemClickListener clickListener;

        public Item(CharSequence title, OnItemClickListener clickListener) {
            this.title = title;
            this.clickListener = clickListener;
        }
    }

    /** Builds the item rows inside the preference's container. */
    public static class Builder {
        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public View build(Item item) {
            TextView row = new TextView(context);
            row.setText(item.title);
            row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, context.getResources().getDisplayMetrics());
            row.setPadding(pad, pad, pad, pad);
            row.setOnClickListener(new RecommendedClickListener(this, item));
            return row;
        }
    }

    private final List<Item> items = new ArrayList<>();
    private CharSequence topTitle;

    public COUIRecommendedPreference(Context context) {
        super(context);
    }

    public COUIRecommendedPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public COUIRecommendedPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setData(List<Item> data) {
        items.clear();
        if (data != null) {
            items.addAll(data);
        }
        notifyChanged();
    }

    public void setTopTitle(CharSequence title) {
        this.topTitle = title;
        notifyChanged();
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        if (!(holder.itemView instanceof ViewGroup)) {
            return;
        }
        ViewGroup root = (ViewGroup) holder.itemView;
        LinearLayout list = root.findViewWithTag(COUIRecommendedPreference.class);
        if (list == null) {
            list = new LinearLayout(getContext());
            list.setOrientation(LinearLayout.VERTICAL);
            list.setTag(COUIRecommendedPreference.class);
            root.addView(list, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        list.removeAllViews();
        if (topTitle != null) {
            TextView title = new TextView(getContext());
            title.setText(topTitle);
            list.addView(title);
        }
        Builder builder = new Builder(getContext());
        for (Item item : items) {
            list.addView(builder.build(item));
        }
    }
}
