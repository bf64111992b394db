/*
 * Turns a compound-button toggle into an action chosen by kind. Kind 0 logs the new state and,
 * only when checked, asks the ZaldaRioFragment to select its right tab. Any other kind drives the
 * auto-volume screen: it cancels the activity's previous request, sends the new on/off state for
 * the stored address through EarphoneRepository, and keeps the returned future on the activity. A
 * success goes to an AutoVolumeCallback and a failure to an error logger, so the activity's
 * mAutoVolumeFuture is the one piece of state each toggle reads and replaces.
 */
package app.listener;

import android.widget.CompoundButton;

import app.earphone.state.AutoVolumeCallback;
import btsdk.util.BtsdkUtils;
import com.oplus.melody.alive.component.health.module.ActionConsumer;
import com.oplus.melody.model.repository.earphone.EarphoneRepository;
import com.oplus.melody.model.repository.earphone.EarphoneValueMapper;
import com.oplus.melody.model.repository.earphone.SetCommandDTO;
import com.oplus.melody.ui.component.detail.autovolume.ControlAutoVolumeActivity;

import java.util.concurrent.CompletableFuture;

import util.Logger2;

/**
 * One listener serves two screens. A kind of 0 means the target is an ZaldaRioFragment; any
 * other kind means it is a ControlAutoVolumeActivity. A mismatched target fails at the cast.
 */
public final class CheckedChangeHandler implements CompoundButton.OnCheckedChangeListener {
    /**
     * Set once at construction; only 0 is tested, so every other value takes the auto-volume
     * branch.
     */
    public final int kind;
    public final Object target;

    public CheckedChangeHandler(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override // android.widget.CompoundButton.OnCheckedChangeListener
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        int type = this.kind;
        Object obj = this.target;
        switch (type) {
            case 0:
                ZaldaRioFragment zaldaRioFragment = (ZaldaRioFragment) obj;
                int tabIndex = ZaldaRioFragment.DEFAULT_TAB_INDEX;
                Logger2.log("ZaldaRioFragment", "onCheckedChanged:mRightCouiChip isChecked:" + isChecked);
                // Unchecking is logged but changes no tab.
                if (isChecked) {
                    zaldaRioFragment.selectRightTab();
                    return;
                }
                return;
            default:
                ControlAutoVolumeActivity controlAutoVolumeActivity = (ControlAutoVolumeActivity) obj;
                BtsdkUtils.requireNonNullArg(controlAutoVolumeActivity, "this$0");
                // Cancel any request still pending before sending the new state
                CompletableFuture<SetCommandDTO> completableFuture = controlAutoVolumeActivity.mAutoVolumeFuture;
                if (completableFuture != null) {
                    completableFuture.cancel(true);
                }
                // Requires the view model to be set before sending; if it is null,
                // throwUninitialized runs and then throw null raises a NullPointerException.
                if (controlAutoVolumeActivity.mAutoVolumeVM != null) {
                    String str = controlAutoVolumeActivity.mAddress;
                    // A null address ends the handler the same way, before any request is sent.
                    if (str == null) {
                        BtsdkUtils.throwUninitialized("mAddress");
                        throw null;
                    }
                    CompletableFuture<SetCommandDTO> autoVolumeEnable = EarphoneRepository.getInstance().setDeviceModeAsync(str, 28, isChecked);
                    BtsdkUtils.requireNonNullParam(autoVolumeEnable, "setAutoVolumeEnable(...)");
                    // The future is stored so that the next toggle can cancel it.
                    controlAutoVolumeActivity.mAutoVolumeFuture = autoVolumeEnable;
                    // The callback gets the same isChecked value that was sent.
                    autoVolumeEnable.thenAccept(new ActionConsumer(new AutoVolumeCallback(controlAutoVolumeActivity, isChecked), 7)).exceptionally(EarphoneValueMapper.autoVolumeErrorLogger);
                    return;
                }
                BtsdkUtils.throwUninitialized("mAutoVolumeVM");
                throw null;
        }
    }
}
