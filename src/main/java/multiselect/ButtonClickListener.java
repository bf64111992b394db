/*
 * Routes a dialog button click to one of thirteen branches chosen by the type given at
 * construction, each casting target to the class it expects. Types 0 to 11 have their own branches
 * and every other value takes the default branch, so a type paired with the wrong target class
 * fails with a ClassCastException. Several branches close a dialog kept in a static or instance
 * field, clear that field and then notify a listener. Others finish an activity, request a
 * permission or reset detection state.
 */
package multiselect;

import android.content.DialogInterface;

import androidx.appcompat.app.AppCompatDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.codec.HighAudioDetailFragment;
import app.detail.DetailMainFragment;
import app.gamesound.GameSoundMutexHelper;
import app.briromex.EarScanFragment;
import app.briromex.HearingEnhancementDetectCompleteFragment;
import app.briromex.HearingEnhancementDetectingFragment;
import app.briromex.HearingEnhancementListFragment;
import app.briromex.HearingEnhancementViewModel;
import app.melody.ConfirmDialogHelper;
import app.obveto.SwitchConfirmDialogFragment;
import app.obveto.SwitchConfirmListener;
import app.startup.AppConfig;
import app.track.AppTrackHelper;
import app.zenmode.ZenModeFragment;
import btsdk.util.BtsdkUtils;
import tracking.DiscoveryAction2;
import dress.DressViewModel;
import util.Logger2;
import util.PermissionUtils;

import com.coloros.oppopods.R;
import com.oplus.melody.ui.component.detail.autoswitchlink.AutoSwitchLinkItemUi;
import com.oplus.melody.ui.component.detail.dress.custom.CustomDressActivity;
import com.oplus.melody.ui.component.detail.zenmode.scene.ZenModeSceneFragment;
import com.oplus.melody.ui.component.hearingenhance.HearingEnhancementActivity;

import java.util.ArrayList;
import java.util.Objects;

public final class ButtonClickListener implements DialogInterface.OnClickListener {

    /**
     * Selects the branch in onClick, so it must match the runtime class of target.
     */
    public final int type;
    public final Object target;

