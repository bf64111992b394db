/*
 * Runnable that carries out one deferred action. Mode 0 treats target as the list fragment and
 * argument as its switch, and shows the usage error only if the hosting Activity is still alive
 * and the fragment is attached. Any other mode calls perform on a ContextAction, passing the
 * argument as the Context.
 */
package app.briromex;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import app.cache.ContextAction;

import com.garberex.appcompat.couiswitch.COUISwitch;

public final class DeferredActionRunnable implements Runnable {
    public final int mode;
    public final Object target;
    public final Object argument;

    public DeferredActionRunnable(Object target, Object argument, int mode) {
        this.mode = mode;
        this.target = target;
        this.argument = argument;
    }

    @Override // java.lang.Runnable
    public final void run() {
        Activity activity;
        switch (this.mode) {
            case 0:
                HearingEnhancementListFragment hearingEnhancementListFragment = (HearingEnhancementListFragment) this.target;
                COUISwitch couiSwitch = (COUISwitch) this.argument;
                Context context = hearingEnhancementListFragment.mActivity;
                // Unwrap the context until the hosting Activity is found.
                while (true) {
                    // A context that is not a ContextWrapper ends the search with no Activity;
                    // Activity is itself a ContextWrapper, so it always passes this test and is
                    // caught by the next one.
                    if (!(context instanceof ContextWrapper)) {
                        activity = null;
                        break;
                    } else if (!Activity.class.isInstance(context)) {
                        // Example: a ContextThemeWrapper around an Activity takes one unwrap step
                        // before the Activity is found.
                        context = ((ContextWrapper) context).getBaseContext();
                    } else {
                        activity = (Activity) context;
                        break;
                    }
                }
                // When this runs, the Activity may be finishing or destroyed, or the fragment
                // detached; in those cases nothing is shown.
                boolean unavailable = activity == null || activity.isFinishing() || activity.isDestroyed();
                if (!unavailable && hearingEnhancementListFragment.isAdded()) {
                    hearingEnhancementListFragment.showUsageError(couiSwitch);
                    return;
                }
                return;
            default:
                ((ContextAction) this.target).perform((Context) this.argument);
                return;
        }
    }
}
