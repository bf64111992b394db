/*
 * One click listener shared by many dialogs. The constructor stores a target object and an action
 * code, and onClick casts the target to the type that code expects before running that dialog's
 * handler. A code paired with a target of another type throws ClassCastException only when the
 * button is clicked. Codes 0 to 10 have their own branches, and every other code is handled as the
 * switch-confirm dialog. Several branches read lateinit-style fields and raise an uninitialized
 * error through BtsdkUtils.throwUninitialized instead of skipping when a field is null.
 */
package ui.dialog;

import app.briromex.BriroMexPrepareDetectFragment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;
import androidx.core.content.FileProvider;
import androidx.preference.Preference;

import com.oplus.melody.component.statement.PermissionRqActivity;
import com.oplus.melody.component.statement.PermissionRqActivity.JumpCallback;
import com.oplus.melody.ui.component.control.guide.WelleVelFragment;
import com.oplus.melody.ui.component.detail.autoswitchlink.AutoSwitchLinkItemUi;
import com.oplus.melody.ui.component.detail.dress.custom.CustomDressActivity;
import com.oplus.melody.ui.component.detail.personalnoise.PersonalNoiseItem;
import com.oplus.melody.ui.component.detail.personalnoise.PersonalNoiseItem2;

import renmezo.filter.FilterFunctionParser;
import renmezo.filter.RenmeZoSppConnector;

import app.detail.DetailMainFragment;

import app.helper.LowStorageHelper;
import app.helper.BrandUtils;
import app.helper.FileAuthorityHelper;

import app.ui.firmware.FirmwareUpgradeFragment;

import app.wellevel.CommandStatus;
import app.wellevel.WelleVelViewModel;

import observer.SentinelLiveData;

import control.guide.WelleVelController;

import app.obveto.SwitchConfirmDialogFragment;
import app.obveto.SwitchConfirmListener;

import app.startup.AppConfig;

import app.track.AppTrackHelper;

import app.livedata.EventBus;

import dress.DressViewModel;

import finddevice.FindDeviceFragment;
import finddevice.FindDeviceViewModel;

import tracking.DiscoveryAction2;

import util.DeviceCheck;
import util.AppContext;
import util.Logger2;
import util.PermissionUtils;

import multiselect.MultiSelectDialog;
import multiselect.StringSetValue;

import btsdk.util.BtsdkUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Set;

public final class DialogClickListener implements DialogInterface.OnClickListener {
    /**
     * Selects the branch in onClick and fixes which concrete type target must be.
     */
    public final int action;
    public final Object target;

