/*
 * Handles the dismiss click on the guide. It tells the fragment's listener to dismiss, turns off
 * the auto-switch-link prompt for the item's address, and queues tracking of the click. Only the
 * fragment is null-checked. An item with a null address gets only the dismiss.
 */
package app.wellevel;

import android.view.View;

import app.helper.MelodyPreferences;
import app.track.AppTrackHelper;
import com.oplus.melody.model.repository.earphone.EarCapabilityUtils;
import btsdk.util.BtsdkUtils;
import com.oplus.melody.ui.component.control.guide.GuideConstants;

import java.util.concurrent.ForkJoinPool;

public final class GuideClickListener implements View.OnClickListener {
    public final GuideConstants.GuideFragment guideFragment;
    public final GuideConstants.GuideItem device;
    public final WelleVelViewModel viewModel;

    public GuideClickListener(GuideConstants.GuideFragment guideFragment, GuideConstants.GuideItem guideItem, WelleVelViewModel welleVelViewModel) {
        this.guideFragment = guideFragment;
        this.device = guideItem;
        this.viewModel = welleVelViewModel;
    }

    @Override
    public final void onClick(View view) {
        GuideConstants.GuideFragment guideFragment = this.guideFragment;
        GuideConstants.GuideItem guideItem = this.device;
        WelleVelViewModel welleVelViewModel = this.viewModel;
        BtsdkUtils.requireNonNullArg(guideFragment, "this$0");
        // The listener is read from the fragment at click time, so a listener attached after this
        // object was built is still notified.
        GuideConstants.GuideListener guideListener = guideFragment.listener;
        if (guideListener != null) {
            guideListener.onDismiss();
        }
        // With a null address neither the preference nor the tracking is touched.
        String address = guideItem.getAddress();
        if (address != null) {
            // The preference is saved before the tracking task is queued, so it stays stored even
            // if the background tracking fails.
            MelodyPreferences.setShouldShowTurnAutoSwitchLinkOnDialog(address, false);
            // The view model work runs on the common ForkJoinPool, off the main thread.
            // It tracks the "not now" click (fun click 46, value "0") with the earphone's firmware version.
            ForkJoinPool.commonPool().execute(() -> AppTrackHelper.trackFunClick(guideItem.device.getProductId(), address,
                    EarCapabilityUtils.getFirmwareVersion(welleVelViewModel.getEarphone(address)), 46, "0"));
        }
    }
}
