/*
 * createDialog stores the text and registers a show listener that receives the builder, the dialog
 * and this controller; attach writes tipsText into the dialog's progress_tips view. The text lives
 * in one field, so a later createDialog replaces the text that every dialog of this controller
 * shows. AttachListener separately guards dialogs whose window detaches while they are still
 * showing.
 */
package ge;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.coloros.oppopods.R;
import com.garberex.appcompat.dialog.app.AlertDialogBuilder;

import util.Logger2;

/**
 * A small dialog with a spinner and a line of text ("checking version...", "loading..."). The
 * text is kept here and written into the dialog when it shows (ProgressTipsShowListener) and again
 * by attach(), so a text changed before showing is what the user sees. A cancel listener makes the
 * dialog cancelable (back key); without one it can only be dismissed by code.
 */
public class ProgressTipsController {
    private static final String TAG = "ProgressTipsController";

    public CharSequence tipsText;

    public AlertDialog createDialog(Activity activity, CharSequence tips, DialogInterface.OnCancelListener cancelListener) {
        this.tipsText = tips;
        AlertDialogBuilder builder = new AlertDialogBuilder(activity);
        builder.setView(R.layout.melody_ui_progress_tips_dialog);
        // Cancelability follows the listener, so a cancel always reaches a handler.
        builder.setCancelable(cancelListener != null);
        if (cancelListener != null) {
            builder.setOnCancelListener(cancelListener);
        }
        AlertDialog dialog = builder.create();
        dialog.setOnShowListener(new ProgressTipsShowListener(builder, dialog, this));
        return dialog;
    }

    /** Writes the current text into a dialog built by createDialog (after it was shown). */
    public void attach(Dialog dialog) {
        if (dialog == null) {
            return;
        }
        TextView tips = dialog.findViewById(R.id.progress_tips);
        // A dialog without a progress_tips view is left as is.
        if (tips != null) {
            tips.setText(tipsText);
        }
    }

    /**
     * Dismisses the dialog when its window leaves the screen without a dismiss (the activity
     * went away), so no window is leaked. The check runs after the detach: a dismiss of the
     * dialog itself also detaches its window, and dismissing again inside it stops the dialog
     * twice (ComponentDialog then fails).
     */
    public static final class AttachListener implements ViewTreeObserver.OnWindowAttachListener {
        private final Dialog dialog;

        public AttachListener(Dialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void onWindowAttached() {
            Logger2.debug(TAG, "progress dialog attached");
        }

        @Override
        public void onWindowDetached() {
            // Posted to the main looper so the check runs after the current detach pass, when
            // isShowing tells whether a dismiss already happened.
            new Handler(Looper.getMainLooper()).post(() -> {
                if (dialog.isShowing()) {
                    // A failing dismiss is logged and swallowed, so a detach never crashes the
                    // app.
                    try {
                        dialog.dismiss();
                    } catch (RuntimeException e) {
                        Logger2.log(6, TAG, "dismiss on detach", e);
                    }
                }
            });
        }
    }
}
