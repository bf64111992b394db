/*
 * Detail row that opens the firmware page and shows the version as its summary. Each earphone
 * change is wrapped in an EarphoneStatus; the connection state sets the enabled flag, and the
 * version is read only once the earphone has sent it.
 */
package com.oplus.melody.ui.component.detail.firmwareversion;

import android.content.Context;

import androidx.lifecycle.LifecycleOwner;

import com.coloros.oppopods.R;
import com.oplus.melody.model.repository.earphone.EarCapabilityUtils;
import com.oplus.melody.model.repository.earphone.EarphoneDTO;
import com.oplus.melody.ui.component.detail.DetailJumpItem;

import app.detail.DetailMainViewModel;
import zalledor.EarphoneStatus;

/** Shows the firmware version of the earphone and opens the firmware page. */
public class FirmwareVersionItem extends DetailJumpItem {
    public static final String ITEM_NAME = "firmwareVersion";

    public FirmwareVersionItem(Context context, DetailMainViewModel viewModel, LifecycleOwner lifecycleOwner) {
        super(context, viewModel, lifecycleOwner, R.string.melody_ui_detail_item_firmware_version, "/home/detail/firmware_upgrade");
    }

    /** Firmware state of the earphone: the summary is the version of its main device. */
    public void onEarphoneDataChanged(EarphoneStatus status) {
        if (status == null) {
            // A missing status changes nothing, so the row keeps its last enabled state and
            // summary.
            return;
        }
        setEnabled(status.isConnected());
        // Before the version arrives the summary is left unchanged; it is not cleared.
        if (status.isVersionReceived()) {
            // An SPP earphone has its version taken from the device version list, any other from
            // the headset version list; the MAC address picks the main device entry.
            setSummary(EarCapabilityUtils.getMainDeviceVersion(status.getMacAddress(),
                    status.getIsSpp() ? status.getDeviceVersionList() : status.getHeadsetVersionList()));
        }
    }

    @Override
    protected void onEarphoneChanged(EarphoneDTO earphone) {
        onEarphoneDataChanged(new EarphoneStatus(earphone));
    }
}
