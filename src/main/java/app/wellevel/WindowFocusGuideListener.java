/*
 * Watches the guide window's focus, and when focus is lost it rewinds the guide to page 0 and asks
 * WelleVelFragment to show its exit dialog. The handler returns early in any of these cases:
 * outside the com.heytap.headset app when WelleVelActivity is not the top component, when focus
 * was gained, while guideFinishing is set, while the fragment's dialog is showing, or in the
 * headset app when the view model reports isSupported.
 */
package app.wellevel;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.view.ViewTreeObserver;

import config.FontScaleConfig;

import btsdk.util.BtsdkUtils;

import com.oplus.melody.ui.component.control.guide.WelleVelActivity;
import com.oplus.melody.ui.component.control.guide.WelleVelFragment;

import java.util.List;
import java.util.Objects;

import util.AppContext;
import util.DeviceCheck;
import util.Logger2;


public final class WindowFocusGuideListener implements ViewTreeObserver.OnWindowFocusChangeListener {
    public final WelleVelFragment owner;

    public WindowFocusGuideListener(WelleVelFragment welleVelFragment) {
        this.owner = welleVelFragment;
    }

    @Override // android.view.ViewTreeObserver.OnWindowFocusChangeListener
    public final void onWindowFocusChanged(boolean hasFocus) {
        WelleVelFragment welleVelFragment = this.owner;
        int flag = WelleVelFragment.FLAG_NONE;
        BtsdkUtils.requireNonNullArg(welleVelFragment, "this$0");
        Context context = welleVelFragment.context;
        // The top-component check runs only when the fragment holds a context with a package name;
        // with a null fragment context it is skipped and handling continues.
        if (context != null && context.getPackageName() != null) {
            Context context2 = AppContext.context;
            if (context2 == null) {
                BtsdkUtils.throwUninitialized("context");
                throw null;
            }
            List<String> list = DeviceCheck.packageNames;
            if (!Objects.equals(context2.getPackageName(), "com.heytap.headset")) {
                String guideActivityName = WelleVelActivity.class.getName();
                ComponentName topComponent = FontScaleConfig.getTopComponentName();
                // Compares class names, so a null top component counts as not on top. For example,
                // outside the headset app, a focus change while some other activity is on top is
                // only logged.
                if (!BtsdkUtils.areEqual(guideActivityName, topComponent != null ? topComponent.getClassName() : null)) {
                    Logger2.info("WelleVelFragment", "onViewCreated: not melody top ");
                    return;
                }
            }
        }
        // Gaining focus never leads to the dialog, and a guide that is already finishing is left
        // alone.
        if (hasFocus || welleVelFragment.guideFinishing) {
            return;
        }
        Dialog dialog = welleVelFragment.dialog;
        // A dialog that is already showing blocks a second exit prompt.
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        Context context3 = AppContext.context;
        if (context3 == null) {
            BtsdkUtils.throwUninitialized("context");
            throw null;
        }
        List<String> list2 = DeviceCheck.packageNames;
        if (Objects.equals(context3.getPackageName(), "com.heytap.headset")) {
            WelleVelViewModel welleVelViewModel = welleVelFragment.viewModel;
            if (welleVelViewModel == null) {
                BtsdkUtils.throwUninitialized("mWelleVelVM");
                throw null;
            }
            if (welleVelViewModel.isSupported) {
                return;
            }
        }
        WelleVelViewModel welleVelViewModel2 = welleVelFragment.viewModel;
        if (welleVelViewModel2 == null) {
            BtsdkUtils.throwUninitialized("mWelleVelVM");
            throw null;
        }
        welleVelViewModel2.pageIndex.setValue(0);
        welleVelFragment.showGuideExitDialog();
    }
}
