/*
 * Reacts to the guide dialog closing, using flags kept on the shared GuideController. If the panel
 * should still appear and the entrance was one of the two control-guide modes, it switches the
 * controller to the multi-connect entrance. It then hands off to GuideRouteRunnable on the common
 * ForkJoinPool, which later posts GuideShowRunnable on the main thread. In every other case it may
 * finish the owning activity and resets the dialog state.
 */
package guide;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.fragment.app.Fragment;

import app.detail.DetailMainViewModel;
import ge.DismissNotifyDialogFragment;
import util.Logger2;

import java.util.concurrent.ForkJoinPool;

import com.oplus.melody.ui.component.control.guide.GuideConstants;

public final class GuideDismissListener implements DialogInterface.OnDismissListener {

    public final GuideController host;
    public final DismissNotifyDialogFragment fragment;

    public GuideDismissListener(GuideController guideController, DismissNotifyDialogFragment fragment) {
        this.host = guideController;
        this.fragment = fragment;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        GuideController controller = this.host;
        Fragment owner = this.fragment;
        Logger2.debug("GuideShowHelper", "initGuideView OnDismiss mIsFromGuideEntranceActivity = " + controller.shouldShowGuide + ", mShouldShowTurnAutoSwitchOn = " + controller.panelVisible + ", mGuideEntranceMode = " + controller.entranceMode);
        // This needs both panelVisible and a non-null fragment manager. If either is missing,
        // control falls through to the finish-and-reset path below.
        if (controller.panelVisible && controller.fragmentManager != null) {
            GuideConstants.EntranceMode entranceMode = controller.entranceMode;
            if (entranceMode == GuideConstants.EntranceMode.INTRO_CONTROL_GUIDE || entranceMode == GuideConstants.EntranceMode.INTRO_TRIANGLE_AND_CONTROL_GUIDE) {
                // The mode changes before the runnable runs. A later dismissal of the follow-up
                // panel then no longer matches these two modes, so it takes the finish path.
                controller.entranceMode = GuideConstants.EntranceMode.INTRO_OPEN_MULTI_CONNECT;
                ForkJoinPool.commonPool().execute(new GuideRouteRunnable(controller, 0));
                // Returning here skips both the finish and the flag-128 reset, so the dialog state
                // stays set while the next panel is prepared.
                return;
            }
        }
        // Otherwise the host activity finishes when shouldShowGuide is set, and the host always
        // clears its guide flag 128.
        if (controller.shouldShowGuide) {
            // If the fragment is already detached its activity is null, and nothing is finished.
            Activity activity = owner.getActivity();
            if (activity != null) {
                activity.finish();
            }
        }
        DetailMainViewModel host = controller.host;
        if (host != null) {
            host.updateDialogState(128, 0);
        }
    }
}
