/*
 * Timer tick for a detecting page: each run increments the owner's tickCount, and once that
 * reaches 120, that run and every later one post ActionRunnable(this, 21) to the main thread.
 */
package app.briromex;

import app.livedata.MelodyThreads;
import capsule.ActionRunnable;

import java.util.TimerTask;

public class CountdownTask extends TimerTask {

    public final HearingEnhancementDetectingFragment owner;

    public CountdownTask(HearingEnhancementDetectingFragment owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void run() {
        if (++this.owner.tickCount >= 120) {
            MelodyThreads.runOnMainThread(new ActionRunnable(this, 21));
        }
    }
}
