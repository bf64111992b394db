/*
 * Observes switch-status values for the list fragment. Mode 0 only logs the new status beside the
 * old one, adding the current record's address, name and index when one is set. Any other mode, on
 * value 2, asks the repository for usage data for the view model's address and passes failures to
 * CaseDispatcher mode 14.
 */
package app.briromex;

import java.util.Objects;

import app.event.CaseDispatcher;
import com.oplus.melody.model.repository.briromex.BriroMexRepository;
import observer.ValueObserver;
import util.Logger2;

public final class SwitchStatusObserver implements ValueObserver {
    /**
     * 0 selects logging; every other value selects the usage-data request.
     */
    public final int mode;
    public final HearingEnhancementListFragment fragment;

    public SwitchStatusObserver(HearingEnhancementListFragment hearingEnhancementListFragment, int mode) {
        this.mode = mode;
        this.fragment = hearingEnhancementListFragment;
    }

    @Override // observers.ValueObserver
    public final void onChanged(Object value) {
        switch (this.mode) {
            case 0:
                HearingEnhancementListFragment hearingEnhancementListFragment = this.fragment;
                // value must be a non-null Integer; unboxing null would throw.
                int intValue = ((Integer) value).intValue();
                // The log content depends on whether a current record exists; neither branch
                // changes any state.
                if (hearingEnhancementListFragment.mCurrentEntity != null) {
                    Logger2.info("HearingEnhancementListFragment", "onSwitchStatusChanged  status: " + intValue + ", oldStatus: " + hearingEnhancementListFragment.mSwitchStatus + ", mCurrentUsageData addr: " + hearingEnhancementListFragment.mCurrentEntity.getAddress() + ", name: " + hearingEnhancementListFragment.mCurrentEntity.getName() + ", index: " + hearingEnhancementListFragment.mCurrentEntity.getLocalIndex(), null);
                    return;
                }
                Logger2.log(5, "HearingEnhancementListFragment", "onSwitchStatusChanged mCurrentUsageData is null status: " + intValue + ", oldStatus: " + hearingEnhancementListFragment.mSwitchStatus);
                return;
            default:
                HearingEnhancementListFragment hearingEnhancementListFragment2 = this.fragment;
                int intValue2 = ((Integer) value).intValue();
                int flag = HearingEnhancementListFragment.DEFAULT_FLAG;
                Objects.requireNonNull(hearingEnhancementListFragment2);
                // Values other than 2 are ignored in this mode.
                if (intValue2 == 2) {
                    String address = hearingEnhancementListFragment2.mViewModel.address;
                    // exceptionally runs only when the request fails; a successful result is not
                    // handled here.
                    BriroMexRepository.getInstance().requestUsageData(address).exceptionally(new CaseDispatcher(hearingEnhancementListFragment2, 14));
                    return;
                }
                return;
        }
    }
}
