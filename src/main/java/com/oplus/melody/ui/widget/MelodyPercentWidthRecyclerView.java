/*
 * On every measure pass, the side paddings are recomputed from the base paddings captured at
 * construction, so repeated measures never pile extra padding on top. setPercentWidth only stores
 * the fraction and requests layout, and the new value takes effect in the next onMeasure.
 */
package com.oplus.melody.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.coloros.oppopods.R;

import util.LayoutUtils;

/**
 * A list that keeps a readable width on large screens: there its content takes percentWidth of the
 * available width (centred by equal side paddings); on phones it uses the full width.
 */
public class MelodyPercentWidthRecyclerView extends RecyclerView {
    private static final float DEFAULT_LARGE_SCREEN_PERCENT = 0.75f;
    private float mPercentWidth = DEFAULT_LARGE_SCREEN_PERCENT;
    private int mBasePaddingStart;
    private int mBasePaddingEnd;

    public MelodyPercentWidthRecyclerView(Context context) {
        this(context, null);
    }

    public MelodyPercentWidthRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MelodyPercentWidthRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MelodyPercentWidthRecyclerView);
            mPercentWidth = a.getFloat(R.styleable.MelodyPercentWidthRecyclerView_melodyPercentWidth, DEFAULT_LARGE_SCREEN_PERCENT);
            a.recycle();
        }
        // The super constructor has already applied any XML padding, so these are the values
        // onMeasure adds to. A later outside setPaddingRelative on start or end is replaced at the
        // next measure.
        mBasePaddingStart = getPaddingStart();
        mBasePaddingEnd = getPaddingEnd();
        // Items may draw into the widened side paddings instead of being clipped at the content
        // edge.
        setClipToPadding(false);
    }

    public void setPercentWidth(float percentWidth) {
        mPercentWidth = percentWidth;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int width = View.MeasureSpec.getSize(widthSpec);
        int side = 0;
        // On phones, and for fractions outside (0, 1), side stays 0 and only the base paddings
        // apply.
        if (width > 0 && mPercentWidth > 0f && mPercentWidth < 1f && LayoutUtils.isLargeScreen(getContext())) {
            // For example, width 1000 and fraction 0.75 give round(1000 * 0.25 / 2) = 125 on each
            // side, which leaves 750 for content.
            side = Math.round(width * (1f - mPercentWidth) / 2f);
        }
        // Padding is set only when it differs, because setting padding requests another layout.
        if (getPaddingStart() != mBasePaddingStart + side || getPaddingEnd() != mBasePaddingEnd + side) {
            setPaddingRelative(mBasePaddingStart + side, getPaddingTop(), mBasePaddingEnd + side, getPaddingBottom());
        }
        super.onMeasure(widthSpec, heightSpec);
    }
}
