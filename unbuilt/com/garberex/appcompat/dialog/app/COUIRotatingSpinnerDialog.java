/*
 * Shows a loading dialog built from a rotating-spinner layout, with a Cancel button when
 * cancelable, and adjusts its window panel each time it is shown. onCreate sets the body padding
 * and custom view before the base onCreate. show() runs after the dialog's views exist, caches the
 * panel and title views it finds, narrows the panel to wrap its content with a minimum width, and
 * installs click listeners on the panel, its parent and the title.
 */
package com.garberex.appcompat.dialog.app;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import coui.support.appcompat.R;

public class COUIRotatingSpinnerDialog extends COUISpinnerDialog {
    private boolean cancelable = false;
    private LinearLayout body;
    private TextView titleView;
    private ViewGroup parentPanel;
    boolean canceledOnTouchOutside = true;
    DialogInterface.OnCancelListener cancelListener;

    /**
     * In the themed form, cancelable stays false and cancelListener stays null, so no Cancel
     * button is added.
     */
    public COUIRotatingSpinnerDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public COUIRotatingSpinnerDialog(Context context, boolean cancelable,
        OnCancelListener listener) {
        super(context);
        this.cancelable = cancelable;
        this.cancelListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        View layout =
                LayoutInflater.from(getContext()).inflate(R.layout.coui_progress_dialog_rotating, null);
        body = layout.findViewById(R.id.body);
        Resources resources = getContext().getResources();
        if (cancelable) {
            body.setPadding(
                    0,
                    resources.getDimensionPixelSize(R.dimen.coui_loading_dialog_padding_top),
                    0,
                    resources.getDimensionPixelSize(R.dimen.coui_loading_cancelable_dialog_padding_bottom));
        } else {
            body.setPadding(
                    0,
                    resources.getDimensionPixelSize(R.dimen.coui_loading_dialog_padding_top),
                    0,
                    resources.getDimensionPixelSize(R.dimen.coui_loading_dialog_padding_bottom));
        }
        setCustomView(layout);
        if (cancelable) {
            addButton(DialogInterface.BUTTON_POSITIVE,
                    getContext().getString(android.R.string.cancel), new RotatingCancelClickListener(this));
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setCanceledOnTouchOutside(boolean cancel) {
        super.setCanceledOnTouchOutside(cancel);
        // Keeps a copy of the flag alongside Dialog's own; it starts true before any call.
        canceledOnTouchOutside = cancel;
    }

    @Override
    public void show() {
        super.show();
        // findViewById only finds these views after super.show() has created the content. The
        // lookup is cached across later shows, while the listeners below are replaced each time.
        if (parentPanel == null) {
            parentPanel = findViewById(R.id.parentPanel);
        }
        if (parentPanel != null) {
            ViewGroup.LayoutParams layoutParams = parentPanel.getLayoutParams();
            layoutParams.width = (WindowManager.LayoutParams.WRAP_CONTENT);
            parentPanel.setLayoutParams(layoutParams);
            // The minimum width adds the panel's horizontal padding to the dimension; for example,
            // a 200px dimension with 16px padding on each side gives 232.
            parentPanel.setMinimumWidth(getContext().getResources().getDimensionPixelSize(R.dimen.coui_loading_dialog_min_width) + parentPanel.getPaddingLeft() + parentPanel.getPaddingRight());
            parentPanel.setOnClickListener(new PanelClickListener(this));
            // Clicks on the area around the panel go to a separate listener from clicks on the
            // panel itself.
            FrameLayout contentView = (FrameLayout)parentPanel.getParent();
            if (contentView != null) {
                contentView.setOnClickListener(new ParentClickListener(this));
            }
        }
        if (titleView == null) {
            titleView = findViewById(R.id.alertTitle);
        }
        if (titleView != null) {
            titleView.setOnClickListener(new TitleClickListener(this));
        }
    }
}
