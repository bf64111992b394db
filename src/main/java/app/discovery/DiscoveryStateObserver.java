/*
 * Reacts to box-cover changes and to SPP connection-state changes of a discovered earphone. Kind 0
 * passes box-cover actions straight to the manager. The other kind adds or removes stage
 * protection through ByteArrays, using the manager's pendingShow flag so that each add is paired
 * with exactly one removal.
 */
package app.discovery;

import android.content.Context;

import com.oplus.melody.btsdk.multidevice.DeviceInfoManager;
import com.oplus.melody.btsdk.spp.common.parcel.DeviceInfo;
import com.oplus.melody.model.repository.earphone.BoxCoverActionDTO;

import app.util.ByteArrays;

import java.util.Iterator;

import util.Logger2;

import observer.ValueObserver;

public final class DiscoveryStateObserver implements ValueObserver {
    public final int kind;
    public final EarphoneDiscoveryManager owner;

    public DiscoveryStateObserver(EarphoneDiscoveryManager earphoneDiscoveryManager, int kind) {
        this.kind = kind;
        this.owner = earphoneDiscoveryManager;
    }

    @Override // observer.ValueObserver
    public final void onChanged(Object value) {
        switch (this.kind) {
            case 0:
                this.owner.onBoxCoverStateChange((BoxCoverActionDTO) value);
                return;
            default:
                // No work is done when the context is gone or the action is null.
                final EarphoneDiscoveryManager earphoneDiscoveryManager = this.owner;
                DeviceDiscoveryAction deviceDiscoveryAction = (DeviceDiscoveryAction) value;
                Context context = earphoneDiscoveryManager.appContext.get();
                if (context != null && deviceDiscoveryAction != null) {
                    int sppConnectionState = deviceDiscoveryAction.getSppConnectionState();
                    // Only states 2 and 3 act; any other state value returns without touching the
                    // flag.
                    if (sppConnectionState != 2) {
                        if (sppConnectionState == 3) {
                            // stage protection is only dropped once no device is connected anymore
                            boolean hasConnectedDevice = false;
                            // Scans every known device, not only this one, for state 2. A second
                            // earphone still in that state keeps the protection in place.
                            Iterator<DeviceInfo> iterator = DeviceInfoManager.getInstance().getDeviceInfoList().iterator();
                            while (iterator.hasNext()) {
                                if (iterator.next().getDeviceConnectState() == 2) {
                                    hasConnectedDevice = true;
                                    break;
                                }
                            }
                            // compareAndSet(true, false) removes protection only if this observer
                            // added it earlier, so repeated state-3 events call removeStageProtect
                            // at most once.
                            if (!hasConnectedDevice && earphoneDiscoveryManager.pendingShow.compareAndSet(true, false)) {
                                ByteArrays.removeStageProtect(context);
                                Logger2.info("DiscoveryActionManager", "removeStageProtectInfo " + Logger2.maskAddress(deviceDiscoveryAction.getAddress()));
                                return;
                            }
                            return;
                        }
                        return;
                    } else if (earphoneDiscoveryManager.pendingShow.compareAndSet(false, true)) {
                        ByteArrays.addStageProtect(context);
                        Logger2.info("DiscoveryActionManager", "addStageProtectInfo " + Logger2.maskAddress(deviceDiscoveryAction.getAddress()));
                        return;
                    } else {
                        return;
                    }
                }
                return;
        }
    }
}
