/*
 * Consumer of a String result that forwards it, with the manager and card captured at
 * construction, to one of two static DeviceCardManager hooks. The hook is picked by the action
 * code.
 */
package app.devicecard;

import com.oplus.melody.mydevices.devicecard.DeviceCardManager;

import java.util.function.Consumer;

public final class DeviceCardCallback implements Consumer {
    public final int action;
    public final DeviceCardManager deviceCardManager;
    public final DeviceCardInfo deviceCard;

    public DeviceCardCallback(DeviceCardManager deviceCardManager, DeviceCardInfo deviceCard, int action) {
        this.action = action;
        this.deviceCardManager = deviceCardManager;
        this.deviceCard = deviceCard;
    }

    @Override
    public final void accept(Object obj) {
        switch (action) {
            case 0:
                DeviceCardManager.onCardStringResult(deviceCardManager, deviceCard, (String) obj);
                return;
            // Any action other than 0 is treated as an update, so unknown codes never fall through
            // silently.
            default:
                DeviceCardManager.onCardStringUpdate(deviceCardManager, deviceCard, (String) obj);
                return;
        }
    }
}
