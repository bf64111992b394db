// Stands in for the vendor UI library's alert dialog builder (minified in the app as t3.e_2 and imported
// under several package names as AlertDialogBuilder). The vendor class adds its own look on top of the
// androidx builder; here the androidx AlertDialog.Builder does the work with the vendor dialog styles
// (R.style.COUIAlertDialog_*) as the dialog theme.
package com.garberex.appcompat.dialog.app;

import android.content.Context;
import android.content.DialogInterface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import androidx.appcompat.app.AlertDialog;

import coui.support.appcompat.R;

public class AlertDialogBuilder extends AlertDialog.Builder {
    private boolean warningStyle;

    public AlertDialogBuilder(Context context) {
        super(context);
    }

    public AlertDialogBuilder(Context context, int themeResId) {
        super(context, themeResId);
    }

    /** The warning look of a bottom list: items set afterwards are drawn in the warning colour. */
    public AlertDialogBuilder setWarningStyle() {
        warningStyle = true;
        return this;
    }

    @Override
    public AlertDialog.Builder setItems(CharSequence[] items, DialogInterface.OnClickListener listener) {
        if (warningStyle && items != null) {
            int color = getContext().getColor(R.color.coui_color_warning);
            CharSequence[] tinted = new CharSequence[items.length];
            for (int i = 0; i < items.length; i++) {
                SpannableString text = new SpannableString(items[i]);
                text.setSpan(new ForegroundColorSpan(color), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                tinted[i] = text;
            }
            items = tinted;
        }
        return super.setItems(items, listener);
    }
}
