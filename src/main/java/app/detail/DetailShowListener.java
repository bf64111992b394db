/*
 * When the dialog appears, calls the view model's updateDialogState(4, 4); ObveToGuideRunnable
 * case 0 opens its guide only while getDialogState() is 0.
 */
package app.detail;

import android.content.DialogInterface;

public final class DetailShowListener implements DialogInterface.OnShowListener {
    public final DetailMainFragment fragment;

    @Override // android.content.DialogInterface.OnShowListener
    public final void onShow(DialogInterface dialogInterface) {
        this.fragment.viewModel.updateDialogState(4, 4);
    }

    public DetailShowListener(DetailMainFragment detailFragment) {
        this.fragment = detailFragment;
    }
}
