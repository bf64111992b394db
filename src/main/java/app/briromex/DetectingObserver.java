/*
 * Reacts to LiveData changes for the detecting fragment, and the constructor's type chooses the
 * handler. Type 0 takes a BriroMexInfo and passes its status to dealHearingDetectingStatus,
 * logging and skipping a null value. Any other type takes an Integer and, for every value except
 * 2, cancels the fragment's timer and dismisses its interrupt dialogs.
 */
package app.briromex;

import com.oplus.melody.model.repository.briromex.BriroMexInfo;

import util.Logger2;

public final class DetectingObserver implements androidx.lifecycle.Observer {
    public final int mType;
    public final HearingEnhancementDetectingFragment mFragment;

    public DetectingObserver(HearingEnhancementDetectingFragment fragment, int n) {
        this.mType = n;
        this.mFragment = fragment;
    }

    @Override
    public final void onChanged(Object object) {
        switch (this.mType) {
            default: {
                HearingEnhancementDetectingFragment fragment = this.mFragment;
                // Unboxing expects a non-null Integer; a value of 2 leaves the timer and dialogs
                // as they are.
                int intValue = (Integer) object;
                if (intValue != 2) {
                    fragment.cancelTimer();
                    fragment.dismissInterruptDialogs();
                    return;
                }
                return;
            }
            case 0:
        }
        HearingEnhancementDetectingFragment fragment = this.mFragment;
        BriroMexInfo statusDTO = (BriroMexInfo) object;
        Logger2.d("HearingEnhancementDetectingFragment", "onHearingStatusChanged statusDTO: " + statusDTO);
        if (statusDTO == null) {
            Logger2.d("HearingEnhancementDetectingFragment", "onHearingStatusChanged statusDTO is null");
        } else {
            fragment.dealHearingDetectingStatus(statusDTO.getStatus());
        }
    }
}
