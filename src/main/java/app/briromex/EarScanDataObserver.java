/*
 * An observer with two roles on the detect-complete fragment, chosen by type. Type 0 receives an
 * Integer state. State 2 switches to a single enabled usage button and hides the exit button and
 * top tips. Any other state shows both buttons, disables the usage button and audition labels, and
 * resets audition. Any other type receives ear-scan data keyed by detection id. When the activity
 * is alive and a detection entity exists, it copies the ear-scan left and right curves and a
 * positive sampling frequency into the fragment, then saves the record.
 */
package app.briromex;

import android.widget.LinearLayout;

import com.coloros.oppopods.R;
import com.oplus.melody.model.repository.briromex.BriroMexDataDTO;

import java.util.Map;
import java.util.Objects;

import observer.ValueObserver;
import util.Logger2;

public final class EarScanDataObserver implements ValueObserver {
    public final int type;
    public final HearingEnhancementDetectCompleteFragment fragment;

    public EarScanDataObserver(HearingEnhancementDetectCompleteFragment hearingEnhancementFragment, int type) {
        this.type = type;
        this.fragment = hearingEnhancementFragment;
    }

    @Override // lifecycle.ValueObserver
    public final void onChanged(Object obj) {
        int type = this.type;
        boolean z = false;
        if (type == 0) {
            HearingEnhancementDetectCompleteFragment hearingEnhancementFragment = this.fragment;
            // Any value other than 2 means two-button mode, and a null value throws when unboxed.
            if (((Integer) obj).intValue() == 2) {
                z = true;
            }
            hearingEnhancementFragment.isSingleButton = z;
            // 8 and 0 are View.GONE and View.VISIBLE, so the exit button and top tips show only
            // when isSingleButton is false.
            hearingEnhancementFragment.exitButton.setVisibility(z ? 8 : 0);
            hearingEnhancementFragment.usageButton.setEnabled(hearingEnhancementFragment.isSingleButton);
            hearingEnhancementFragment.rootView.findViewById(R.id.top_tips).setVisibility(hearingEnhancementFragment.isSingleButton ? 8 : 0);
            hearingEnhancementFragment.rootView.findViewById(R.id.audition_before_text).setEnabled(hearingEnhancementFragment.isSingleButton);
            hearingEnhancementFragment.rootView.findViewById(R.id.audition_behind_text).setEnabled(hearingEnhancementFragment.isSingleButton);
            hearingEnhancementFragment.rootView.findViewById(R.id.audition_before_image).setEnabled(hearingEnhancementFragment.isSingleButton);
            hearingEnhancementFragment.rootView.findViewById(R.id.audition_behind_image).setEnabled(hearingEnhancementFragment.isSingleButton);
            // The params object is edited in place and is not passed back through setLayoutParams.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) hearingEnhancementFragment.usageButton.getLayoutParams();
            if (hearingEnhancementFragment.isSingleButton) {
                layoutParams.width = (int) hearingEnhancementFragment.getResources().getDimension(R.dimen.melody_common_button_single_width);
                hearingEnhancementFragment.usageButton.setMaxWidth((int) hearingEnhancementFragment.getResources().getDimension(R.dimen.melody_common_button_single_width));
                // Single-button mode uses the single-button width and clears the left margin. The
                // return skips the two-button settings and the audition reset.
                layoutParams.setMargins(0, 0, 0, 0);
                return;
            }
            layoutParams.width = (int) hearingEnhancementFragment.getResources().getDimension(R.dimen.melody_common_button_both_width);
            hearingEnhancementFragment.usageButton.setMaxWidth((int) hearingEnhancementFragment.getResources().getDimension(R.dimen.melody_common_button_both_width));
            layoutParams.setMargins((int) hearingEnhancementFragment.getResources().getDimension(R.dimen.melody_ui_hearing_enhancement_usage_disconnect_margin_left), 0, 0, 0);
            // Only the two-button branch resets audition state.
            hearingEnhancementFragment.resetAuditionState();
            return;
        }
        HearingEnhancementDetectCompleteFragment hearingEnhancementFragment2 = this.fragment;
        Map<String, BriroMexDataDTO> map = (Map) obj;
        float[] fArr = HearingEnhancementDetectCompleteFragment.FREQUENCY_ARRAY;
        Objects.requireNonNull(hearingEnhancementFragment2);
        if (map == null) {
            Logger2.debug("HearingEnhancementDetectCompleteFragment", "onEarScanDataMapChanged enhanceDataDTOMap is null");
            return;
        }
        if (hearingEnhancementFragment2.isActivityAlive()) {
            BriroMexDataDTO briroMexDataDTO = map.get(hearingEnhancementFragment2.detectionId);
            if (briroMexDataDTO == null) {
                Logger2.log(5, "HearingEnhancementDetectCompleteFragment", "onEarScanDataMapChanged dataDTO is null, mDetectionId: " + hearingEnhancementFragment2.detectionId);
                return;
            }
            // The detection entity is checked after the map lookup, so data for this id is
            // dropped, not stored, while the entity is still null.
            if (hearingEnhancementFragment2.detectionEntity == null) {
                Logger2.debug("HearingEnhancementDetectCompleteFragment", "onEarScanDataMapChanged mBriroMexInfo is null , mDetectionId: " + hearingEnhancementFragment2.detectionId);
                return;
            }
            Logger2.info("HearingEnhancementDetectCompleteFragment", "onEarScanDataMapChanged , mDetectionInfo addr: " + hearingEnhancementFragment2.detectionEntity.getAddress() + ", name: " + hearingEnhancementFragment2.detectionEntity.getName() + ", index: " + hearingEnhancementFragment2.detectionEntity.getLocalIndex() + ", enhanceDataDTOMap: " + map, null);
            hearingEnhancementFragment2.earScanLeftCurve = briroMexDataDTO.getEarScanFrequencyLeftCurveData();
            hearingEnhancementFragment2.earScanRightCurve = briroMexDataDTO.getEarScanFrequencyRightCurveData();
            int samplingFrequency = briroMexDataDTO.getSamplingFrequency();
            // A zero or negative sampling frequency keeps the current value.
            if (samplingFrequency > 0) {
                hearingEnhancementFragment2.samplingFrequency = samplingFrequency;
            }
            // This path updates only the ear-scan curves and frequency; enhanceType and the main
            // curves are left as they are.
            hearingEnhancementFragment2.saveDetectionRecord();
        }
    }
}
