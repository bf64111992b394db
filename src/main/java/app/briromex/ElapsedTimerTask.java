/*
 * A timer task that counts ticks in the fragment's resetCounter. Once the count reaches 120, it
 * posts a TaskRunnable of kind 13 to the main thread. With the one-second schedule from
 * DetectingTaskRunnable, that is about two minutes.
 */
package app.briromex;

import java.util.TimerTask;

import app.wellevel.TaskRunnable;
import app.livedata.MelodyThreads;

public class ElapsedTimerTask extends TimerTask {
    public final HearingEnhancementDetectingFragment2 fragment;

    public ElapsedTimerTask(HearingEnhancementDetectingFragment2 hearingEnhancementDetectingFragment2) {
        this.fragment = hearingEnhancementDetectingFragment2;
    }

    @Override // java.lang.Runnable, java.util.TimerTask
    public void run() {
        // The increment runs on the Timer's thread, not the main thread.
        int count = this.fragment.resetCounter + 1;
        this.fragment.resetCounter = count;
        // The counter keeps growing past 120, so every later tick posts to the main thread again.
        if (count < 120) {
            return;
        }
        MelodyThreads.runOnMainThread(new TaskRunnable(this, 13));
    }
}
