/*
 * Lifecycle observer tied to one discovered device. When its owner stops, it clears that device's
 * discovery record. If the earphone repository knows the device by the same id, used as its
 * address, it also reports a headset-tip tracking event with the product id, MAC address and
 * firmware version.
 */
package com.oplus.melody.component.discovery;

import com.oplus.melody.model.repository.earphone.EarCapabilityUtils;
import com.oplus.melody.model.repository.earphone.EarphoneDTO;
import com.oplus.melody.model.repository.earphone.EarphoneRepository;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import store.DiscoveryRecordStore;
import app.track.AppTrackHelper;
import util.Logger2;

public class LifecycleStopListener implements DefaultLifecycleObserver {
    public final DiscoveryDevice device;

    public LifecycleStopListener(DiscoveryDialogActivity.ConnectedViewState viewState, DiscoveryDevice device) {
        this.device = device;
    }

    @Override
    public void onStop(LifecycleOwner owner) {
        Logger2.debug("DiscoveryDialogActivity", "lifecycle onStop");
        // Runs before the lookup, so the record is cleared even when no earphone matches the id.
        DiscoveryRecordStore.getInstance().clearRecord(this.device.getId());
        EarphoneDTO dto = EarphoneRepository.getInstance().getEarphoneByAddress(this.device.getId());
        if (dto != null) {
            AppTrackHelper.trackHeadsetTip(dto.getProductId(), dto.getMacAddress(), EarCapabilityUtils.getFirmwareVersion(dto), 1, 2);
        }
    }
}
