/*
 * Decides, for a connected earphone, whether to open the discovery popup, and refreshes the
 * manager's set of addresses that have tip cleaning enabled. The int kind picks one of the two
 * behaviours when the observed value changes. Kind 0 expects a DeviceDiscoveryAction and runs
 * ordered checks; any other kind expects a list of HeadsetTipCleanDTO. Both branches work on state
 * held by the owning EarphoneDiscoveryManager.
 */
package app.discovery;

import java.util.ArrayList;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import com.oplus.melody.model.repository.earphone.EarphoneRepository;

import seize.SeizeConnectManager;

import util.DeviceCheck;
import util.EarphoneUtils;
import util.Logger2;

import app.zaldario.WhitelistRepository;

import com.oplus.melody.model.repository.headsettip.HeadsetTipCleanDTO;

import observer.ValueObserver;

/**
 * One class serves two subscriptions: each instance is fixed to one kind at construction, so the
 * value type passed to onChanged must match that kind.
 */
public final class ConnectedPopupObserver implements ValueObserver {
    public final int kind;
    public final EarphoneDiscoveryManager owner;

    public ConnectedPopupObserver(EarphoneDiscoveryManager earphoneDiscoveryManager, int kind) {
        this.kind = kind;
        this.owner = earphoneDiscoveryManager;
    }

    @Override // observer.ValueObserver
    public final void onChanged(Object value) {
        switch (this.kind) {
            case 0:
                EarphoneDiscoveryManager earphoneDiscoveryManager = this.owner;
                DeviceDiscoveryAction deviceDiscoveryAction = (DeviceDiscoveryAction) value;
                Objects.requireNonNull(earphoneDiscoveryManager);
                if (deviceDiscoveryAction == null) {
                    return;
                }
                // Order matters: a popup already on screen wins over every other rule, so no
                // second popup is stacked.
                if (earphoneDiscoveryManager.isDiscoveryShowing()) {
                    Logger2.debug("DiscoveryActionManager", "onForwardConnectedPopup discovery activity is showing, return!");
                    // The first path needs SPP state 2, no device restriction, no seize connection
                    // by this or my device for the address, and the product enabled; only then
                    // does it show the popup.
                    return;
                } else if (deviceDiscoveryAction.getSppConnectionState() == 2 && !DeviceCheck.isRestricted(earphoneDiscoveryManager.appContext.get()) && !SeizeConnectManager.SeizeManagerHolder.INSTANCE.isSeizeConnectByMyDevice(deviceDiscoveryAction.getAddress()) && !SeizeConnectManager.SeizeManagerHolder.INSTANCE.isSeizeConnectBySelf(deviceDiscoveryAction.getAddress()) && earphoneDiscoveryManager.isEnabledForProduct(deviceDiscoveryAction.getProductId())) {
                    earphoneDiscoveryManager.showDiscoveryActivity(deviceDiscoveryAction.getAddress(), "onForwardConnectedPopup", 0, deviceDiscoveryAction.getProductId(), deviceDiscoveryAction.getProductColor(), false);
                    return;
                } else if (EarphoneUtils.isRlm(WhitelistRepository.getInstance().getWhitelistByKey(deviceDiscoveryAction.getProductId(), "")) && deviceDiscoveryAction.isConnected()) {
                    Logger2.debug("DiscoveryActionManager", "onForwardConnectedPopup rlm not spp device popup :  " + Logger2.maskAddress(deviceDiscoveryAction.getAddress()));
                    earphoneDiscoveryManager.showDiscoveryActivity(deviceDiscoveryAction.getAddress(), "onForwardConnectedPopup", 0, deviceDiscoveryAction.getProductId(), deviceDiscoveryAction.getProductColor(), false);
                    return;
                } else {
                    // Every other case pauses the repository's task for the address instead of
                    // leaving it running.
                    Logger2.debug("DiscoveryActionManager", "onForwardConnectedPopup IGNORED " + Logger2.maskAddress(deviceDiscoveryAction.getAddress()));
                    EarphoneRepository.getInstance().pauseDeviceTask(deviceDiscoveryAction.getAddress());
                    return;
                }
            default:
                EarphoneDiscoveryManager manager = this.owner;
                ArrayList arrayList = (ArrayList) value;
                Objects.requireNonNull(manager);
                // Keeps only entries whose getEnable is true and collapses duplicate addresses
                // into a set; the old set is replaced, not merged. For entries A(enabled),
                // B(disabled) and A(enabled) again, the result is {A}.
                manager.cleanTipAddresses = ((ArrayList<HeadsetTipCleanDTO>) arrayList).stream().filter(HeadsetTipCleanDTO::getEnable).map(HeadsetTipCleanDTO::getAddress).collect(Collectors.toSet());
                return;
        }
    }
}
