/*
 * On dialog dismissal, reports a cancel event with signal-strength data when reporting is enabled
 * and the device is below discovery state 6. Within that same enabled check it re-enables devices
 * in the earphone repository. In every case it schedules the activity's dismiss runnable 300 ms
 * later.
 */
package com.oplus.melody.component.discovery;

import android.content.DialogInterface;

import com.oplus.melody.model.repository.earphone.EarphoneRepository;
import com.oplus.melody.model.repository.earphone.ScannedDeviceDTO;
import ble.rssi.DeviceRssiTracker;
import app.track.AppTrackHelper;
import tracking.DiscoveryAction2;
import util.Logger2;

import java.util.Objects;

public final class DiscoveryDismissListener implements DialogInterface.OnDismissListener {
    public final DiscoveryDialogActivity activity;

    public DiscoveryDismissListener(DiscoveryDialogActivity discoveryDialogActivity) {
        this.activity = discoveryDialogActivity;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        int rssi;
        DiscoveryDialogActivity discoveryDialogActivity = this.activity;
        int gestureType = 0;
        // Nothing is tracked or re-enabled unless the activity's shouldReport flag is set; the
        // delayed dismiss below runs either way.
        if (discoveryDialogActivity.shouldReport) {
            DiscoveryDevice currentDevice = discoveryDialogActivity.getCurrentDevice();
            // Only discovery states below 6 count as a cancel; at 6 or above no event is sent, but
            // devices are still re-enabled.
            if (currentDevice != null && currentDevice.getDiscoveryState() < 6) {
                ScannedDeviceDTO earphoneConfig = EarphoneRepository.getInstance().getEarphoneConfig(currentDevice.getId());
                int adjustRssi = 0;
                int averageRssi = 0;
                rssi = 0;
                // Without a stored config, the RSSI values, the gesture type and the gesture
                // offset are all reported as 0.
                if (earphoneConfig != null) {
                    rssi = (int) earphoneConfig.rssi;
                    adjustRssi = (int) earphoneConfig.adjustRssi;
                    DeviceRssiTracker deviceRssiTracker = earphoneConfig.device;
                    // A missing tracker gives an average of 0; the double average is cut toward
                    // zero, so -63.8 becomes -63.
                    averageRssi = (int) (deviceRssiTracker != null ? deviceRssiTracker.getAverageValue() : 0.0d);
                    gestureType = earphoneConfig.gestureType;
                }
                String productId = currentDevice.getProductId();
                String id = currentDevice.getId();
                DiscoveryAction2 discoveryAction = DiscoveryAction2.ACTION_CANCEL;
                // Event type 4 is sent with the discovery state as a decimal string, for example
                // state 3 becomes "3".
                AppTrackHelper.trackDiscoverDialog(productId, id, 4, Integer.toString(currentDevice.getDiscoveryState()), rssi, adjustRssi, averageRssi, gestureType, earphoneConfig != null ? earphoneConfig.gestureOffset : 0);
            }
            Objects.requireNonNull(discoveryDialogActivity.viewModel);
            EarphoneRepository.getInstance().setDeviceEnabled(null, true);
        }
        Logger2.debug("DiscoveryDialogActivity", "onDismiss");
        // Removing before posting leaves at most one pending dismiss runnable from this handler,
        // so a repeated dismiss restarts the 300 ms delay instead of queueing a second run.
        discoveryDialogActivity.handler.removeCallbacks(discoveryDialogActivity.dismissRunnable);
        discoveryDialogActivity.handler.postDelayed(discoveryDialogActivity.dismissRunnable, 300L);
    }
}
