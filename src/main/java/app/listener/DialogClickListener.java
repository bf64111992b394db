/*
 * Routes dialog clicks by mType. Type 0 opens one of two music apps by package name for the first
 * two list items, type 1 hands the click to AutoFirmwareUpdateItem, and type 2 turns on the
 * firmware auto switch for the device and tracks the click. Any other type passes detection
 * results to the fragment. The casts are unchecked, so a mismatched target or argument fails only
 * on click.
 */
package app.listener;

import android.content.Context;
import android.content.DialogInterface;

import app.briromex.HearingEnhancementDetectingFragment;
import app.track.AppTrackHelper;
import app.ui.firmware.FirmwareUpgradeFragment;
import app.ui.firmware.FirmwareUpgradeViewModel;

import btsdk.util.BtsdkUtils;

import com.oplus.melody.ui.component.detail.automaticfirmwareupdate.AutoFirmwareUpdateItem;

import zalledor.EarphoneStatus;

import feature.EqFeature;

import util.Logger2;

import java.util.ArrayList;
import java.util.Objects;

public final class DialogClickListener implements DialogInterface.OnClickListener {
    public final int mType;
    public final Object mTarget;
    public final Object mArgument;

    public DialogClickListener(Object target, Object data, int type) {
        mType = type;
        mTarget = target;
        mArgument = data;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (mType) {
            case 0:
                BaseZaldaRioFragment baseZaldaRioFragment = (BaseZaldaRioFragment) mTarget;
                Context context = (Context) mArgument;
                Objects.requireNonNull(baseZaldaRioFragment);
                // Negative which values are dialog buttons, not list items, so they open nothing,
                // and neither does a null context; items 2 and above open nothing either.
                if (context != null && which >= 0) {
                    if (which == 0) {
                        baseZaldaRioFragment.openMusicApp(context, "com.netease.cloudmusic");
                    } else if (which == 1) {
                        baseZaldaRioFragment.openMusicApp(context, "com.kugou.android");
                    }
                }
                // Dismisses in every case above, even when no app was opened.
                dialog.dismiss();
                return;
            case 1:
                AutoFirmwareUpdateItem.handleDialogClick((AutoFirmwareUpdateItem) mTarget, (String) mArgument, dialog, which);
                return;
            case 2:
                EarphoneStatus earphoneStatus = (EarphoneStatus) mTarget;
                FirmwareUpgradeFragment firmwareUpgradeFragment = (FirmwareUpgradeFragment) mArgument;
                BtsdkUtils.requireNonNullArg(earphoneStatus, "$deviceVersion");
                BtsdkUtils.requireNonNullArg(firmwareUpgradeFragment, "this$0");
                // Logs the address in masked form only.
                Logger2.debug("FirmwareUpgradeFragment", "showTurnOnAutoSwitch onTurnOnClick " + Logger2.maskAddress(earphoneStatus.getMacAddress()));
                FirmwareUpgradeViewModel viewModel = firmwareUpgradeFragment.getViewModel();
                // A null view model skips only the setting; the click is still tracked below.
                if (viewModel != null) {
                    String addr = earphoneStatus.getMacAddress();
                    BtsdkUtils.requireNonNullParam(addr, "getMacAddress(...)");
                    // Passes 1 for this address.
                    viewModel.setAutoSwitch(addr, 1);
                }
                String productId = earphoneStatus.getProductId();
                String addr2 = earphoneStatus.getMacAddress();
                // The version is worked out by the fragment from the device status.
                String firmwareVersion = firmwareUpgradeFragment.getCurrentVersion(earphoneStatus);
                EqFeature feature = EqFeature.FIRMWARE_AUTO_SWITCH_GUIDE;
                // Tracked with the fixed values 47 and "1", together with product id, address and
                // version.
                AppTrackHelper.trackFunClick(productId, addr2, firmwareVersion, 47, "1");
                return;
            default:
                HearingEnhancementDetectingFragment hearingEnhancementDetectingFragment = (HearingEnhancementDetectingFragment) mTarget;
                ArrayList results = (ArrayList) mArgument;
                hearingEnhancementDetectingFragment.onDetectionComplete(results);
                return;
        }
    }
}
