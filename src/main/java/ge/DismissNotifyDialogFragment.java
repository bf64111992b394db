/*
 * Bottom sheet dialog fragment that passes its own dismissal on to every listener in
 * dismissListeners, after the superclass has handled it.
 */
package ge;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import java.util.Set;

public class DismissNotifyDialogFragment extends com.garberex.appcompat.panel.COUIBottomSheetDialogFragment {
    /**
     * Callers add or remove listeners directly in this set, so a listener added twice is still
     * called once per dismissal.
     */
    public final Set<DialogInterface.OnDismissListener> dismissListeners = new androidx.collection.ArraySet<>(0);

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        super.onDismiss(dialogInterface);
        // Listeners run in the set's iteration order, so code should not rely on any order between
        // them.
        for (DialogInterface.OnDismissListener dismissListener : this.dismissListeners) {
            dismissListener.onDismiss(dialogInterface);
        }
    }
}
