/*
 * Observes earphone connection events and a boolean state that can end an address lock. Kind 0
 * passes each connected-device action to the manager with argument 0. The other kind reads and
 * clears the manager's lockedAddress. When the new state is false, it may show the wear-detect
 * capsule for that address.
 */
package app.discovery;

import android.text.TextUtils;

import com.oplus.melody.model.repository.earphone.EarCapabilityUtils;
import com.oplus.melody.model.repository.earphone.EarphoneDTO;
import com.oplus.melody.model.repository.earphone.EarphoneRepository;

import app.zaldario.WhitelistRepository;

import util.AppContext;
import util.EarphoneUtils;

import observer.ValueObserver;

public final class HeadsetStateObserver implements ValueObserver {
    public final int kind;
    public final EarphoneDiscoveryManager owner;

    public HeadsetStateObserver(EarphoneDiscoveryManager earphoneDiscoveryManager, int kind) {
        this.kind = kind;
        this.owner = earphoneDiscoveryManager;
    }

    @Override // observer.ValueObserver
    public final void onChanged(Object value) {
        switch (this.kind) {
            case 0:
                EarphoneDiscoveryManager manager = this.owner;
                DeviceDiscoveryAction deviceDiscoveryAction = (DeviceDiscoveryAction) value;

                manager.onEarphoneConnected(deviceDiscoveryAction, 0);
                return;
            default:
                EarphoneDiscoveryManager discoveryManager = this.owner;
                boolean state = (boolean) value;
                // The locked address is cleared before any checks, so it is used at most once,
                // even when nothing is shown.
                String address = discoveryManager.lockedAddress;
                discoveryManager.lockedAddress = null;
                if (!state && !TextUtils.isEmpty(address)) {
                    EarphoneDTO earphoneByAddress = EarphoneRepository.getInstance().getEarphoneByAddress(address);
                    boolean shouldShow = false;
                    // Only an earphone that is found and has connection state 2 can show the
                    // capsule.
                    if (earphoneByAddress != null && earphoneByAddress.getConnectionState() == 2) {
                        // Special whitelisted products show unless both buds are out of the ear;
                        // other products show unless both are in the box.
                        if (EarphoneUtils.isSpecialProduct(WhitelistRepository.getInstance().getWhitelistByKey(earphoneByAddress.getProductId(), earphoneByAddress.getName())) ? !earphoneByAddress.getEarStatus().bothNotInEar() : !earphoneByAddress.getEarStatus().bothInBox()) {
                            shouldShow = true;
                        }
                        if (shouldShow) {
                            discoveryManager.showWearDetectCapsule(AppContext.context, earphoneByAddress.getMacAddress(), earphoneByAddress.getProductId(), earphoneByAddress.getColorId(), earphoneByAddress.getName(), EarCapabilityUtils.getBatteryInfoList(earphoneByAddress));
                            return;
                        }
                        return;
                    }
                    return;
                }
                return;
        }
    }
}
