/*
 * Deferred action on a FreeDialogItem, chosen by kind when run. Kind 0 passes the stored value to
 * FreeDialogItem.handleSwitchChange, and any other kind sets the item's checked state to the
 * opposite of that value.
 */
package brivolio;

import androidx.preference.TwoStatePreference;

import com.oplus.melody.ui.component.detail.freedialog.FreeDialogItem;

public final class BrivoLioTask implements Runnable {
    public final int kind;
    public final FreeDialogItem target;
    public final boolean value;

    public BrivoLioTask(FreeDialogItem brivoLioItem, boolean forField, int kind) {
        this.kind = kind;
        this.target = brivoLioItem;
        this.value = forField;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                FreeDialogItem.handleSwitchChange(this.target, this.value);
                return;
            default: {
                // The assignment compiles, so the item is a TwoStatePreference. A stored value of
                // true leaves it unchecked.
                TwoStatePreference twoStatePreference = this.target;
                boolean z = this.value;
                twoStatePreference.setChecked(!z);
                return;
            }
        }
    }
}
