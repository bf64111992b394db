// Stands in for the vendor UI library's alert dialog builder (minified in the app as t3.e_2 and imported
// under several package names as AlertDialogBuilder). The vendor class adds its own look on top of the
// androidx builder; here the androidx AlertDialog.Builder does the work with the vendor dialog styles
// (R.style.COUIAlertDialog_*) as the dialog theme.
package com.garberex.appcompat.dialog.app;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

public class AlertDialogBuilder extends AlertDialog.Builder {
    public AlertDialogBuilder(Context context) {
        super(context);
    }

    public AlertDialogBuilder(Context context, int themeResId) {
        super(context, themeResId);
    }
}
