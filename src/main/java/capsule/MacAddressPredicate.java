/*
 * Predicate that matches a DeviceInfo whose MAC address equals that of the stored device. mode is
 * kept, but both branches make the same comparison.
 */
package capsule;

import android.text.TextUtils;

import com.oplus.mydevices.sdk.device.DeviceInfo;

import java.util.function.Predicate;

public final class MacAddressPredicate implements Predicate {
    public final int mode;
    public final DeviceInfo device;

    public MacAddressPredicate(DeviceInfo deviceInfo, int mode) {
        this.mode = mode;
        this.device = deviceInfo;
    }

    @Override
    public final boolean test(Object obj) {
        switch (this.mode) {
            case 0:
                // TextUtils.equals treats two null addresses as equal. An argument that is not a
                // DeviceInfo throws ClassCastException.
                return TextUtils.equals(((DeviceInfo) obj).getMacAddress(), this.device.getMacAddress());
            default:
                return TextUtils.equals(((DeviceInfo) obj).getMacAddress(), this.device.getMacAddress());
        }
    }
}