    /**
     * Arguments are target first, then action, which is the reverse of the field order.
     */
    public DialogClickListener(Object target, int action) {
        this.action = action;
        this.target = target;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (this.action) {
            case 0:
                JumpCallback jumpCallback = (JumpCallback) this.target;
                PermissionRqActivity permissionRqActivity = jumpCallback.activity;
                ArrayList<String> permissionList = permissionRqActivity.permissionList;
                // An empty or null permission list is only logged at error level, and no request
                // is made.
                if (BtsdkUtils.isEmptyOrNull(permissionList)) {
                    Logger2.log(6, "PermissionRqActivity", "jumpToApplicationSettings permList is empty!");
                    return;
                } else {
                    // Requests the pending permissions with request code 1002; the export-region
                    // flag from AppConfig is passed through.
                    PermissionUtils.requestPermissions(permissionRqActivity, 1002, permissionList, AppConfig.getInstance().isExportRegion());
                    return;
                }
            case 1:
                Context context = (Context) this.target;
                LowStorageHelper lowStorageHelper = LowStorageHelper.INSTANCE;
                Logger2.info("LowStorageHelper", "checkAndShowLowStorageDialog, do cancel");
                // The static dialog is dismissed and cleared so a later low-storage check does not
                // keep a reference to a dismissed dialog.
                AppCompatDialog lowStorageDialog = LowStorageHelper.lowStorageDialog;
                if (lowStorageDialog != null) {
                    lowStorageDialog.dismiss();
                    LowStorageHelper.lowStorageDialog = null;
                }
                LowStorageHelper.safelyExit(context);
                return;
            case 2:
                MultiSelectDialog multiSelectDialog = (MultiSelectDialog) this.target;
                // handled is set before the listener runs so any code reacting to the change sees
                // the dialog as already handled.
                multiSelectDialog.handled = true;
                multiSelectDialog.summaryText = multiSelectDialog.summaryText;
                // Called for its effect before pendingValues is read; its return value is ignored.
                multiSelectDialog.getSelectedValues();
                Set<String> values = multiSelectDialog.pendingValues;
                Preference.OnPreferenceChangeListener changeListener = multiSelectDialog.preferenceChangeListener;
                if (changeListener != null) {
                    // The preference listener receives the pending set before the dialog closes.
                    changeListener.onPreferenceChange(multiSelectDialog.preference, values);
                }
                Dialog dialog = multiSelectDialog.alertDialog;
                if (dialog != null && dialog.isShowing()) {
                    multiSelectDialog.alertDialog.dismiss();
                }
                // The event bus post and the cancel callback run only when a dismiss callback was
                // registered; without one the branch ends after dismissing the dialog.
                if (multiSelectDialog.dismissCallback != null) {
                    Set<String> selectedValues = multiSelectDialog.pendingValues;
                    EventBus.post(new StringSetValue(selectedValues));
                    Logger2.info("MultiSelectListPreferenceDialogFragment", "onCreateDialog onConfirm: start dismiss ...");
                    // MultiSelectDialogFragment's callback dismisses the fragment.
                    multiSelectDialog.dismissCallback.onCancel();
                    return;
                }
                return;
            case 3:
                WelleVelFragment welleVelFragment = (WelleVelFragment) this.target;
                BtsdkUtils.requireNonNullArg(welleVelFragment, "this$0");
                WelleVelViewModel welleVelViewModel = welleVelFragment.viewModel;
                // A missing view model or guide status raises the uninitialized error rather than
                // silently doing nothing.
                if (welleVelViewModel == null) {
                    BtsdkUtils.throwUninitialized("mWelleVelVM");
                    throw null;
                }
                SentinelLiveData<CommandStatus> sentinelLiveData = welleVelViewModel.getCommandStatus();
                WelleVelController welleVelController = welleVelFragment.guidePageStatus;
                if (welleVelController != null) {
                    // Posts the current guide step with status code 2 to the command-status live
                    // data.
                    sentinelLiveData.updateValue(new CommandStatus(welleVelController.getGuideStepCode(), 2));
                    return;
                } else {
                    BtsdkUtils.throwUninitialized("mGuidePageStatus");
                    throw null;
                }
            case 4:
                DetailMainFragment detailFragment = (DetailMainFragment) this.target;
                // The account dialog is dismissed first, then the cancel is tracked with the flag
                // true.
                detailFragment.accountDialog.dismiss();
                detailFragment.trackAccountAction(true, DiscoveryAction2.ACTION_CANCEL);
                return;
            case 5:
                FirmwareUpgradeFragment firmwareUpgradeFragment = (FirmwareUpgradeFragment) this.target;
                BtsdkUtils.requireNonNullArg(firmwareUpgradeFragment, "this$0");
                // Starts an SPP connection for the firmware-update mode on this fragment's MAC
                // address, with both boolean options true; the result comes back through
                // SppConnectCallback.
                RenmeZoSppConnector.INSTANCE.connectSpp(firmwareUpgradeFragment.getMacAddress(), FilterFunctionParser.GameModeType.FIRMWARE_UPDATE, true, true, new FirmwareUpgradeFragment.SppConnectCallback(firmwareUpgradeFragment));
                return;
            case 6:
                AutoSwitchLinkItemUi.onDialogClick((AutoSwitchLinkItemUi) this.target, dialogInterface, which);
                return;
            case 7:
                CustomDressActivity customDressActivity = (CustomDressActivity) this.target;
                BtsdkUtils.requireNonNullArg(customDressActivity, "this$0");
                // Item 0 picks from the gallery and item 1 opens the camera; any other index does
                // nothing.
                if (which != 0) {
                    if (which == 1) {
                        Intent intent = new Intent();
                        intent.setAction("android.media.action.IMAGE_CAPTURE");
                        DressViewModel dressViewModel = customDressActivity.mViewModel;
                        if (dressViewModel == null) {
                            BtsdkUtils.throwUninitialized("mViewModel");
                            throw null;
                        }
                        File dressDir = dressViewModel.getDressDir();
                        File file = new File(dressDir, "custom_dress_camera.png");
                        // A previous capture file is deleted so the camera writes a fresh file at
                        // the same fixed name.
                        if (file.exists()) {
                            file.delete();
                        }
                        Context appContext = AppContext.context;
                        if (appContext == null) {
                            BtsdkUtils.throwUninitialized("context");
                            throw null;
                        }
                        // The camera writes to a FileProvider URI under the dress directory,
                        // passed as the "output" extra.
                        intent.putExtra("output", FileProvider.getUriForFile(appContext, FileAuthorityHelper.getAuthority(appContext), file));
                        // Flags 1 and 2 grant read and write URI permission to the camera app.
                        intent.addFlags(1);
                        intent.addFlags(2);
                        TextView leftBudsBatteryView = customDressActivity.mLeftBudsBatteryValueTv;
                        if (leftBudsBatteryView == null) {
                            BtsdkUtils.throwUninitialized("mLeftBudsBatteryValueTv");
                            throw null;
                        }
                        // Visibility 4 is INVISIBLE. The three battery labels are hidden before
                        // the camera launches.
                        leftBudsBatteryView.setVisibility(4);
                        TextView rightBudsBatteryView = customDressActivity.mRightBudsBatteryValueTv;
                        if (rightBudsBatteryView == null) {
                            BtsdkUtils.throwUninitialized("mRightBudsBatteryValueTv");
                            throw null;
                        }
                        rightBudsBatteryView.setVisibility(4);
                        TextView boxBatteryView = customDressActivity.mBoxBatteryValueTv;
                        if (boxBatteryView == null) {
                            BtsdkUtils.throwUninitialized("mBoxBatteryValueTv");
                            throw null;
                        }
                        boxBatteryView.setVisibility(4);
                        customDressActivity.cameraLauncher.launch(intent);
                        DressViewModel cameraViewModel = customDressActivity.mViewModel;
                        if (cameraViewModel == null) {
                            BtsdkUtils.throwUninitialized("mViewModel");
                            throw null;
                        }
                        // Tracking code 14 marks the camera path; the pick path below uses 13.
                        AppTrackHelper.trackCustomPersonalTheme(cameraViewModel.dressVersion, cameraViewModel.dressName, 14, null);
                        return;
                    }
                    return;
                }
                try {
                    // When the device brand equals either of two fixed strings, a document picker
                    // limited to image and video types is used; otherwise an ACTION_PICK chooser
                    // is used.
                    if (BtsdkUtils.equalsNullSafe(BrandUtils.getBrand(), "a875ca95bd1ffbb2531b6ad5aa3414033cc9c07ce83f5802d998ce39558e5cfa") || BtsdkUtils.equalsNullSafe(BrandUtils.getBrand(), "b81c8201acfc7639be3bd3d7f875ba5ca76e422fa2163cec9dace50662b637a7")) {
                        Logger2.info("CustomDressActivity", "open document all");
                        Intent documentIntent = new Intent("android.intent.action.OPEN_DOCUMENT");
                        documentIntent.addCategory("android.intent.category.OPENABLE");
                        documentIntent.setType("*/*");
                        documentIntent.putExtra("android.intent.extra.MIME_TYPES", new String[]{"image/*", "video/*"});
                        customDressActivity.pickLauncher.launch(documentIntent);
                    } else {
                        Intent pickIntent = new Intent();
                        pickIntent.setAction("android.intent.action.PICK");
                        // A positive supported-media count narrows the picker to images and
                        // videos; zero or less allows every type.
                        if (DeviceCheck.getSupportedMediaTypes() > 0) {
                            Logger2.info("CustomDressActivity", "pick image video");
                            pickIntent.setType("image/* video/*");
                        } else {
                            Logger2.info("CustomDressActivity", "pick all");
                            pickIntent.setType("*/*");
                        }
                        customDressActivity.pickLauncher.launch(Intent.createChooser(pickIntent, null));
                    }
                } catch (Exception e) {
                    Logger2.log(6, "CustomDressActivity", "pick or open document error: ", e);
                }
                DressViewModel pickViewModel = customDressActivity.mViewModel;
                if (pickViewModel == null) {
                    BtsdkUtils.throwUninitialized("mViewModel");
                    throw null;
                }
                AppTrackHelper.trackCustomPersonalTheme(pickViewModel.dressVersion, pickViewModel.dressName, 13, null);
                return;
            case 8:
                PersonalNoiseItem2.ModeChangeListener modeChangeListener = ((PersonalNoiseItem2) this.target).modeListener;
                if (modeChangeListener != null) {
                    PersonalNoiseItem.ModeChangeHandler modeChangeHandler = (PersonalNoiseItem.ModeChangeHandler) modeChangeListener;
                    PersonalNoiseItem personalNoiseItem = modeChangeHandler.personalNoiseItem;
                    // Applies the first mode state and then the second, both read from the same
                    // noise item; nothing happens when no listener is set.
                    PersonalNoiseItem.applyModeState(personalNoiseItem, PersonalNoiseItem.getFirstModeState(personalNoiseItem));
                    PersonalNoiseItem noiseItem = modeChangeHandler.personalNoiseItem;
                    PersonalNoiseItem.applyModeState(noiseItem, PersonalNoiseItem.getSecondModeState(noiseItem));
                    return;
                }
                return;
            case 9:
                FindDeviceFragment findDeviceFragment = (FindDeviceFragment) this.target;
                // The tone is forced to play before the view model is marked stopped; the stopped
                // flag is skipped when there is no view model.
                findDeviceFragment.toneStateMachine.forceToPlay(true);
                FindDeviceViewModel findDeviceViewModel = findDeviceFragment.viewModel;
                if (findDeviceViewModel != null) {
                    findDeviceViewModel.isStopped = true;
                    return;
                }
                return;
            case 10:
                AppCompatDialog tipsDialog = ((BriroMexPrepareDetectFragment) this.target).mTipsDialog;
                if (tipsDialog != null) {
                    tipsDialog.dismiss();
                    return;
                }
                return;
            default:
                // Covers 11 and any other value. Sets the switch to the opposite of the requested
                // enable value, then closes the confirm dialog.
                SwitchConfirmDialogFragment switchConfirmDialogFragment = (SwitchConfirmDialogFragment) this.target;
                SwitchConfirmDialogFragment.ConfirmListener confirmListener = switchConfirmDialogFragment.viewModel;
                if (confirmListener != null) {
                    SwitchConfirmListener switchConfirmListener = (SwitchConfirmListener) confirmListener;
                    switchConfirmListener.fragment.connectSwitch.setChecked(!switchConfirmListener.enable);
                }
                // The dialog is dismissed even when no confirm listener is set.
                switchConfirmDialogFragment.dismiss();
                return;
        }
    }
}
