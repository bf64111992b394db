/*
 * One observer class serves two streams of the detect-complete fragment, selected by type. Type 0
 * receives ear status, records whether at least one earbud is worn, and resets audition state when
 * none is. Any other type receives a map of enhancement data keyed by detection id. It copies the
 * matching entry's left and right curves, enhance type and sampling frequency into the fragment,
 * then saves the detection record. Null values are logged and ignored, and map updates are dropped
 * while the fragment's activity is not alive.
 */
package app.briromex;

import com.oplus.melody.model.repository.earphone.EarStatusDTO;
import com.oplus.melody.model.repository.briromex.BriroMexDataDTO;

import java.util.Map;
import java.util.Objects;

import observer.ValueObserver;
import util.Logger2;

public final class DetectCompleteObserver implements ValueObserver {
    public final int type;
    public final HearingEnhancementDetectCompleteFragment fragment;

    public DetectCompleteObserver(HearingEnhancementDetectCompleteFragment hearingEnhancementFragment, int type) {
        this.type = type;
        this.fragment = hearingEnhancementFragment;
    }

    @Override // lifecycle.ValueObserver
    public final void onChanged(Object obj) {
        int type = this.type;
        if (type == 0) {
            HearingEnhancementDetectCompleteFragment hearingEnhancementFragment = this.fragment;
            EarStatusDTO earStatusDTO = (EarStatusDTO) obj;
            float[] fArr = HearingEnhancementDetectCompleteFragment.FREQUENCY_ARRAY;
            Objects.requireNonNull(hearingEnhancementFragment);
            if (earStatusDTO == null) {
                Logger2.log(6, "HearingEnhancementDetectCompleteFragment", "onEarStatusChanged, statusInfo is null");
                return;
            }
            // isEarphoneWorn is stored before the early return, so a worn state is kept too. The
            // audition reset runs only when no earbud is in the ear.
            boolean leastOneInEar = earStatusDTO.leastOneInEar();
            hearingEnhancementFragment.isEarphoneWorn = leastOneInEar;
            if (leastOneInEar) {
                return;
            }
            hearingEnhancementFragment.resetAuditionState();
        } else {
            HearingEnhancementDetectCompleteFragment hearingEnhancementFragment2 = this.fragment;
            Map<String, BriroMexDataDTO> map = (Map) obj;
            float[] fArr2 = HearingEnhancementDetectCompleteFragment.FREQUENCY_ARRAY;
            Objects.requireNonNull(hearingEnhancementFragment2);
            boolean debugEnabled = Logger2.debugEnabled;
            if (debugEnabled) {
                Logger2.debug("HearingEnhancementDetectCompleteFragment", "onEnhanceDataMapChanged mDetectionId: " + hearingEnhancementFragment2.detectionId + ", enhanceDataMap: " + map);
            }
            if (map == null) {
                Logger2.debug("HearingEnhancementDetectCompleteFragment", "onEnhanceDataMapChanged enhanceDataDTOMap is null");
                return;
            }
            if (hearingEnhancementFragment2.isActivityAlive()) {
                // Entries for other detection ids are ignored. A missing key logs and leaves the
                // fragment's curves and type unchanged.
                BriroMexDataDTO briroMexDataDTO = map.get(hearingEnhancementFragment2.detectionId);
                if (briroMexDataDTO == null) {
                    Logger2.log(5, "HearingEnhancementDetectCompleteFragment", "onEnhanceDataMapChanged, dataDTO is null, mDetectionId: " + hearingEnhancementFragment2.detectionId);
                    return;
                }
                hearingEnhancementFragment2.leftCurveData = briroMexDataDTO.getFrequencyLeftCurveData();
                hearingEnhancementFragment2.rightCurveData = briroMexDataDTO.getFrequencyRightCurveData();
                hearingEnhancementFragment2.enhanceType = briroMexDataDTO.getEnhanceType();
                int samplingFrequency = briroMexDataDTO.getSamplingFrequency();
                // A zero or negative sampling frequency keeps the value the fragment already has;
                // for example, 0 leaves it unchanged.
                if (samplingFrequency > 0) {
                    hearingEnhancementFragment2.samplingFrequency = samplingFrequency;
                }
                // Saving runs after every field is assigned, so the record holds the new curves,
                // enhance type and frequency.
                hearingEnhancementFragment2.saveDetectionRecord();
            }
        }
    }
}
