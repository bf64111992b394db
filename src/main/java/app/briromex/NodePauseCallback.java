/*
 * Consumes the result of pausing the current detection node, with two follow-ups chosen by type. A
 * status of 0 counts as success. On success, type 0 posts a DetectingTaskRunnable of type 1 after
 * 50 ms to record the node and move on. Any other type sends the current task's enhancement info.
 * Any other status is logged with the stringified command, and nothing else happens.
 */
package app.briromex;

import com.oplus.melody.model.repository.earphone.SetCommandDTO;

import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;

import util.Logger2;

public final class NodePauseCallback implements Consumer {
    public final int type;
    public final HearingEnhancementDetectingFragment2 fragment;

    public NodePauseCallback(HearingEnhancementDetectingFragment2 hearingEnhancementDetectingFragment2, int type) {
        this.type = type;
        this.fragment = hearingEnhancementDetectingFragment2;
    }

    @Override // java.util.function.Consumer
    public final void accept(Object obj) {
        if (this.type == 0) {
            HearingEnhancementDetectingFragment2 hearingEnhancementDetectingFragment2 = this.fragment;
            SetCommandDTO setCommandDTO = (SetCommandDTO) obj;
            List<Integer> list = HearingEnhancementDetectingFragment2.DETECT_VALUES;
            Objects.requireNonNull(hearingEnhancementDetectingFragment2);
            // The DTO is dereferenced without a null check, so a null result throws here.
            if (setCommandDTO.getSetCommandStatus() == 0) {
                Logger2.debug("HearingEnhancementDetectingFragmentV2", "clickNext pauseCurrentNode success.");
                // The 50 ms delay puts the recording on the handler's queue instead of running it
                // inside this callback.
                hearingEnhancementDetectingFragment2.handler.postDelayed(new DetectingTaskRunnable(hearingEnhancementDetectingFragment2, 1), 50L);
            } else {
                Logger2.log(5, "HearingEnhancementDetectingFragmentV2", "clickNext pauseCurrentNode failed, setCommandState:" + Logger2.stringify(setCommandDTO));
            }
        } else {
            HearingEnhancementDetectingFragment2 hearingEnhancementDetectingFragment22 = this.fragment;
            SetCommandDTO setCommandDTO2 = (SetCommandDTO) obj;
            List<Integer> list2 = HearingEnhancementDetectingFragment2.DETECT_VALUES;
            Objects.requireNonNull(hearingEnhancementDetectingFragment22);
            if (setCommandDTO2.getSetCommandStatus() == 0) {
                Logger2.debug("HearingEnhancementDetectingFragmentV2", "switchChooseNode pauseCurrentNode success. start switchCurrentNodeEnhancementInfo");
                // currentTask is read when the pause completes, not when the pause was requested.
                hearingEnhancementDetectingFragment22.sendNodeEnhancementInfo(hearingEnhancementDetectingFragment22.currentTask);
            } else {
                Logger2.log(5, "HearingEnhancementDetectingFragmentV2", "switchChooseNode pauseCurrentNode failed, setCommandState:" + Logger2.stringify(setCommandDTO2));
            }
        }
    }
}
