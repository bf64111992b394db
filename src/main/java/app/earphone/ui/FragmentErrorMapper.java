/*
 * Shared Function instances that fragments and items use as failure or result handlers, each
 * picking its behaviour by kind. Most kinds take a Throwable, log it under a fixed tag with a
 * cancel-or-exception message and return null. Two kinds delegate to the item's own handleError,
 * and one returns null without logging. Kind 11 turns a File into an Optional holding parsed
 * DetailSourceInfo, and kind 12 unwraps a CompletableFuture into a Drawable.
 */
package app.earphone.ui;

import app.briromex.ControlConstants;
import app.briromex.EarScanFragment;
import app.briromex.HearingEnhancementDetectCompleteFragment;
import app.briromex.HearingEnhancementDetectingFragment2;
import app.briromex.HearingEnhancementListFragment;

import android.graphics.drawable.Drawable;

import app.model.card.DetailSourceInfo;
import app.helper.FileJsonReader;

import com.oplus.melody.ui.component.detail.personalnoise.PersonalNoiseItem;
import com.oplus.melody.ui.component.detail.tonequality.HiQualityAudioItem;
import com.oplus.melody.ui.component.hearingenhance.HearingEnhancementActivity;

import java.io.File;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.function.Function;

import util.Logger2;

public final class FragmentErrorMapper implements Function {
    /**
     * Each constant fixes one kind, and each of 0 to 12 is used by exactly one constant, so new
     * behaviour needs a new kind and a new case.
     */
    public static final FragmentErrorMapper AUDITION_ERROR = new FragmentErrorMapper(7);
    public static final FragmentErrorMapper EAR_SCAN_START_ERROR = new FragmentErrorMapper(3);
    public static final FragmentErrorMapper EAR_SCAN_STOP_ERROR = new FragmentErrorMapper(2);
    public static final FragmentErrorMapper EAR_SCAN_V2_START_ERROR = new FragmentErrorMapper(5);
    public static final FragmentErrorMapper EAR_SCAN_V2_STOP_ERROR = new FragmentErrorMapper(4);
    public static final FragmentErrorMapper HEARING_ENHANCE_ERROR = new FragmentErrorMapper(6);
    public static final FragmentErrorMapper LOAD_DRAWABLE = new FragmentErrorMapper(12);
    public static final FragmentErrorMapper LOAD_GUIDE_FILE = new FragmentErrorMapper(11);
    public static final FragmentErrorMapper PAUSE_NODE_ERROR = new FragmentErrorMapper(8);
    public static final FragmentErrorMapper PERSONAL_NOISE_ERROR = new FragmentErrorMapper(0);
    public static final FragmentErrorMapper QUALITY_ERROR = new FragmentErrorMapper(1);
    public static final FragmentErrorMapper STOP_DETECTION_ERROR = new FragmentErrorMapper(9);
    public static final FragmentErrorMapper SWITCH_FEATURE_ERROR = new FragmentErrorMapper(10);
    /**
     * Set once at construction; it selects the branch taken in apply.
     */
    public final int kind;

    public FragmentErrorMapper(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object apply(Object obj) {
        // The cast of obj happens inside each branch, so an input of the wrong type for the kind
        // throws ClassCastException.
        switch (this.kind) {
            case 0:
                // The result comes straight from PersonalNoiseItem.handleError; this mapper adds
                // nothing to it.
                return PersonalNoiseItem.handleError((Throwable) obj);
            case 1:
                return HiQualityAudioItem.handleError((Throwable) obj);
            case 2:
                Throwable th2 = (Throwable) obj;
                int i10 = EarScanFragment.DEFAULT_STATE;
                // Logged at level 5, as are the other scan starts and stops and
                // stopHearingDetection; the audition, pause-node and switch-feature failures use
                // level 6.
                Logger2.log(5, "EarScanFragment", "stopEarScan cancel or exception", th2);
                // Returning null gives the caller a null value in place of the failure.
                return null;
            case 3:
                Throwable th3 = (Throwable) obj;
                int i11 = EarScanFragment.DEFAULT_STATE;
                Logger2.log(5, "EarScanFragment", "startEarScan cancel or exception", th3);
                return null;
            case 4:
                Throwable th4 = (Throwable) obj;
                int i12 = ControlConstants.DEFAULT_STATE;
                Logger2.log(5, "EarScanFragmentV2", "stopEarScan cancel or exception", th4);
                return null;
            case 5:
                Throwable th5 = (Throwable) obj;
                int i13 = ControlConstants.DEFAULT_STATE;
                Logger2.log(5, "EarScanFragmentV2", "startEarScan cancel or exception", th5);
                return null;
            case 6:
                Throwable th6 = (Throwable) obj;
                int i14 = HearingEnhancementActivity.DEFAULT_STATE;
                // Hearing-enhancement failures are dropped without any log entry.
                return null;
            case 7:
                Throwable th7 = (Throwable) obj;
                float[] fArr = HearingEnhancementDetectCompleteFragment.FREQUENCY_ARRAY;
                Logger2.log(6, "HearingEnhancementDetectCompleteFragment", "startAudition cancel or exception", th7);
                return null;
            case 8:
                Throwable th8 = (Throwable) obj;
                List<Integer> list = HearingEnhancementDetectingFragment2.DETECT_VALUES;
                Logger2.log(6, "HearingEnhancementDetectingFragmentV2", "switchChooseNode pauseCurrentNode cancel or exception", th8);
                return null;
            case 9:
                Throwable th9 = (Throwable) obj;
                List<Integer> list2 = HearingEnhancementDetectingFragment2.DETECT_VALUES;
                Logger2.log(5, "HearingEnhancementDetectingFragmentV2", "stopHearingDetection cancel or exception", th9);
                return null;
            case 10:
                Throwable th10 = (Throwable) obj;
                int i15 = HearingEnhancementListFragment.DEFAULT_FLAG;
                Logger2.log(6, "HearingEnhancementListFragment", "setSwitchFeature cancel or exception", th10);
                return null;
            case 11:
                // Optional.of throws NullPointerException if readJson returns null, so an empty
                // parse surfaces as an exception rather than as an empty Optional.
                return Optional.of(FileJsonReader.readJson((File) obj, DetailSourceInfo.class));
            default:
                // Kind 12 and any kind not listed land here. join blocks until the future finishes
                // and throws CompletionException if it failed; the result must be a Drawable or
                // the cast fails.
                return (Drawable) ((CompletableFuture) obj).join();
        }
    }
}
