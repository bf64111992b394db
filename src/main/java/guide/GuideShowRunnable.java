/*
 * Two main-thread steps of the guide flow, chosen by type, sharing all state through the
 * GuideController. Type 0, posted by GuideRouteRunnable, puts the controller's start fragment into
 * the showGuide bottom-sheet panel and shows it as non-cancelable. Any other type decides after a
 * cancel whether the auto-switch panel should follow. If it should not and shouldShowGuide is set,
 * that step finishes the activity 300 ms later through GuideFinishRunnable.
 */
package guide;

import androidx.fragment.app.FragmentManager;

import com.oplus.melody.ui.component.control.guide.GuideConstants;

import app.detail.DetailMainViewModel;
import app.livedata.MelodyThreads;
import util.Logger2;

public final class GuideShowRunnable implements Runnable {

    public final int type;
    public final GuideController host;

    public GuideShowRunnable(GuideController guideController, int type) {
        this.type = type;
        this.host = guideController;
    }

    @Override
    public final void run() {
        switch (this.type) {
            case 0:
                GuideController controller = this.host;
                com.garberex.appcompat.panel.COUIBottomSheetDialogFragment panel = controller.showGuide;
                // Nothing happens when there is no panel.
                if (panel != null) {
                    FragmentManager fragmentManager = controller.fragmentManager;
                    // The panel is shown only when a fragment manager exists and is not destroyed.
                    // Otherwise this logs, clears the host's guide flag 128, and shows nothing.
                    if (fragmentManager != null && !fragmentManager.isDestroyed()) {
                        boolean isAdded = panel.isAdded();
                        Logger2.debug("GuideShowHelper", "show INTRO_OPEN_MULTI_CONNECT isAdded = " + isAdded);
                        // An already added panel is dismissed before it is shown again under the
                        // same tag.
                        if (panel.isAdded()) {
                            panel.dismiss();
                        }
                        panel.setMainPanelFragment(controller.startGuide);
                        // As a non-cancelable dialog, the panel is not closed by a back press or
                        // an outside tap.
                        panel.setCancelable(false);
                        FragmentManager fragmentManager2 = controller.fragmentManager;
                        panel.show(fragmentManager2, "dialog_fragment_tag");
                        return;
                    }
                    Logger2.log(5, "GuideShowHelper", "initGuideView mFragmentManager is " + controller.fragmentManager);
                    DetailMainViewModel host = controller.host;
                    if (host != null) {
                        host.updateDialogState(128, 0);
                        return;
                    }
                    return;
                }
                return;
            default:
                GuideController helper = this.host;
                GuideConstants.EntranceMode entranceMode = helper.entranceMode;
                // Here panelVisible is only raised, never cleared. It becomes true when the
                // entrance is a control-guide mode and the auto-switch prompt should show.
                if ((entranceMode == GuideConstants.EntranceMode.INTRO_CONTROL_GUIDE || entranceMode == GuideConstants.EntranceMode.INTRO_TRIANGLE_AND_CONTROL_GUIDE) && GuideUtils.shouldShowTurnAutoSwitchOn(helper.deviceAddress)) {
                    helper.panelVisible = true;
                    Logger2.debug("GuideShowHelper", "onCancelSelected mShouldShowTurnAutoSwitchOn is true!");
                }
                // GuideDismissListener reads the same panelVisible flag later, to choose between
                // routing to the multi-connect panel and finishing.
                if (!helper.panelVisible && helper.shouldShowGuide) {
                    MelodyThreads.SerialExecutors.mainHandler.postDelayed(new GuideFinishRunnable(helper, 1), 300);
                    return;
                }
                return;
        }
    }
}
