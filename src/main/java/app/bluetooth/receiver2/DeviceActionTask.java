/*
 * Runs one per-device action for a Bluetooth address, with the mode fixed at construction choosing
 * which action. The actions are: connect, switch off an SPP connection, report firmware and
 * product tracking data, record a feedback click, start an intent carrying the address, or, for
 * any other mode, refresh the device in the repository. The task holds only the address and the
 * mode. It reads all other state from repository and helper singletons when run, so it acts on the
 * device's state at run time, not at construction.
 */
package app.bluetooth.receiver2;

import android.content.Context;
import android.content.Intent;

import com.oplus.melody.btsdk.multidevice.HeadsetCoreService;
import com.oplus.melody.leaudio.model.LeAudioRepository;
import com.oplus.melody.model.repository.earphone.EarCapabilityUtils;
import com.oplus.melody.model.repository.earphone.EarphoneDTO;
import com.oplus.melody.model.repository.earphone.EarphoneRepository;
import com.oplus.melody.model.repository.zenmode.ZenModeRepository2;

import app.helper.MelodyPreferences;
import app.track.AppTrackHelper;
import feedback.FeedbackRepository;

import feature.EqFeature;

import util.AppContext;
import util.Logger2;

import btsdk.util.BtsdkUtils;

public final class DeviceActionTask implements Runnable {
    /**
     * Selects the branch in run. Values 0 through 4 each have their own branch, and every other
     * value, negatives included, refreshes the device.
     */
    public final int $processing_mode;
    public final String address;

    public DeviceActionTask(String address, int mode) {
        $processing_mode = mode;
        this.address = address;
    }

    @Override
    public final void run() {
        switch ($processing_mode) {
            case 0: {
                String address = this.address;
                HeadsetCoreService.Holder.INSTANCE.connectToDevice(address);
                return;
            }
            case 1: {
                String address = this.address;
                // The SPP connection is switched off, and a log line written with the formatted
                // address, only when isRenmeZoOpen holds for this address. Otherwise nothing
                // happens.
                if (LeAudioRepository.getInstance().isRenmeZoOpen(address)) {
                    Logger2.log(5, "m_spp_le.RenmeZoConnectSppManager", "directDisconnectSpp, addr: " + Logger2.formatAddress(address));
                    EarphoneRepository.getInstance().setSppConnection(address, false);
                }
                return;
            }
            case 2: {
                String address = this.address;
                AppTrackHelper trackHelper = AppTrackHelper.INSTANCE;
                EarphoneDTO dto = EarphoneRepository.getInstance().getEarphoneByAddress(address);
                // With no stored earphone for the address nothing is reported, even when tracking
                // is enabled.
                if (dto == null) {
                    return;
                }
                // Version and product reports are gated separately, so one run may send either,
                // both or neither.
                if (MelodyPreferences.isVersionTrackEnabled()) {
                    AppTrackHelper helper = AppTrackHelper.INSTANCE;
                    helper.report(8, 1, EarCapabilityUtils.getFirmwareVersion(dto));
                    helper.report(9, 1, dto.getName());
                }
                if (MelodyPreferences.isProductTrackEnabled()) {
                    AppTrackHelper helper = AppTrackHelper.INSTANCE;
                    helper.report(6, 1, dto.getProductId());
                    // Color is reported as text only when the id is not -1. For example, id 3 is
                    // sent as "3", and id -1 sends nothing while the product id is still reported.
                    if (dto.getColorId() != -1) {
                        helper.report(7, 1, String.valueOf(dto.getColorId()));
                    }
                }
                return;
            }
            case 3: {
                String address = this.address;
                FeedbackRepository feedbackManager = FeedbackRepository.INSTANCE;
                // Both a null address and an address with no stored earphone end the task without
                // recording a click.
                if (address != null) {
                    EarphoneDTO dto = EarphoneRepository.getInstance().getEarphoneByAddress(address);
                    if (dto != null) {
                        String productId = dto.getProductId();
                        String deviceName = dto.getName();
                        EqFeature feature = EqFeature.FEEDBACK;
                        AppTrackHelper.trackFunClick(productId, address, deviceName, 53, "");
                    }
                }
                return;
            }
            case 4: {
                String address = this.address;
                Context context = AppContext.context;
                Intent intent = BtsdkUtils.buildIntent(context, 4149);
                // The address travels with the started intent as the "param_address" string extra.
                intent.putExtra("param_address", address);
                BtsdkUtils.startIntent(context, intent);
                return;
            }
            default: {
                String address = this.address;
                EarphoneRepository.getInstance().refreshDevice(address);
                return;
            }
        }
    }
}
