/*
 * Handles the earphone's answer after processed hearing-detection data is sent for one record.
 * Status 0 logs success and continues by turning that record's switch on through setSwitchStatus.
 * Any other status logs the result and shows the usage error for the switch, so the switch is
 * turned on only after the data was accepted.
 */
package app.briromex;

import com.garberex.appcompat.couiswitch.COUISwitch;
import com.oplus.melody.model.db.HearingEnhancementEntity;
import com.oplus.melody.model.repository.earphone.SetCommandDTO;

import java.util.Objects;
import java.util.function.Consumer;

import logging.LogBuilder;
import util.Logger2;

public final class UsageSaveConsumer implements Consumer {
    public final HearingEnhancementListFragment fragment;
    public final COUISwitch couiSwitch;
    public final HearingEnhancementEntity entity;

    public UsageSaveConsumer(HearingEnhancementListFragment hearingEnhancementListFragment, COUISwitch couiSwitch, HearingEnhancementEntity hearingEnhancementEntity) {
        this.fragment = hearingEnhancementListFragment;
        this.couiSwitch = couiSwitch;
        this.entity = hearingEnhancementEntity;
    }

    @Override // java.util.function.Consumer
    public final void accept(Object obj) {
        HearingEnhancementListFragment hearingEnhancementListFragment = this.fragment;
        COUISwitch couiSwitch = this.couiSwitch;
        HearingEnhancementEntity hearingEnhancementEntity = this.entity;
        SetCommandDTO setCommandDTO = (SetCommandDTO) obj;
        int flag = HearingEnhancementListFragment.DEFAULT_FLAG;
        Objects.requireNonNull(hearingEnhancementListFragment);
        if (setCommandDTO.getSetCommandStatus() == 0) {
            Logger2.debug("HearingEnhancementListFragment", "sendProcessHearingDetectionData send success...");
            // The true argument always requests the on state; this consumer never turns a switch
            // off.
            hearingEnhancementListFragment.setSwitchStatus(couiSwitch, hearingEnhancementEntity, true);
            return;
        }
        Logger2.log(5, "HearingEnhancementListFragment",
                LogBuilder.finish(setCommandDTO, LogBuilder.of("sendProcessHearingDetectionData send, setCommandState:")));
        // A failed send does not call setSwitchStatus, so the record is not switched on.
        hearingEnhancementListFragment.showUsageError(couiSwitch);
    }
}