    public ButtonClickListener(Object target, int type) {
        this.type = type;
        this.target = target;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (type) {
            // Negative button of MultiSelectDialog, as wired by MultiSelectDialogFragment. handled
            // is set first so the DismissListener does not apply changes again. dismissCallback
            // runs inside applyChanges() and again here, so its receiver must tolerate two calls.
            case 0 -> {
                MultiSelectDialog mDialog = (MultiSelectDialog) target;
                mDialog.handled = true;
                mDialog.applyChanges();
                mDialog.alertDialog.dismiss();
                MultiSelectDialog.DismissCallback dismissCallback = mDialog.dismissCallback;
                if (dismissCallback != null) {
                    dismissCallback.onCancel();
                }
            }
            case 1 -> {
                DetailMainFragment mFragment = (DetailMainFragment) target;
                int i = DetailMainFragment.DEFAULT_FLAG;
                // Calls syncAccountBinding(false), then records the DiscoveryAction2 confirm
                // action with the same false flag.
                mFragment.syncAccountBinding(false);
                mFragment.trackAccountAction(false, DiscoveryAction2.ACTION_CONFIRM);
            }
            case 2 -> {
                // Delegates with the clicked dialog and button index unchanged.
                AutoSwitchLinkItemUi.onSwitchDialogClick((AutoSwitchLinkItemUi) target, dialog, which);
            }
            case 3 -> {
                CustomDressActivity customDressActivity = (CustomDressActivity) target;
                BtsdkUtils.requireNonNullArg(customDressActivity, "this$0");
                // The open dialog is closed before tracking; a null currentDialog skips only the
                // dismiss.
                AppCompatDialog a2 = customDressActivity.currentDialog;
                if (a2 != null) {
                    a2.dismiss();
                }
                DressViewModel dressViewModel = customDressActivity.mViewModel;
                // mViewModel must be initialised by now; otherwise throwUninitialized raises an
                // exception and nothing is tracked.
                if (dressViewModel == null) {
                    BtsdkUtils.throwUninitialized("mViewModel");
                    throw null;
                }
                AppTrackHelper.trackCustomPersonalTheme(dressViewModel.dressVersion, dressViewModel.dressName, 15, null);
            }
            case 4 -> {
                GameSoundMutexHelper.MutexDialogListener mutexDialogListener = (GameSoundMutexHelper.MutexDialogListener) target;
                GameSoundMutexHelper gameSoundMutexHelper = GameSoundMutexHelper.INSTANCE;
                Logger2.d("GameSoundMutexHelper", "dealMutexNoticeDialog setNegativeButton");
                // The dialog lives in a static field shared by all callers. It is nulled after
                // dismissal so later checks see no open dialog.
                if (GameSoundMutexHelper.dialog != null) {
                    AppCompatDialog a3 = GameSoundMutexHelper.dialog;
                    if (a3 != null) {
                        a3.dismiss();
                    }
                    GameSoundMutexHelper.dialog = null;
                }
                // The target itself is the listener and may be null, in which case only onCancel
                // is skipped.
                if (mutexDialogListener != null) {
                    mutexDialogListener.onCancel();
                }
            }
            case 5 -> {
                HighAudioDetailFragment highAudioDetailFragment = (HighAudioDetailFragment) target;
                // Marks spatial support, shows the reboot notice as a toast, then redraws the
                // hi-res state.
                highAudioDetailFragment.spatialSupported = true;
                BtsdkUtils.showToastRes(highAudioDetailFragment.context, R.string.melody_common_high_audio_reboot_dialog_content);
                highAudioDetailFragment.refreshHiResState();
            }
            case 6 -> {
                ConfirmDialogHelper.ConfirmCallback confirmCallback = (ConfirmDialogHelper.ConfirmCallback) target;
                // Follows the same pattern as type 4: the static dialog is closed and cleared,
                // then the possibly null callback is told.
                if (ConfirmDialogHelper.dialog != null) {
                    AppCompatDialog a4 = ConfirmDialogHelper.dialog;
                    if (a4 != null) {
                        a4.dismiss();
                    }
                    ConfirmDialogHelper.dialog = null;
                }
                if (confirmCallback != null) {
                    confirmCallback.onCancel();
                }
            }
            case 7 -> {
                Fragment zenModeFragment = (ZenModeFragment) target;
                Objects.requireNonNull(zenModeFragment);
                // The list holds one permission, requested with request code 1002 through the host
                // activity. A detached fragment has no activity, so in that case only an error is
                // logged.
                ArrayList list = new ArrayList<>();
                list.add("android.permission.READ_PHONE_STATE");
                if (BtsdkUtils.isEmptyOrNull(list)) {
                    Logger2.println(6, "ZenModeFragment", "jumpToApplicationSettings permList is empty!");
                } else {
                    FragmentActivity activity = zenModeFragment.getActivity();
                    if (activity == null) {
                        Logger2.println(6, "ZenModeFragment", "jumpToApplicationSettings activity is null!");
                    } else {
                        PermissionUtils.requestPermissions(activity, 1002, list, true);
                    }
                }
            }
            case 8 -> {
                ((ZenModeSceneFragment) target).activity.finish();
            }
            case 9 -> {
                HearingEnhancementActivity hearingEnhancementActivity = (HearingEnhancementActivity) target;
                Fragment fragment = hearingEnhancementActivity.mCurrentFragment;
                // Stops whichever step is on screen. A running detection is stopped and its ear
                // scan mode reset through the view model. A running ear scan is cancelled and,
                // where supported, its ear data is reset. Other fragments get neither, but
                // onDetectionStopped() runs in every case.
                if (fragment instanceof HearingEnhancementDetectingFragment) {
                    ((HearingEnhancementDetectingFragment) fragment).stopDetection();
                    HearingEnhancementViewModel hearingEnhancementViewModel = hearingEnhancementActivity.viewModel;
                    hearingEnhancementViewModel.setEarScanMode(hearingEnhancementViewModel.address, 0);
                } else if (fragment instanceof EarScanFragment) {
                    ((EarScanFragment) fragment).cancelScan();
                    if (hearingEnhancementActivity.viewModel.isSupportEarScan()) {
                        HearingEnhancementViewModel hearingEnhancementViewModel2 = hearingEnhancementActivity.viewModel;
                        hearingEnhancementViewModel2.setEarData(hearingEnhancementViewModel2.address, 0, 0);
                    }
                }
                hearingEnhancementActivity.onDetectionStopped();
            }
            case 10 -> {
                // A null renameDialog means none is open, so nothing happens.
                AppCompatDialog a5 = ((HearingEnhancementDetectCompleteFragment) target).renameDialog;
                if (a5 != null) {
                    a5.dismiss();
                }
            }
            case 11 -> {
                HearingEnhancementListFragment mFragment1 = (HearingEnhancementListFragment) target;
                // Dismisses only when isAdded() is true. A null mDialog does nothing.
                if (mFragment1.mDialog != null) {
                    boolean isAdded = mFragment1.isAdded();
                    if (isAdded) {
                        mFragment1.mDialog.dismiss();
                        return;
                    }
                    return;
                }
            }
            default -> {
                // Any type not matched above lands here. viewModel holds the confirm listener and
                // must be a SwitchConfirmListener, whose stored enable value is pushed back to its
                // fragment's switch. A null listener does nothing.
                SwitchConfirmDialogFragment.ConfirmListener confirmListener = ((SwitchConfirmDialogFragment) target).viewModel;
                if (confirmListener != null) {
                    SwitchConfirmListener obveToListener = (SwitchConfirmListener) confirmListener;
                    obveToListener.fragment.updateSwitch(obveToListener.enable);
                    return;
                }
            }
        }
    }

}
