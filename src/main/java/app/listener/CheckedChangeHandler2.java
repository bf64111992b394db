/*
 * Routes a compound button's checked state to one of three targets, chosen by the type given at
 * construction. Type 0 selects the left ear tab of a ZaldaRioFragment, but only when the button
 * becomes checked. Type 1 saves the firmware auto-switch setting through the fragment's view
 * model; when the switch is turned off, it also cancels an upgrade that is running in the
 * background. Any other type picks between the two child modes of a noise reduction item. The
 * target is cast without a check, so each listener must be built with the matching type and
 * target.
 */
package app.listener;

import android.widget.CompoundButton;

import btsdk.util.BtsdkUtils;

import diagnosis.ProductConfig;

import firmware.FirmwareUpgradeManager;

import noisereduction.NoiseReductionChildItem;

import app.ui.firmware.FirmwareUpgradeFragment;
import app.ui.firmware.FirmwareUpgradeViewModel;

import util.Logger2;

import java.util.List;
import java.util.Objects;

// Shared checked-change listener; type selects the ear tab chip, the firmware switch or the noise reduction switch.
public final class CheckedChangeHandler2 implements CompoundButton.OnCheckedChangeListener {
    /**
     * Only 0 and 1 are tested; every other value takes the noise reduction branch.
     */
    public final int type;
    public final Object target;

    /**
     * The target must be an instance of the class that its type's branch casts to, or
     * onCheckedChanged throws ClassCastException.
     */
    public CheckedChangeHandler2(Object target, int type) {
        this.type = type;
        this.target = target;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean z10) {
        int i10 = this.type;
        int i11 = 0;
        switch (i10) {
            case 0:
                ZaldaRioFragment zaldaRioFragment = (ZaldaRioFragment) this.target;
                int i12 = ZaldaRioFragment.DEFAULT_TAB_INDEX;
                Objects.requireNonNull(zaldaRioFragment);
                Logger2.d("ZaldaRioFragment", "onCheckedChanged:mLeftCouiChip isChecked:" + z10);
                // Unchecking is ignored here. selectLeftTab returns early when the left tab is
                // already current, so a repeated check does nothing.
                if (z10) {
                    zaldaRioFragment.selectLeftTab();
                    return;
                }
                return;
            case 1:
                FirmwareUpgradeFragment firmwareUpgradeFragment = (FirmwareUpgradeFragment) this.target;
                int i13 = FirmwareUpgradeFragment.NO_FLAG;
                BtsdkUtils.requireNonNullArg(firmwareUpgradeFragment, "this$0");
                Logger2.d("FirmwareUpgradeFragment", "onSwitchChange checked=" + z10);
                FirmwareUpgradeViewModel firmwareViewModel = firmwareUpgradeFragment.getViewModel();
                // Without a view model the setting is not saved, and the cancel step below is
                // skipped as well.
                if (firmwareViewModel != null) {
                    String str = firmwareUpgradeFragment.getMacAddress();
                    BtsdkUtils.requireNonNull(str);
                    // The setting is stored per MAC address as 1 for checked and 0 for unchecked.
                    firmwareViewModel.setAutoSwitch(str, z10 ? 1 : 0);
                }
                // Only turning the switch off can lead to a cancel; turning it on just stores the
                // setting.
                if (!z10) {
                    if (firmwareUpgradeFragment.getViewModel() != null) {
                        String str2 = firmwareUpgradeFragment.getMacAddress();
                        BtsdkUtils.requireNonNull(str2);
                        FirmwareUpgradeManager firmwareUpgradeManager = FirmwareUpgradeManager.getInstance();
                        BtsdkUtils.requireNonNullParam(firmwareUpgradeManager, "getInstance(...)");
                        boolean z11 = false;
                        // A background upgrade is detected only when both values match exactly.
                        // For example, progress 2 with state 1 sets z11, which sets i11 to 1;
                        // progress 2 with any other state leaves i11 at 0.
                        if (firmwareUpgradeManager.getUpgradeProgress(str2) == 2 && 1 == firmwareUpgradeManager.getUpgradeState(str2)) {
                            z11 = true;
                        }
                        Logger2.d("FirmWareUpgradeViewModel", "isBackgroundUpgrading " + z11 + " " + Logger2.maskAddress(str2));
                        if (z11) {
                            i11 = 1;
                        }
                    }
                    // The view model is read again here, so a cancel also needs it to still be
                    // non-null at this point.
                    if (i11 == 0 || (firmwareViewModel = firmwareUpgradeFragment.getViewModel()) == null) {
                        return;
                    }
                    FirmwareUpgradeManager.getInstance().cancelUpgrade(firmwareUpgradeFragment.getMacAddress());
                    return;
                }
                return;
            default:
                NoiseReductionChildItem noiseReductionChildItem = (NoiseReductionChildItem) this.target;
                BtsdkUtils.requireNonNullArg(noiseReductionChildItem, "this$0");
                List<ProductConfig.NoiseReductionMode> childrenMode = noiseReductionChildItem.getMode().getChildrenMode();
                // Only a mode with exactly two children maps onto the switch: checked picks index
                // 1 and unchecked picks index 0. With one or three children, the change is
                // dropped.
                if (childrenMode.size() == 2) {
                    if (z10) {
                        NoiseReductionChildItem.ItemClickListener itemClickListener = noiseReductionChildItem.getListener();
                        // With no listener registered, the chosen mode is not reported anywhere.
                        if (itemClickListener != null) {
                            itemClickListener.onModeSelected(noiseReductionChildItem, childrenMode.get(1));
                            return;
                        }
                        return;
                    }
                    NoiseReductionChildItem.ItemClickListener itemClickListener2 = noiseReductionChildItem.getListener();
                    if (itemClickListener2 != null) {
                        itemClickListener2.onModeSelected(noiseReductionChildItem, childrenMode.get(0));
                        return;
                    }
                    return;
                }
                return;
        }
    }
}
