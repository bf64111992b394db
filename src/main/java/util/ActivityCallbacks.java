/*
 * A single instance counts started minus stopped activities to tell foreground from background,
 * and weakly remembers the most recently resumed activity. Every change to the count or the
 * reference happens under the instance lock, so isForeground and getResumedActivity may be called
 * from any thread.
 */
package util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.ref.WeakReference;

/**
 * Activity lifecycle callbacks of the app (registered once by AppConfig): counts the started
 * activities, so the app is in the foreground while at least one of them is started, and keeps the
 * last resumed activity.
 */
public final class ActivityCallbacks implements Application.ActivityLifecycleCallbacks {
    private static final ActivityCallbacks INSTANCE = new ActivityCallbacks();

    private int startedCount;
    /**
     * Weak, so holding it never keeps a finished activity alive; get can return null after garbage
     * collection even without a pause.
     */
    private WeakReference<Activity> resumedActivity = new WeakReference<>(null);

    private ActivityCallbacks() {
    }

    public static ActivityCallbacks getInstance() {
        return INSTANCE;
    }

    /** True while an activity of the app is started (visible). */
    public synchronized boolean isForeground() {
        return startedCount > 0;
    }

    /** The activity resumed last, or null once it has paused. */
    public synchronized Activity getResumedActivity() {
        return resumedActivity.get();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public synchronized void onActivityStarted(Activity activity) {
        startedCount++;
    }

    @Override
    public synchronized void onActivityResumed(Activity activity) {
        resumedActivity = new WeakReference<>(activity);
    }

    @Override
    public synchronized void onActivityPaused(Activity activity) {
        // The reference is cleared only if the paused activity is the one stored, so a late pause
        // of an older activity leaves a newer resumed one in place.
        if (resumedActivity.get() == activity) {
            resumedActivity = new WeakReference<>(null);
        }
    }

    @Override
    public synchronized void onActivityStopped(Activity activity) {
        // A stop whose start was not counted keeps the count at zero instead of making it
        // negative.
        if (startedCount > 0) {
            startedCount--;
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
