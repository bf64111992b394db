/*
 * Posted task that finishes the activity hosting the controller's guide panel. Both type branches
 * do the same work: read showGuide, get its activity and finish it, returning quietly when the
 * fragment or the activity is null. GuideShowRunnable posts it with type 1 after a 300 ms delay.
 */
package guide;

import android.app.Activity;

import androidx.fragment.app.Fragment;

public final class GuideFinishRunnable implements Runnable {

    public final int type;
    public final GuideController host;

    public GuideFinishRunnable(GuideController guideController, int type) {
        this.type = type;
        this.host = guideController;
    }

    @Override
    public final void run() {
        switch (this.type) {
            case 0:
                GuideController controller = this.host;
                // showGuide is read when the task runs, not when it is built, so a panel replaced
                // in between is the one whose activity ends.
                Fragment fragment2 = controller.showGuide;
                if (fragment2 != null) {
                    Activity activity = fragment2.getActivity();
                    if (activity != null) {
                        activity.finish();
                        return;
                    }
                    return;
                }
                return;
            default:
                GuideController helper = this.host;
                Fragment fragment3 = helper.showGuide;
                if (fragment3 != null) {
                    Activity hostActivity = fragment3.getActivity();
                    if (hostActivity != null) {
                        hostActivity.finish();
                        return;
                    }
                    return;
                }
                return;
        }
    }
}
