/*
 * Builds, in code, a vertical LinearLayout holding a TextView capped at COLLAPSED_LINES and a
 * centred arrow ImageView that starts GONE. One ClickDispatcher instance is the click listener of
 * both children, and a LayoutReadyListener is added to the view tree's global layout listeners.
 * refreshLayout only decides whether the arrow is visible, using the text's laid-out line count
 * and the expanded flag; setText calls it, and since it is public and static, other code can call
 * it too.
 */
package com.oplus.melody.ui.component.hearingenhance.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.click.ClickDispatcher;
import app.wellevel.LayoutReadyListener;

/**
 * A text that shows COLLAPSED_LINES lines and, when it has more, an arrow below it that expands it
 * to all lines and collapses it again (ClickDispatcher default case; the arrow turns with
 * expandAnimation / collapseAnimation).
 */
public class ExpandedTextView extends LinearLayout {
    public static final int COLLAPSED_LINES = 4;
    private static final long ARROW_DURATION = 200L;

    public final TextView textView;
    public final ImageView indicatorView;
    public final Animation expandAnimation;
    public final Animation collapseAnimation;
    /** The line limit of the expanded text. */
    public int maxLines = Integer.MAX_VALUE;
    public boolean expanded;

    public ExpandedTextView(Context context) {
        this(context, null);
    }

    public ExpandedTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExpandedTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        textView = new TextView(context);
        textView.setMaxLines(COLLAPSED_LINES);
        addView(textView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        indicatorView = new ImageView(context);
        indicatorView.setImageResource(android.R.drawable.arrow_down_float);
        indicatorView.setVisibility(GONE);
        LayoutParams indicatorParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        indicatorParams.gravity = Gravity.CENTER_HORIZONTAL;
        addView(indicatorView, indicatorParams);
        // Each animation keeps its end rotation (fillAfter), so expanding leaves the arrow at 180
        // degrees and collapsing turns it on to 360, which looks like the start.
        expandAnimation = arrowAnimation(0f, 180f);
        collapseAnimation = arrowAnimation(180f, 360f);
        View.OnClickListener toggle = new ClickDispatcher(this, -1);
        indicatorView.setOnClickListener(toggle);
        textView.setOnClickListener(toggle);
        getViewTreeObserver().addOnGlobalLayoutListener(new LayoutReadyListener(this, 1));
    }

    private static Animation arrowAnimation(float from, float to) {
        // The pivot is the image's centre, so the arrow turns in place.
        RotateAnimation animation = new RotateAnimation(from, to, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(ARROW_DURATION);
        animation.setFillAfter(true);
        return animation;
    }

    public void setText(CharSequence text) {
        textView.setText(text);
        // Right after setText the TextView may have no layout yet; in that case refreshLayout
        // returns and the arrow keeps its old visibility.
        refreshLayout(this);
    }

    public void setTextGravity(int gravity) {
        textView.setGravity(gravity);
    }

    /**
     * Shows the arrow only while the text needs more than COLLAPSED_LINES lines (or is expanded).
     */
    public static void refreshLayout(ExpandedTextView view) {
        // getLayout is null before the first layout pass, so there is no line count yet and the
        // arrow is left unchanged.
        if (view.textView.getLayout() == null) {
            return;
        }
        // A count of 5 or more shows the arrow and exactly 4 keeps it hidden; while expanded is
        // true, the arrow stays visible even for short text.
        boolean tooLong = view.textView.getLayout().getLineCount() > COLLAPSED_LINES
                || view.textView.getLineCount() > COLLAPSED_LINES;
        int visibility = view.expanded || tooLong ? VISIBLE : GONE;
        if (view.indicatorView.getVisibility() != visibility) {
            view.indicatorView.setVisibility(visibility);
        }
    }
}
