/*
 * Receives the Integer result code of an account bind or unbind call and decides what happens to
 * the bonded device. Codes 4 and 5 go on to remove the device using the captured account id and
 * token. Any other code reports a failure to the listener with code -1 and a localized "delete
 * failed" message.
 */
package app.devicecard;

import com.coloros.oppopods.R;
import com.oplus.melody.mydevices.devicecard.DeviceCardManager;
import com.oplus.mydevices.sdk.BondedDevice;
import com.oplus.mydevices.sdk.DeviceCardHandler;

import java.util.Objects;
import java.util.function.Consumer;

import util.AppContext;
import util.Logger2;

public final class BondRemovalCallback implements Consumer {
    public final DeviceCardManager.DeviceCardRemoveListener manager;
    public final String accountId;
    public final String accountToken;
    public final BondedDevice device;

    public BondRemovalCallback(DeviceCardManager.DeviceCardRemoveListener manager, String accountId, String accountToken, BondedDevice device) {
        this.manager = manager;
        this.accountId = accountId;
        this.accountToken = accountToken;
        this.device = device;
    }

    @Override
    public final void accept(Object obj) {
        DeviceCardHandler manager = this.manager;
        String accountId = this.accountId;
        String accountToken = this.accountToken;
        BondedDevice device = this.device;
        // A null result would throw a NullPointerException at the first intValue call below; the
        // log line before it tolerates null.
        Integer resultCode = (Integer) obj;
        Objects.requireNonNull(manager);
        Logger2.logInfo("DeviceCardManager", "removeAccountBondedDevice bindOrUnbindAccount resultCode is " + resultCode);
        // Result codes 4 and 5 allow the bonded device to be removed
        if (resultCode.intValue() != 4 && resultCode.intValue() != 5) {
            manager.onRemoveFailed(device, -1, AppContext.context.getString(R.string.melody_common_delete_device_failed));
        } else {
            manager.removeBondedDevice(accountId, accountToken, device);
        }
    }
}
