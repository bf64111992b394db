package guide;

import android.widget.FrameLayout;

import androidx.fragment.app.FragmentManager;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.oplus.melody.ui.component.control.guide.GuideConstants;

import callback.ProxyCallback;
import app.livedata.SerialExecutors;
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
        // Type 0 shows the multi-connect panel; any other type handles a cancel.
        switch (this.type) {
            case 0:
                GuideController controller = this.host;
                com.garberex.appcompat.panel.COUIBottomSheetDialogFragment panel = controller.showGuide;
                if (panel != null) {
                    FragmentManager fragmentManager = controller.fragmentManager;
                    // The panel is shown only when a fragment manager exists and its D flag is
                    // false. Otherwise this logs, notifies the host with 128, and shows nothing.
                    if (fragmentManager != null && !fragmentManager.D) {
                        boolean isAdded = panel.T();
                        Logger2.debug("GuideShowHelper", "show INTRO_OPEN_MULTI_CONNECT isAdded = " + isAdded);
                        // An already added panel goes through Y0 before it is shown again under
                        // the same tag.
                        if (panel.T()) {
                            panel.Y0();
                        }
                        // Content is startGuide, whose arguments GuideRouteRunnable filled with
                        // the multi-connect route values.
                        panel.z0 = controller.startGuide;
                        panel.V0(false);
                        if (panel.G0) {
                            panel.G0 = false;
                            BottomSheetBehavior<FrameLayout> bottomSheetBehavior = panel.v0;
                            if (bottomSheetBehavior != null) {
                                bottomSheetBehavior.q(false);
                            }
                        }
                        FragmentManager fragmentManager2 = controller.fragmentManager;
                        panel.X0(fragmentManager2, "dialog_fragment_tag");
                        return;
                    }
                    Logger2.log(5, "GuideShowHelper", "initGuideView mFragmentManager is " + controller.fragmentManager);
                    ProxyCallback proxyCallback = controller.host;
                    if (proxyCallback != null) {
                        proxyCallback.notifyChanged(128, 0);
                        return;
                    }
                    return;
                }
                return;
            default:
                GuideController helper = this.host;
                GuideConstants.EntranceMode entranceMode = helper.entranceMode;
                // In the control-guide modes, an eligible auto switch sets panelVisible, so the
                // dismiss listener chains to multi-connect instead of finishing.
                if ((entranceMode == GuideConstants.EntranceMode.INTRO_CONTROL_GUIDE || entranceMode == GuideConstants.EntranceMode.INTRO_TRIANGLE_AND_CONTROL_GUIDE) && GuideUtils.shouldShowTurnAutoSwitchOn(helper.deviceAddress)) {
                    helper.panelVisible = true;
                    Logger2.debug("GuideShowHelper", "onCancelSelected mShouldShowTurnAutoSwitchOn is true!");
                }
                // With no panel pending and a guide-entrance launch, the activity finishes after
                // 300 ms.
                if (!helper.panelVisible && helper.shouldShowGuide) {
                    SerialExecutors.Main.handler.postDelayed(new GuideFinishRunnable(helper, 1), 300);
                    return;
                }
                return;
        }
    }
}
