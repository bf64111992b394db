/*
 * Handles the earphone's answer to a switch-status command for one record in the list fragment. On
 * status 0 it refreshes the view model's data, updates the fragment and adapter with the new
 * on/off state and the chosen record, and leaves the switch in the requested state. On any other
 * status it logs the result and sets the switch to the opposite state. The switch's loading
 * indicator is stopped in both cases.
 */
package app.briromex;

import android.widget.Toast;

import com.coloros.oppopods.R;
import com.garberex.appcompat.couiswitch.COUISwitch;
import com.oplus.melody.model.db.HearingEnhancementEntity;
import com.oplus.melody.model.repository.earphone.SetCommandDTO;

import java.util.Objects;
import java.util.function.Consumer;

import logging.LogBuilder;
import util.Logger2;

public final class SwitchStatusConsumer implements Consumer {
    public final boolean enabled;
    public final HearingEnhancementEntity entity;
    public final COUISwitch couiSwitch;
    public final HearingEnhancementListFragment fragment;

    public SwitchStatusConsumer(HearingEnhancementListFragment hearingEnhancementListFragment, boolean enabled, HearingEnhancementEntity hearingEnhancementEntity, COUISwitch couiSwitch) {
        this.fragment = hearingEnhancementListFragment;
        this.enabled = enabled;
        this.entity = hearingEnhancementEntity;
        this.couiSwitch = couiSwitch;
    }

    @Override // java.util.function.Consumer
    public final void accept(Object obj) {
        HearingEnhancementListFragment hearingEnhancementListFragment = this.fragment;
        boolean enabled = this.enabled;
        HearingEnhancementEntity hearingEnhancementEntity = this.entity;
        COUISwitch couiSwitch = this.couiSwitch;
        SetCommandDTO setCommandDTO = (SetCommandDTO) obj;
        int flag = HearingEnhancementListFragment.DEFAULT_FLAG;
        Objects.requireNonNull(hearingEnhancementListFragment);
        if (setCommandDTO.getSetCommandStatus() == 0) {
            Logger2.debug("HearingEnhancementListFragment", "setSwitchStatus send success...");
            HearingEnhancementViewModel viewModel = hearingEnhancementListFragment.mViewModel;
            viewModel.refreshData(viewModel.address);
            // Only turning on shows the success toast and records the current entity; turning off
            // leaves mCurrentEntity as it was.
            if (enabled) {
                // The previous toast is dismissed first, so mResultToast holds only the newest
                // result toast.
                hearingEnhancementListFragment.dismissResultToast();
                Toast makeText = Toast.makeText(hearingEnhancementListFragment.mActivity, hearingEnhancementListFragment.getString(R.string.melody_ui_hearing_enhancement_usage_success_tips), 0);
                hearingEnhancementListFragment.mResultToast = makeText;
                makeText.show();
                hearingEnhancementListFragment.mCurrentEntity = hearingEnhancementEntity;
            }
            hearingEnhancementListFragment.mSwitchStatus = enabled;
            BriroMexListAdapter briroMexListAdapter = hearingEnhancementListFragment.mAdapter;
            briroMexListAdapter.checkedEnabled = enabled;
            // selectedEntity is set even when switching off, so the adapter reflects the last
            // record acted on.
            briroMexListAdapter.selectedEntity = hearingEnhancementEntity;
            briroMexListAdapter.notifyDataSetChanged();
            couiSwitch.stopLoading();
            couiSwitch.setChecked(enabled);
            return;
        }
        Logger2.log(5, "HearingEnhancementListFragment",
                LogBuilder.finish(setCommandDTO, LogBuilder.of("setSwitchStatus send, setCommandState:")));
        couiSwitch.stopLoading();
        // Restores the state before the request; for example, a failed attempt to enable leaves
        // the switch unchecked.
        couiSwitch.setChecked(!enabled);
    }
}
