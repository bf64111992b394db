/*
 * Caps the height of a scroll view at the maxScrollHeight XML attribute while keeping the measure
 * mode its parent chose.
 */
package com.coloros.oppopods.statement;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.coloros.oppopods.R;

public class PrivacyPolicyContentScrollView extends ScrollView {

    /**
     * Stays 0 when the one-argument constructor is used or the attribute is absent.
     */
    private int maxHeight;

    public PrivacyPolicyContentScrollView(Context context) {
        super(context);
    }

    public PrivacyPolicyContentScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PrivacyPolicyContentScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.PrivacyPolicyContentScrollView);
        maxHeight = ta.getDimensionPixelOffset(R.styleable.PrivacyPolicyContentScrollView_maxScrollHeight, 0);
        ta.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int mode = MeasureSpec.getMode(heightMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // The smaller of the offered size and the cap is passed on: a parent offering 800 px with
        // a 500 px cap measures at 500 px in the same mode, and a cap of 0 gives 0.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Math.min(height, maxHeight), mode));
    }
}
