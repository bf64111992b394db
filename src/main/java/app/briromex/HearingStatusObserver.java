/*
 * Watches the detecting fragment's hearing state in two forms. The BriroMexInfo stream logs the
 * info, ignores null, and forwards the status to dealHearingDetectingStatus. The Integer stream
 * cancels the fragment's timer and dismisses its dialogs for any state other than 2, and does
 * nothing for 2.
 */
package app.briromex;

import java.util.List;
import java.util.Objects;

import com.oplus.melody.model.repository.briromex.BriroMexInfo;

import observer.ValueObserver;
import util.Logger2;

/**
 * Type 0 receives BriroMexInfo. Any other type receives an Integer state.
 */
public final class HearingStatusObserver implements ValueObserver {
    public final int type;
    public final HearingEnhancementDetectingFragment2 fragment;

    public HearingStatusObserver(HearingEnhancementDetectingFragment2 hearingEnhancementDetectingFragment2, int type) {
        this.type = type;
        this.fragment = hearingEnhancementDetectingFragment2;
    }

    @Override // lifecycle.ValueObserver
    public final void onChanged(Object value) {
        int type = this.type;
        if (type != 0) {
            HearingEnhancementDetectingFragment2 hearingEnhancementDetectingFragment2 = this.fragment;
            // value must be a non-null Integer for this type.
            int intValue = ((Integer) value).intValue();
            List<Integer> list = HearingEnhancementDetectingFragment2.DETECT_VALUES;
            Objects.requireNonNull(hearingEnhancementDetectingFragment2);
            // State 2 is the only value that keeps the timer and dialogs. Both branches return, so
            // nothing else runs for this type.
            if (intValue != 2) {
                hearingEnhancementDetectingFragment2.cancelTimer();
                hearingEnhancementDetectingFragment2.dismissAllDialogs();
                return;
            }
            return;
        }
        HearingEnhancementDetectingFragment2 hearingEnhancementDetectingFragment22 = this.fragment;
        BriroMexInfo briroMexInfo = (BriroMexInfo) value;
        List<Integer> list2 = HearingEnhancementDetectingFragment2.DETECT_VALUES;
        Objects.requireNonNull(hearingEnhancementDetectingFragment22);
        // The info is logged before the null check, so a null value is logged twice.
        Logger2.debug("HearingEnhancementDetectingFragmentV2", "onHearingStatusChanged statusDTO: " + briroMexInfo);
        if (briroMexInfo == null) {
            Logger2.debug("HearingEnhancementDetectingFragmentV2", "onHearingStatusChanged statusDTO is null");
            return;
        }
        hearingEnhancementDetectingFragment22.dealHearingDetectingStatus(briroMexInfo.getStatus());
    }
}
