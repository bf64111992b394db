/*
 * Runs one of several small actions chosen by kind, each applying the boolean flag to the target
 * object, so one Runnable class serves many callers. Kind 0 sends the auto-switch-link state to a
 * headset address, and kinds 1 to 6 update settings screens and preference items. Any other kind
 * drives a find-device fragment. The target's type must match the kind, since each case casts it
 * without checking.
 */
package sync.triangle;

import android.os.Bundle;
import android.widget.TextView;

import androidx.preference.Preference;
import androidx.preference.PreferenceGroup;
import androidx.preference.TwoStatePreference;

import btsdk.util.BtsdkUtils;

import com.garberex.appcompat.preference.COUIPreference;
import com.oplus.melody.ui.component.detail.collectlogs.CollectLogsItem;
import com.oplus.melody.ui.component.detail.dress.custom.CustomDressActivity;
import com.oplus.melody.ui.component.detail.gamemode.GameModeItem;
import com.oplus.melody.ui.component.detail.longpower.LongPowerItem;
import com.oplus.melody.ui.component.detail.personalnoise.PersonalNoiseItem;
import com.oplus.melody.ui.widget.MelodyRadioPreference;
import com.oplus.melody.ui.widget.MelodyUiJumpSwitchPreference;

import dress.DressUtils;

import finddevice.FindDeviceFragment;
import finddevice.FindDeviceViewModel;

import app.gamesound.GameSoundFragment;

import playtone.PlayToneStateMachine;

import util.AppContext;
import util.Logger2;

public final class SyncRunnable implements Runnable {
    /**
     * Selects the case in run; values outside 0 to 6 all go to the default branch.
     */
    public final int kind;
    public final Object target;
    public final boolean flag;

    public SyncRunnable(Object target, boolean flag, int kind) {
        this.kind = kind;
        this.target = target;
        this.flag = flag;
    }

