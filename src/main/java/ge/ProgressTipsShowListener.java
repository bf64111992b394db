/*
 * Once an alert dialog is shown, puts the tipsText held by a ProgressTipsController into the
 * dialog's progress_tips text view. The text is read when the dialog shows, not when this listener
 * is built, so the value the controller holds at that moment is the one displayed. The builder,
 * the dialog and the controller are all captured in the constructor and only read here.
 */
package ge;

import android.content.DialogInterface;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import com.coloros.oppopods.R;

import btsdk.util.BtsdkUtils;
import com.garberex.appcompat.dialog.app.AlertDialogBuilder;

/**
 * @Description 对话框显示后设置进度提示文本的监听器。
 */
public final class ProgressTipsShowListener implements DialogInterface.OnShowListener {
    // 各参数含义如下：
    // builder：对话框构建器，用于设置对话框参数；
    // dialog：生成的对话框实例；
    // progressTipsController：当前 ProgressTipsController 实例，提供要显示的提示文本。
    public final AlertDialogBuilder builder;
    public final androidx.appcompat.app.AlertDialog COUIAlertDialog;
    public final ProgressTipsController progressTipsController;

    public ProgressTipsShowListener(AlertDialogBuilder alertDialogBuilder, androidx.appcompat.app.AlertDialog alertDialog, ProgressTipsController progressTipsController) {
        this.builder = alertDialogBuilder;
        this.COUIAlertDialog = alertDialog;
        this.progressTipsController = progressTipsController;
    }

    @Override
    // 对话框显示监听方法：当对话框显示之后被调用
    public final void onShow(DialogInterface dialogInterface) {
        AlertDialogBuilder builder = this.builder;
        AppCompatDialog COUIAlertDialog = this.COUIAlertDialog;
        ProgressTipsController progressTipsController = this.progressTipsController;
        // Each captured value goes through requireNonNullArg before the view lookup.
        BtsdkUtils.requireNonNullArg(builder, "$builder");
        BtsdkUtils.requireNonNullArg(COUIAlertDialog, "$dialog");
        BtsdkUtils.requireNonNullArg(progressTipsController, "this$0");
        // If the dialog's layout has no progress_tips view, findViewById returns null and no text
        // is set, so this listener also works on dialogs without that view.
        TextView textView = (TextView) COUIAlertDialog.findViewById(R.id.progress_tips);
        if (textView != null) {
            textView.setText(progressTipsController.tipsText);
        }
    }
}
