/*
 * Runnable with two behaviours chosen by type. Type 0 shows a long toast with the in-box tip, but
 * only while the fragment still has a context. Any other type sets the view model's find mode to
 * 3, and does nothing if the view model is null.
 */
package finddevice;

import android.widget.Toast;

import com.coloros.oppopods.R;

public final class InboxTipTask implements Runnable {
    public final int type;
    public final FindDeviceFragment.DressListener callback;

    public InboxTipTask(FindDeviceFragment.DressListener dressListener, int type) {
        this.type = type;
        this.callback = dressListener;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.type) {
            case 0:
                if (this.callback.fragment.getContext() != null) {
                    Toast.makeText(this.callback.fragment.getContext(), R.string.melody_common_find_device_inbox_tips, 1).show();
                }
                return;
            default:
                FindDeviceViewModel findDeviceViewModel = this.callback.fragment.viewModel;
                if (findDeviceViewModel != null) {
                    findDeviceViewModel.updateFindMode(3);
                    return;
                }
                return;
        }
    }
}
