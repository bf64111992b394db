/*
 * When the dialog it is attached to appears, it reports this by calling the fragment view model's
 * updateDialogState with 8 and 8.
 */
package app.detail;

import android.content.DialogInterface;

public final class DialogShowListener implements DialogInterface.OnShowListener {

    public final DetailMainFragment fragment;

    public DialogShowListener(DetailMainFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        this.fragment.viewModel.updateDialogState(8, 8);
    }
}
