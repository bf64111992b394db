/*
 * Lets code that has no screen reference reach the current activity through one static instance.
 */
package app.proxy;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * Process-wide hook of the Melody screens. app.helper.MelodyInstanceReflector writes its single
 * instance into sMelodyInstance by reflection; every MelodyBaseActivity attaches itself in onCreate,
 * so the hook always knows the screen created last (held weakly, it never keeps a screen alive).
 */
public class MelodyBaseProxy {
    public static volatile MelodyBaseProxy sMelodyInstance;

    /**
     * Volatile, so a reference that attach swaps in on one thread is seen by getAttachedActivity
     * on another; each attach replaces the previous one.
     */
    private volatile WeakReference<Activity> attachedActivity = new WeakReference<>(null);

    public void attach(Activity activity) {
        attachedActivity = new WeakReference<>(activity);
    }

    /** The activity attached last, or null once it has been collected or none was attached. */
    public Activity getAttachedActivity() {
        return attachedActivity.get();
    }
}
