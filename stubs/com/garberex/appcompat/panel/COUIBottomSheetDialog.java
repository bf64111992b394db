// Stands in for the vendor UI library's COUIBottomSheetDialog (minified in the app as panel.a_2): a material
// BottomSheetDialog whose content sits in a COUIPanelContentLayout (drag handle + content + button bar).
package com.garberex.appcompat.panel;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

public class COUIBottomSheetDialog extends BottomSheetDialog {
    private final COUIPanelContentLayout panelContentLayout;
    private View.OnTouchListener outsideTouchListener;

    public COUIBottomSheetDialog(@NonNull Context context, int theme) {
        super(context, theme);
        panelContentLayout = new COUIPanelContentLayout(getContext());
    }

    /** The sheet's container view (material's design_bottom_sheet), or null before it exists. */
    public android.widget.FrameLayout getSheetContainer() {
        return findViewById(com.google.android.material.R.id.design_bottom_sheet);
    }

    /**
     * The tallest the panel may get: the window height below the status bar (the whole display
     * height before the window is laid out).
     */
    public int getMaxPanelHeight() {
        android.view.Window window = getWindow();
        View decor = window != null ? window.getDecorView() : null;
        if (decor != null && decor.getHeight() > 0) {
            android.view.WindowInsets insets = decor.getRootWindowInsets();
            int top = insets == null ? 0 : insets.getInsets(android.view.WindowInsets.Type.statusBars()).top;
            return decor.getHeight() - top;
        }
        return getContext().getResources().getDisplayMetrics().heightPixels;
    }

    /** The panel body: drag handle, content and button bar. */
    public COUIPanelContentLayout getPanelContentLayout() {
        return panelContentLayout;
    }

    @Override
    public void setContentView(int layoutResId) {
        setContentView(getLayoutInflater().inflate(layoutResId, null));
    }

    @Override
    public void setContentView(@NonNull View view) {
        panelContentLayout.setContent(view);
        if (panelContentLayout.getParent() instanceof ViewGroup) {
            ((ViewGroup) panelContentLayout.getParent()).removeView(panelContentLayout);
        }
        super.setContentView(panelContentLayout);
    }

    /** Touches outside the sheet go to {@code listener} (before the usual cancel-on-touch-outside). */
    public void setOutsideTouchListener(View.OnTouchListener listener) {
        this.outsideTouchListener = listener;
        View outside = findViewById(com.google.android.material.R.id.touch_outside);
        if (outside != null) {
            outside.setOnTouchListener(listener);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (outsideTouchListener != null) {
            setOutsideTouchListener(outsideTouchListener);
        }
    }

    /**
     * Turns dragging of the sheet on or off; without dragging the drag handle is hidden too.
     */
    public void setDragEnabled(boolean enabled) {
        getBehavior().setDraggable(enabled);
        panelContentLayout.getDragView().setVisibility(enabled ? android.view.View.VISIBLE : android.view.View.GONE);
    }

    /** Closes the panel; with animation the sheet slides down first. */
    public void dismissWithAnimation(boolean withAnimation) {
        BottomSheetBehavior<?> behavior = getBehavior();
        if (withAnimation && isShowing() && behavior.getState() != BottomSheetBehavior.STATE_HIDDEN) {
            behavior.setHideable(true);
            behavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
                @Override
                public void onStateChanged(@NonNull View bottomSheet, int newState) {
                    if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                        behavior.removeBottomSheetCallback(this);
                        COUIBottomSheetDialog.super.dismiss();
                    }
                }

                @Override
                public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                }
            });
            behavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        } else {
            super.dismiss();
        }
    }
}
