/*
 * Shows a dialog whose content is a horizontal progress bar, with a Cancel button added when the
 * dialog is built as cancelable. Progress calls made before onCreate are stored in the inherited
 * maxProgress and progressValue fields. onCreate builds the bar first and then runs the base
 * onCreate, which replays those stored values into it.
 */
package com.garberex.appcompat.dialog.app;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.garberex.appcompat.widget.COUIHorizontalProgressBar;

import coui.support.appcompat.R;

public class COUIProgressSpinnerDialog extends COUISpinnerDialog {
    private boolean cancelable = false;
    private COUIHorizontalProgressBar progressBar;
    private LinearLayout body;
    DialogInterface.OnCancelListener cancelListener;

    public COUIProgressSpinnerDialog(Context context, boolean cancelable,
        OnCancelListener listener) {
        super(context);
        this.cancelable = cancelable;
        this.cancelListener = listener;
    }

    /**
     * Sets the maximum allowed progress value.
     *
     * @param max The maximum allowed progress value.
     */
    @Override
    public void setMaxProgress(int max) {
        // Before onCreate assigns progressBar, the value is kept in maxProgress, and the base
        // onCreate replays it only when it is above 0.
        if (progressBar != null) {
            progressBar.setMax(max);
        } else {
            maxProgress = max;
        }
    }

    /**
     * Sets the current progress.
     *
     * @param progress the current progress, between 0 and max
     */
    @Override
    public void setProgressValue(int progress) {
        // Before onCreate the bar does not exist yet, so the value is stored and the base onCreate
        // replays it.
        if (progressBar != null) {
            progressBar.setProgress(progress);
        } else {
            progressValue = progress;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        View layout =
            LayoutInflater.from(getContext()).inflate(R.layout.coui_progress_dialog_horizontal, null);
        progressBar = layout.findViewById(R.id.progress);
        body = layout.findViewById(R.id.body);
        Resources resources = getContext().getResources();
        // Top padding is the same either way; only the bottom dimension changes with cancelable,
        // the same flag that decides whether a Cancel button is added.
        if (cancelable) {
            body.setPadding(
                0,
                resources.getDimensionPixelSize(R.dimen.coui_progress_dialog_padding_top),
                0,
                resources.getDimensionPixelSize(R.dimen.coui_progress_cancelable_dialog_padding_bottom));
        } else {
            body.setPadding(
                0,
                resources.getDimensionPixelSize(R.dimen.coui_progress_dialog_padding_top),
                0,
                resources.getDimensionPixelSize(R.dimen.coui_progress_dialog_padding_bottom));
        }
        setCustomView(layout);
        if (cancelable) {
            addButton(DialogInterface.BUTTON_POSITIVE,
                getContext().getString(android.R.string.cancel), new CancelClickListener(this));
        }
        // Runs last so that progressBar and the custom view already exist when the base onCreate
        // replays stored progress and then reaches the alert dialog's controller.
        super.onCreate(savedInstanceState);
    }
}
