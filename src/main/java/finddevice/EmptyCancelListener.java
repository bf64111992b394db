/*
 * Cancel listener that does nothing with the dialog, so cancelling leaves the fragment's state as
 * it was.
 */
package finddevice;

import android.content.DialogInterface;

import java.util.ArrayList;

public final class EmptyCancelListener implements DialogInterface.OnCancelListener {
    /**
     * A single shared instance is enough because the listener holds no state.
     */
    public static final EmptyCancelListener INSTANCE = new EmptyCancelListener();

    @Override // android.content.DialogInterface.OnCancelListener
    public final void onCancel(final DialogInterface dialogInterface) {
        ArrayList<String> arrayList = FindDeviceFragment.requiredPermissions;
    }
}
