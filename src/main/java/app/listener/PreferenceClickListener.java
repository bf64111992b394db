/*
 * Preference click dispatcher keyed on mType. Type 0 reopens the noise-control multi-select dialog
 * of a BaseZaldaRioFragment and posts the selected action to its view model. Type 1 opens a
 * device-info activity by class name. Types 2 to 6 and every higher value hand the click to a
 * static handlePreferenceClick of the matching item class and return its result unchanged. Casts
 * of mTarget are unchecked, so a mismatched target fails only when clicked.
 */
package app.listener;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;

import androidx.preference.Preference;

import app.helper.OperatorClickGuard;

import app.livedata.LiveDataExtensionsKt;

import btsdk.util.BtsdkUtils;

import com.oplus.melody.ui.component.control.preference.CustomMultiSelectPreference;
import com.oplus.melody.ui.component.detail.automaticfirmwareupdate.AutoFirmwareUpdateItem;
import com.oplus.melody.ui.component.detail.autoswitchlink.AutoSwitchLinkItemUi;
import com.oplus.melody.ui.component.detail.fitdetection.FitDetectionItem;
import com.oplus.melody.ui.component.detail.freedialog.FreeDialogItem;
import com.oplus.melody.ui.component.detail.spatialaudio.SpatialAudioItem;
import com.oplus.melody.ui.component.detail.tonequality.HiQualityAudioItem;

import melody.about.AboutFragment;

import util.Logger2;
import util.ReceiverRegistrar;

import java.util.Objects;

public final class PreferenceClickListener implements Preference.OnPreferenceClickListener {
    public final int mType;
    public final Object mTarget;

    public PreferenceClickListener(Object target, int type) {
        mType = type;
        mTarget = target;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        switch (mType) {
            case 0: {
                BaseZaldaRioFragment fragment = (BaseZaldaRioFragment) mTarget;
                Objects.requireNonNull(fragment);
                boolean handled = true;
                // A fast double click returns false, so the click counts as unhandled, and logs at
                // level 5.
                if (OperatorClickGuard.isFastDoubleClick()) {
                    Logger2.log(5, "BaseZaldaRioFragment",
                            "setCustomMultiSelectPreference click too frequently, return");
                    handled = false;
                } else {
                    // getActivity is null while the fragment is detached; then nothing happens,
                    // but true is still returned.
                    Context context = fragment.getActivity();
                    if (context != null) {
                        // 沿 ContextWrapper 链查找所在的 Activity
                        Activity activity;
                        // Unwraps one getBaseContext level per pass; activity stays null when the
                        // chain ends without an Activity.
                        while (true) {
                            activity = null;
                            if (!(context instanceof ContextWrapper)) {
                                break;
                            }
                            if (!Activity.class.isInstance(context)) {
                                context = ((ContextWrapper) context).getBaseContext();
                                continue;
                            }
                            if (context instanceof Activity) {
                                activity = (Activity) context;
                            }
                            break;
                        }
                        // The dialog is touched only while its activity is alive.
                        if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                            // Dismisses first, then shows only if the dialog is no longer added;
                            // otherwise it just logs.
                            if (fragment.noiseControlPreference.multiSelectDialog.isAdded()) {
                                fragment.noiseControlPreference.multiSelectDialog.dismiss();
                            }
                            CustomMultiSelectPreference multiSelectPreference = fragment.noiseControlPreference;
                            if (!multiSelectPreference.multiSelectDialog.isAdded()) {
                                multiSelectPreference.multiSelectDialog.show(fragment.getParentFragmentManager(), "CustomMultiSelectPreference");
                            } else {
                                Logger2.log(5, "CustomMultiSelectPreference", "show already added!");
                            }
                            ZaldaRioVO.ControlInfo option = (ZaldaRioVO.ControlInfo) fragment.noiseControlPreference.selectedValue;
                            // With no selection the action is 0; a selected option with action 3
                            // posts 3.
                            int action = option != null ? option.getAction() : 0;
                            // postValue can be called from any thread; observers get the value on
                            // the main thread afterwards.
                            fragment.zaldaRioViewModel.colorLiveData.postValue(action);
                        }
                    }
                }
                return handled;
            }
            case 1: {
                AboutFragment aboutFragment = (AboutFragment) mTarget;
                BtsdkUtils.requireNonNullArg(aboutFragment, "this$0");
                Context context = aboutFragment.requireContext();
                String str = aboutFragment.getDeviceMac();
                Intent mIntent = new Intent();
                // Explicit class name inside this app's package.
                mIntent.setClassName(context, "com.oplus.melody.demo.beta.DeviceInfoShowActivity");
                // The device MAC extra is added only when one is known.
                if (str != null) {
                    mIntent.putExtra("device_mac_info", str);
                }
                // Whether the start succeeds, the click is reported as handled.
                ReceiverRegistrar.startActivitySafely(context, mIntent);
                return true;
            }
            case 2:
                return AutoFirmwareUpdateItem.handlePreferenceClick((AutoFirmwareUpdateItem) mTarget, preference);
            case 3:
                return AutoSwitchLinkItemUi.handlePreferenceClick((AutoSwitchLinkItemUi) mTarget, preference);
            case 4:
                return FitDetectionItem.handlePreferenceClick((FitDetectionItem) mTarget, preference);
            case 5:
                return FreeDialogItem.handlePreferenceClick((FreeDialogItem) mTarget, preference);
            case 6:
                return SpatialAudioItem.handlePreferenceClick((SpatialAudioItem) mTarget, preference);
            default:
                // Covers type 7 and every value above it.
                return HiQualityAudioItem.handlePreferenceClick((HiQualityAudioItem) mTarget, preference);
        }
    }
}
