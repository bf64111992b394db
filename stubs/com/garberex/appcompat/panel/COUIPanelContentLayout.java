// Stands in for the vendor UI library's COUIPanelContentLayout: the body of a bottom-sheet panel, made of
// a drag handle, the caller's content, a divider and a button bar (ids bottom_bar, android:id/button1..3).
package com.garberex.appcompat.panel;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.garberex.appcompat.buttonBar.COUIButtonBarLayout;

import coui.support.appcompat.R;

public class COUIPanelContentLayout extends LinearLayout {
    private final ImageView dragView;
    private final FrameLayout contentContainer;
    private final View divider;
    private final COUIButtonBarLayout buttonBar;

    public COUIPanelContentLayout(Context context) {
        this(context, null);
    }

    public COUIPanelContentLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        int dp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());

        dragView = new ImageView(context);
        GradientDrawable handle = new GradientDrawable();
        handle.setColor(context.getColor(R.color.coui_panel_drag_view_color));
        handle.setCornerRadius(2 * dp);
        handle.setSize(32 * dp, 4 * dp);
        dragView.setImageDrawable(handle);
        LayoutParams dragLp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dragLp.gravity = Gravity.CENTER_HORIZONTAL;
        dragLp.topMargin = 8 * dp;
        dragLp.bottomMargin = 8 * dp;
        addView(dragView, dragLp);

        contentContainer = new FrameLayout(context);
        addView(contentContainer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        divider = new View(context);
        divider.setBackgroundColor(context.getColor(R.color.coui_panel_divider_color));
        addView(divider, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp));

        buttonBar = new COUIButtonBarLayout(context);
        buttonBar.setId(R.id.bottom_bar);
        int[] ids = {android.R.id.button2, android.R.id.button3, android.R.id.button1};
        for (int id : ids) {
            Button button = new Button(context, null, android.R.attr.borderlessButtonStyle);
            button.setId(id);
            button.setVisibility(GONE);
            buttonBar.addView(button, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        }
        addView(buttonBar, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /** Puts the caller's content between the drag handle and the button bar. */
    public void setContent(View content) {
        contentContainer.removeAllViews();
        if (content != null) {
            contentContainer.addView(content, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    public ImageView getDragView() {
        return dragView;
    }

    public COUIButtonBarLayout getBtnBarLayout() {
        return buttonBar;
    }

    public void setDividerVisibility(boolean visible) {
        divider.setVisibility(visible ? VISIBLE : GONE);
    }

    /** Shows {@code button} with {@code text} and {@code listener}; an empty text hides it. */
    public void setupButton(Button button, String text, View.OnClickListener listener) {
        if (button == null) {
            return;
        }
        if (TextUtils.isEmpty(text)) {
            button.setVisibility(GONE);
            button.setOnClickListener(null);
        } else {
            button.setVisibility(VISIBLE);
            button.setText(text);
            button.setOnClickListener(listener);
        }
    }
}
