/*
 * Runs delayed work for WelleVelFragment, chosen by the case index given at construction. Index 0
 * drops the keep-screen-on window flag on the main thread and logs the timeout. Every other index,
 * such as the 1 scheduled by DialogActionListener, opens the guide entrance route for the
 * fragment's device, but only when guide exit is enabled and GuideUtils says the auto-switch
 * prompt should be shown.
 */
package app.wellevel;

import android.app.Activity;
import android.content.Context;

import androidx.fragment.app.Fragment;

import btsdk.util.BtsdkUtils;

import com.oplus.melody.ui.component.control.guide.WelleVelFragment;

import java.util.List;

import app.livedata.MelodyThreads;
import navigation.MelodyUiManager;
import guide.GuideUtils;
import util.AppContext;
import util.DeviceCheck;
import util.Logger2;
import android.view.WindowManager;

public final class GuideTimeoutRunnable implements Runnable {
    public final int caseIndex;
    public final WelleVelFragment owner;

    public GuideTimeoutRunnable(WelleVelFragment welleVelFragment, int caseIndex) {
        this.caseIndex = caseIndex;
        this.owner = welleVelFragment;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.caseIndex) {
            case 0:
                Fragment fragment = this.owner;
                int flag = WelleVelFragment.FLAG_NONE;
                BtsdkUtils.requireNonNullArg(fragment, "this$0");
                Activity activity = fragment.getActivity();
                List<String> list = DeviceCheck.packageNames;
                // The null checks run on whatever thread executes this runnable, while the flag
                // itself is cleared on the main thread, where the lambda calls getWindow() again.
                if (activity != null && activity.getWindow() != null) {
                    MelodyThreads.runOnMainThread(() -> activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON));
                }

                // The timeout is logged even when no activity was attached.
                Logger2.debug("WelleVelFragment", "time out clearScreenOn");
                return;
            default:
                WelleVelFragment welleVelFragment = this.owner;
                int flagNone = WelleVelFragment.FLAG_NONE;
                BtsdkUtils.requireNonNullArg(welleVelFragment, "this$0");
                // Both conditions must hold; otherwise the runnable ends without navigating.
                if (welleVelFragment.guideExitEnabled && GuideUtils.shouldShowTurnAutoSwitchOn(welleVelFragment.deviceMac)) {
                    Logger2.debug("WelleVelFragment", "showGuideExitDialog router GUIDE_ENTRANCE");
                    // The route carries the fragment's device MAC, product id, device name and
                    // product colour, plus the fixed route value INTRO_OPEN_MULTI_CONNECT.
                    MelodyUiManager.Navigator navigatorBuildRoute = MelodyUiManager.getInstance().buildRoute("/home/guide_entrance");
                    navigatorBuildRoute.withArgument("device_mac_info", welleVelFragment.deviceMac);
                    navigatorBuildRoute.withArgument("product_id", welleVelFragment.productId);
                    navigatorBuildRoute.withArgument("device_name", welleVelFragment.deviceName);
                    navigatorBuildRoute.withArgument("product_color", welleVelFragment.productColor);
                    navigatorBuildRoute.withArgument("route_value", "INTRO_OPEN_MULTI_CONNECT");
                    // Navigation goes through the application-wide context rather than the
                    // fragment's activity; if that context was never set, the run ends in an
                    // exception instead.
                    Context context = AppContext.context;
                    if (context != null) {
                        navigatorBuildRoute.navigateInternal(context, null, -1);
                    } else {
                        BtsdkUtils.throwUninitialized("context");
                        throw null;
                    }
                }
                break;
        }
    }
}