    /**
     * Both constructors store the same three fields; only the argument order differs.
     */
    public SyncRunnable(boolean flag, Object target, int kind) {
        this.kind = kind;
        this.flag = flag;
        this.target = target;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int kind = this.kind;
        boolean flag = this.flag;
        int index = 0;
        switch (kind) {
            case 0:
                // Kind 0 is what SyncExecutor.syncHostAutoSwitchLinkOpened posts; the target is
                // the headset address.
                String address = (String) this.target;
                Bundle bundle = new Bundle();
                // The value put is 0 when flag is true and 1 when it is false.
                bundle.putInt("param_host_triangle_is_auto_switch_link_opened", flag ? 0 : 1);
                Logger2.debug("SyncExecutor", "syncHostIsAutoSwitchLinkOpened isOpened = " + flag);
                BtsdkUtils.sendHostTriangleInfo(AppContext.context, address, bundle);
                return;
            case 1:
                MelodyUiJumpSwitchPreference collectLogsItem = (CollectLogsItem) this.target;
                BtsdkUtils.checkNotNullParameter(collectLogsItem, "this$0");
                collectLogsItem.setChecked(!flag);
                return;
            case 2:
                CustomDressActivity customDressActivity = (CustomDressActivity) this.target;
                BtsdkUtils.checkNotNullParameter(customDressActivity, "this$0");
                // The battery refresh happens only when flag is true, but the three battery views
                // are made visible in either case.
                if (flag) {
                    customDressActivity.refreshBatteryInfo();
                }
                TextView textView = customDressActivity.mLeftBudsBatteryValueTv;
                // Each view is checked in turn, left, right, then box; the first null one is
                // reported by name through throwUninitializedPropertyAccessException, and later
                // ones are not touched.
                if (textView != null) {
                    // 0 is View.VISIBLE.
                    textView.setVisibility(0);
                    TextView textView2 = customDressActivity.mRightBudsBatteryValueTv;
                    if (textView2 != null) {
                        textView2.setVisibility(0);
                        TextView textView3 = customDressActivity.mBoxBatteryValueTv;
                        if (textView3 != null) {
                            textView3.setVisibility(0);
                            return;
                        } else {
                            BtsdkUtils.throwUninitializedPropertyAccessException("mBoxBatteryValueTv");
                            throw null;
                        }
                    }
                    BtsdkUtils.throwUninitializedPropertyAccessException("mRightBudsBatteryValueTv");
                    throw null;
                }
                BtsdkUtils.throwUninitializedPropertyAccessException("mLeftBudsBatteryValueTv");
                throw null;
            case 3:
                // Kinds 3 and 6 pass flag unchanged to the item's own static updateSwitch.
                GameModeItem.updateSwitch((GameModeItem) this.target, flag);
                return;
            case 4:
                GameSoundFragment gameSoundFragment = (GameSoundFragment) this.target;
                BtsdkUtils.checkNotNullParameter(gameSoundFragment, "this$0");
                PreferenceGroup preferenceGroup = gameSoundFragment.mGameSoundCategory;
                if (preferenceGroup != null) {
                    // Every child is visited by index. Radio and COUI preferences are enabled or
                    // disabled with flag, and other preference types are left alone. The group
                    // field is re-read and null-checked at each step.
                    int count = preferenceGroup.getPreferenceCount();
                    // An empty group gives no iterations, and the case returns normally.
                    while (index < count) {
                        PreferenceGroup preferenceGroup2 = gameSoundFragment.mGameSoundCategory;
                        if (preferenceGroup2 != null) {
                            Preference radioCandidate = preferenceGroup2.getPreference(index);
                            MelodyRadioPreference melodyRadioPreference = radioCandidate instanceof MelodyRadioPreference ? (MelodyRadioPreference) radioCandidate : null;
                            if (melodyRadioPreference != null) {
                                melodyRadioPreference.setEnabled(flag);
                            }
                            PreferenceGroup preferenceGroup3 = gameSoundFragment.mGameSoundCategory;
                            if (preferenceGroup3 != null) {
                                Preference couiCandidate = preferenceGroup3.getPreference(index);
                                COUIPreference couiPreference = couiCandidate instanceof COUIPreference ? (COUIPreference) couiCandidate : null;
                                if (couiPreference != null) {
                                    couiPreference.setEnabled(flag);
                                }
                                index++;
                            } else {
                                BtsdkUtils.throwUninitializedPropertyAccessException("mGameSoundCategory");
                                throw null;
                            }
                        } else {
                            BtsdkUtils.throwUninitializedPropertyAccessException("mGameSoundCategory");
                            throw null;
                        }
                    }
                    return;
                }
                BtsdkUtils.throwUninitializedPropertyAccessException("mGameSoundCategory");
                throw null;
            case 5:
                TwoStatePreference longPowerItem = (LongPowerItem) this.target;
                BtsdkUtils.checkNotNullParameter(longPowerItem, "this$0");
                // As in kind 1, the checked state is the inverse of flag.
                longPowerItem.setChecked(!flag);
                return;
            case 6:
                PersonalNoiseItem.updateSwitch((PersonalNoiseItem) this.target, flag);
                return;
            default:
                // The default case reaches the fragment through the listener and does nothing if
                // its view model is missing or stopped.
                FindDeviceFragment.DressListener dressListener = (FindDeviceFragment.DressListener) this.target;
                FindDeviceFragment findDeviceFragment = dressListener.fragment;
                FindDeviceViewModel findDeviceViewModel = findDeviceFragment.viewModel;
                if (findDeviceViewModel == null || findDeviceViewModel.isStopped) {
                    return;
                }
                PlayToneStateMachine playToneStateMachine = findDeviceFragment.toneStateMachine;
                if (playToneStateMachine != null) {
                    // Message 5 goes to the tone state machine only when one exists; the state
                    // change and find-mode update below run either way.
                    playToneStateMachine.sendMessageToSelf(5);
                }
                // Reports state 1 with flag to the listener before the find mode is set.
                dressListener.onStateChanged(1, flag);
                // Find mode becomes 1 while the phone is in a call (DressUtils.isSupported), else 2.
                if (DressUtils.isSupported(findDeviceFragment.getContext())) {
                    findDeviceFragment.updateFindModeState(1);
                    return;
                } else {
                    findDeviceFragment.updateFindModeState(2);
                    return;
                }
        }
    }
}
