/*
 * Keeps a dialog's coordinator view tall enough to hold the compact dialog height plus the bottom
 * sheet's bottom margin. On each layout pass it reads the margin and the coordinator's current
 * height. It logs them together with the coordinator's requested height, and raises the layout
 * params height to the target when the current height falls short.
 */
package com.oplus.melody.component.discovery;

import android.view.View;
import android.view.ViewGroup;

import app.bluetooth.MiscUtils;
import app.ui.PreferenceUtils;
import btsdk.util.BtsdkUtils;
import dialog.CompactDialogState;

public final class BottomSheetLayoutListener implements View.OnLayoutChangeListener {
    public final DialogWrapper container;
    public final View coordinator;
    public final CompactDialogState dialogHeight;

    public BottomSheetLayoutListener(DialogWrapper dialogWrapper, View view, CompactDialogState compactDialogState) {
        this.container = dialogWrapper;
        this.coordinator = view;
        this.dialogHeight = compactDialogState;
    }

    @Override // android.view.View.OnLayoutChangeListener
    public final void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        DialogWrapper dialogWrapper = this.container;
        View coordinatorView = this.coordinator;
        CompactDialogState compactDialogState = this.dialogHeight;
        BtsdkUtils.requireNonNullArg(dialogWrapper, "this$0");
        BtsdkUtils.requireNonNullArg(compactDialogState, "$dialogHeight");
        ViewGroup.LayoutParams layoutParams = null;
        View bottomSheet = dialogWrapper.bottomSheet;
        ViewGroup.LayoutParams bottomSheetParams = bottomSheet != null ? bottomSheet.getLayoutParams() : null;
        ViewGroup.MarginLayoutParams marginLayoutParams = bottomSheetParams instanceof ViewGroup.MarginLayoutParams ? (ViewGroup.MarginLayoutParams) bottomSheetParams : null;
        // No bottom sheet, or params without margins, gives a margin of 0, which ends the method
        // below.
        int bottomMargin = marginLayoutParams != null ? marginLayoutParams.bottomMargin : 0;
        // A null coordinator counts as height 0.
        int height = coordinatorView != null ? coordinatorView.getHeight() : 0;
        // Example: a compact height of 600 and a margin of 48 give a target of 648, so a
        // coordinator at 600 is raised to 648.
        int targetHeight = compactDialogState.height + bottomMargin;
        StringBuilder builder = PreferenceUtils.buildMessage("bottomSheetBottomMargin:", bottomMargin, " coordinatorHeight:", height, " coordinatorParamsHeight:");
        // layoutParams is filled here only when the coordinator exists, so it is read again below
        // before use.
        Integer paramsHeight = (coordinatorView == null || (layoutParams = coordinatorView.getLayoutParams()) == null) ? null : Integer.valueOf(layoutParams.height);
        MiscUtils.logInteger(builder, paramsHeight, "MelodyDialogWrapperImpl");
        // Grow the coordinator so the bottom margin does not cut off the dialog
        if (bottomMargin <= 0 || height >= targetHeight) {
            return;
        }
        if (coordinatorView != null) {
            layoutParams = coordinatorView.getLayoutParams();
        }
        if (layoutParams == null) {
            return;
        }
        layoutParams.height = targetHeight;
    }
}
