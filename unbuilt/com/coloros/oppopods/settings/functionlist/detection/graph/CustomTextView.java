package com.coloros.oppopods.settings.functionlist.detection.graph;

import android.content.Context;
import android.text.method.ScrollingMovementMethod;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

public class CustomTextView extends AppCompatTextView {
    private View expandView;

    public CustomTextView(Context context) {
        super(context);
        setupMovement();
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupMovement();
    }

    public CustomTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupMovement();
    }

    private void setupMovement() {
        setMovementMethod(ScrollingMovementMethod.getInstance());

        // Posted so the line count is read after layout. This runs once, so an expand view set
        // after it has run is never toggled.
        post(() -> {
            if (expandView != null) {
                // The expand control is shown only when the text needs more than three lines.
                final boolean isShow = getLineCount() > 3;
                expandView.setVisibility(isShow ? View.VISIBLE : View.GONE);
            }
        });
    }

    public void setExpandView(View expandView) {
        this.expandView = expandView;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Every touch stops parent views from intercepting, so this view's own scrolling gets the
        // gesture.
        getParent().requestDisallowInterceptTouchEvent(true);
        return super.dispatchTouchEvent(event);
    }
}
