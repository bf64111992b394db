/*
 * Consumer that receives the device's result for a change to the lost-remind setting. Status 0 is
 * only logged as success. Any other status sets the lost-remind switch back to the opposite of the
 * value that was requested.
 */
package finddevice;

import com.oplus.melody.model.repository.earphone.SetCommandDTO;

import java.util.ArrayList;
import java.util.Objects;
import java.util.function.Consumer;

import util.Logger2;

public final class SafeRemindResultCallback implements Consumer {
    public final FindDeviceFragment fragment;
    /**
     * The value the switch was set to when the command was sent; on failure the switch is restored
     * to its negation.
     */
    public final boolean safeRemindEnabled;

    public SafeRemindResultCallback(FindDeviceFragment findDeviceFragment, boolean safeRemindEnabled) {
        this.fragment = findDeviceFragment;
        this.safeRemindEnabled = safeRemindEnabled;
    }

    @Override // java.util.function.Consumer
    public final void accept(Object obj) {
        FindDeviceFragment findDeviceFragment = this.fragment;
        boolean z = this.safeRemindEnabled;
        // The argument must be a SetCommandDTO, or the cast throws ClassCastException.
        SetCommandDTO hearingEnhancementDto = (SetCommandDTO) obj;
        ArrayList<String> arrayList = FindDeviceFragment.requiredPermissions;
        Objects.requireNonNull(findDeviceFragment);
        // For example, after the switch is turned on (true), a nonzero status calls
        // setChecked(false) and unchecks it again.
        if (hearingEnhancementDto.getSetCommandStatus() == 0) {
            Logger2.i("FindDeviceFragment", "set safe remind mode succeed ");
        } else {
            // Revert the switch when the device rejected the change
            findDeviceFragment.lostRemindPreference.setChecked(!z);
            Logger2.i("FindDeviceFragment", "set safe remind mode failed ");
        }
    }
}
