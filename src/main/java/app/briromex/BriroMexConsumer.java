/*
 * Receives the results of two asynchronous steps of the detect-complete fragment, chosen by the
 * type given at construction. Type 0 takes a list and copies it into the fragment's detection
 * list. Any other type takes an audio session id, attaches a visualizer to that session and then
 * starts the fragment's music player. The consumer only writes into the owner's fields, so the
 * owner must already hold a created music player when a session id arrives.
 */
package app.briromex;

import android.media.audiofx.Visualizer;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;

import btsdk.util.BtsdkUtils;
import util.AppContext;
import util.Logger2;

public final class BriroMexConsumer implements Consumer {

    /**
     * Selects the branch in accept: 0 for the detection list, anything else for the audio session
     * id.
     */
    public final int type;

    public final HearingEnhancementDetectCompleteFragment owner;

    public BriroMexConsumer(HearingEnhancementDetectCompleteFragment hearingEnhancementDetectCompleteFragment, int type) {
        this.type = type;
        this.owner = hearingEnhancementDetectCompleteFragment;
    }

    @Override // java.util.function.Consumer
    public final void accept(Object obj) {
        switch (this.type) {
            case 0:
                HearingEnhancementDetectCompleteFragment hearingEnhancementDetectCompleteFragment = this.owner;
                List list = (List) obj;
                float[] frequencies = HearingEnhancementDetectCompleteFragment.FREQUENCY_ARRAY;
                Objects.requireNonNull(hearingEnhancementDetectCompleteFragment);
                // A null or empty list leaves the previous detection list untouched; a non-empty
                // one replaces its contents, creating the list on first use.
                if (!BtsdkUtils.isEmptyOrNull(list)) {
                    if (hearingEnhancementDetectCompleteFragment.detectionList == null) {
                        hearingEnhancementDetectCompleteFragment.detectionList = new ArrayList();
                    }
                    hearingEnhancementDetectCompleteFragment.detectionList.clear();
                    hearingEnhancementDetectCompleteFragment.detectionList.addAll(list);
                    return;
                }
                return;
            default:
                HearingEnhancementDetectCompleteFragment hearingEnhancementDetectCompleteFragment2 = this.owner;
                // The value is an audio session id; a null value fails when it is unboxed below.
                Integer num = (Integer) obj;
                float[] frequencies2 = HearingEnhancementDetectCompleteFragment.FREQUENCY_ARRAY;
                Objects.requireNonNull(hearingEnhancementDetectCompleteFragment2);
                int intValue = num.intValue();
                try {
                    Logger2.debug("HearingEnhancementDetectCompleteFragment", "initVisualizer audioSessionId= " + intValue);
                    // Releasing first keeps only one visualizer alive when the player is prepared
                    // again.
                    hearingEnhancementDetectCompleteFragment2.releaseVisualizer();
                    hearingEnhancementDetectCompleteFragment2.visualizer = new Visualizer(intValue);
                    // Index 1 of the capture size range is its maximum, so each capture callback
                    // gets the largest buffer.
                    hearingEnhancementDetectCompleteFragment2.visualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[1]);
                    // Capture runs at a quarter of the maximum rate and delivers both waveform and
                    // FFT data to the listener.
                    hearingEnhancementDetectCompleteFragment2.visualizer.setDataCaptureListener(new FftDataCaptureListener(hearingEnhancementDetectCompleteFragment2), Visualizer.getMaxCaptureRate() / 4, true, true);
                    hearingEnhancementDetectCompleteFragment2.visualizer.setEnabled(true);
                } catch (Exception e) {
                    Logger2.log(6, "HearingEnhancementDetectCompleteFragment",
                            "initVisualizer, checkCallPhonePermission: "
                            + (AppContext.context.checkSelfPermission("android.permission.RECORD_AUDIO") == android.content.pm.PackageManager.PERMISSION_GRANTED), e);
                }
                // Playback starts whether or not the visualizer was set up, and the flag records
                // that music is now running.
                hearingEnhancementDetectCompleteFragment2.musicPlayer.start();
                hearingEnhancementDetectCompleteFragment2.musicStarted = true;
                return;
        }
    }
}
