/*
 * Five callbacks, one for each activity stage from start to destroy, each given the activity.
 * There is no hook for onCreate, and each implementation decides what every stage does.
 */
package ui.base;

import android.app.Activity;

/**
 * Lifecycle hooks that beta and RC builds load by class name (DemoBetaLifecycleImpl,
 * DemoRcLifecycleImpl) and that MelodyBaseActivity calls from each of its lifecycle methods.
 */
public interface LifecycleHelper {
    void onStart(Activity activity);

    void onResume(Activity activity);

    void onPause(Activity activity);

    void onStop(Activity activity);

    void onDestroy(Activity activity);
}
