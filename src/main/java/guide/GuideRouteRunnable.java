/*
 * Background step that switches the guide to the multi-connect entrance. GuideDismissListener runs
 * it with type 0 on the common ForkJoinPool. It writes the route value and a reboot flag into the
 * controller's shared arguments bundle, attaches that bundle to the start fragment, then posts
 * GuideShowRunnable to the main handler after 600 ms. Any other type finishes the panel's activity
 * instead.
 */
package guide;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import app.livedata.MelodyThreads;

public final class GuideRouteRunnable implements Runnable {

    public final int type;
    public final GuideController host;

    public GuideRouteRunnable(GuideController guideController, int type) {
        this.type = type;
        this.host = guideController;
    }

    @Override
    public final void run() {
        switch (this.type) {
            case 0:
                GuideController controller = this.host;
                controller.arguments.putString("route_value", "INTRO_OPEN_MULTI_CONNECT");
                // The reboot check runs here, off the main thread, before the arguments are
                // attached.
                controller.arguments.putBoolean("route_value2", GuideUtils.needsRebootForObveTo(controller.deviceAddress));
                Fragment fragment = controller.startGuide;
                if (fragment != null) {
                    // The arguments are attached only when startGuide exists, but the show step is
                    // posted either way.
                    fragment.setArguments(controller.arguments);
                }
                // The show step goes to the main handler because fragment transactions must run on
                // the main thread.
                MelodyThreads.SerialExecutors.mainHandler.postDelayed(new GuideShowRunnable(controller, 0), 600);
                return;
            default:
                GuideController helper = this.host;
                Fragment fragment2 = helper.showGuide;
                if (fragment2 != null) {
                    Activity activity = fragment2.getActivity();
                    if (activity != null) {
                        activity.finish();
                        return;
                    }
                    return;
                }
                return;
        }
    }
}
