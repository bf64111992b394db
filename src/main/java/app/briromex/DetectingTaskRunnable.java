/*
 * A Runnable with two jobs on the detecting fragment, chosen by type. Type 0 disables the previous
 * button, advances to the next task, and schedules an ElapsedTimerTask every second after a
 * one-second delay. Any other type finishes the current node. It builds a HearingDetectInfoDTO
 * from the current task's device type, dB type and converted dB value, and stores it under a
 * "deviceType|dbType" key. It then resets the index and dB value, advances to the next task,
 * refreshes the progress text and re-enables clicks.
 */
package app.briromex;

import android.app.Dialog;

import com.oplus.melody.model.repository.briromex.HearingDetectInfoDTO;

import java.util.Timer;

import util.Logger2;

public final class DetectingTaskRunnable implements Runnable {
    public final int type;
    public final HearingEnhancementDetectingFragment2 fragment;

    public DetectingTaskRunnable(HearingEnhancementDetectingFragment2 hearingEnhancementDetectingFragment2, int type) {
        this.type = type;
        this.fragment = hearingEnhancementDetectingFragment2;
    }

    @Override // java.lang.Runnable
    public final void run() {
        if (this.type == 0) {
            HearingEnhancementDetectingFragment2 hearingEnhancementDetectingFragment2 = this.fragment;
            hearingEnhancementDetectingFragment2.prevButton.setEnabled(false);
            hearingEnhancementDetectingFragment2.switchToNextTask(true);
            // The Timer is created lazily and reused, but every type-0 run schedules another
            // ElapsedTimerTask on it.
            if (hearingEnhancementDetectingFragment2.timer == null) {
                hearingEnhancementDetectingFragment2.timer = new Timer();
            }
            hearingEnhancementDetectingFragment2.timer.schedule(new ElapsedTimerTask(hearingEnhancementDetectingFragment2), 1000L, 1000L);
        } else {
            HearingEnhancementDetectingFragment2 hearingEnhancementDetectingFragment22 = this.fragment;
            HearingEnhancementDetectingFragment2.DetectingTaskInfo detectingTaskInfo = hearingEnhancementDetectingFragment22.currentTask;
            if (detectingTaskInfo != null) {
                Dialog dialog = hearingEnhancementDetectingFragment22.generatingDialog;
                // Recording is skipped when there is no current task or while the generating
                // dialog is showing; both cases fall through to the error log below.
                if (dialog == null || !dialog.isShowing()) {
                    HearingDetectInfoDTO hearingDetectInfoDTO = new HearingDetectInfoDTO();
                    hearingDetectInfoDTO.setDeviceType(hearingEnhancementDetectingFragment22.currentTask.deviceType);
                    hearingDetectInfoDTO.setType(hearingEnhancementDetectingFragment22.currentTask.dbType);
                    hearingDetectInfoDTO.setDbValue(hearingEnhancementDetectingFragment22.getDetectResultValue(hearingEnhancementDetectingFragment22.dbValue));
                    Logger2.debug("HearingEnhancementDetectingFragmentV2", "clickNext current node task test complete, info:" + hearingDetectInfoDTO);
                    // Because results are keyed by device and dB type, repeating a node overwrites
                    // its earlier result; for example, device 1 with type 2 is always stored under
                    // "1|2".
                    hearingEnhancementDetectingFragment22.detectInfoMap.put(hearingEnhancementDetectingFragment22.currentTask.deviceType + "|" + hearingEnhancementDetectingFragment22.currentTask.dbType, hearingDetectInfoDTO);
                    // The index and dB value are reset before switchToNextTask and
                    // refreshProgressText run, so the next node and the progress text start from
                    // 10 and -25.
                    hearingEnhancementDetectingFragment22.currentIndex = 10;
                    hearingEnhancementDetectingFragment22.dbValue = -25;
                    hearingEnhancementDetectingFragment22.switchToNextTask(false);
                    hearingEnhancementDetectingFragment22.refreshProgressText();
                    // buttonClickable is set back to true only on this path; the logged failure
                    // path leaves it unchanged.
                    hearingEnhancementDetectingFragment22.buttonClickable = true;
                    return;
                }
            }
            Logger2.log(6, "HearingEnhancementDetectingFragmentV2", "clickNext current task is null or dialog showing, return. currentTaskInfo: " + hearingEnhancementDetectingFragment22.currentTask);
        }
    }
}
