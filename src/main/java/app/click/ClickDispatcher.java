/*
 * Routes a view click to one of twelve branches, chosen by the integer kind fixed at construction.
 * Each branch casts the stored target to the UI type it expects and then works on that object's
 * fields. The branches forward clicks to optional listeners, close or retry a discovery dialog,
 * rename a Bluetooth device and start filter refreshes. Others apply, save or delete a custom
 * theme, retry a wear check, toggle an audio preview, or expand and collapse a text view. No state
 * is kept here beyond the two final fields. Longer work goes to CompletableFuture chains whose
 * completion callbacks run on the main executor.
 */
package app.click;

import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatEditText;

import com.coloros.oppopods.R;
import com.garberex.appcompat.progressbar.COUIInstallLoadProgress;
import com.oplus.iotui.IoTLinkingCell;
import com.oplus.melody.component.discovery.DiscoveryDialogActivity;
import com.oplus.melody.component.discovery.DiscoveryDialogViewModel;
import com.oplus.melody.component.discovery.DiscoveryDevice;
import com.oplus.melody.model.repository.earphone.EarCapabilityUtils;
import com.oplus.melody.model.repository.obtatix.ObtaTixDTO;
import com.oplus.melody.ui.component.control.preference.MelodyMarkPreference;
import com.oplus.melody.ui.component.detail.dress.custom.CustomDressActivity;
import com.oplus.melody.ui.component.detail.personalnoise.PersonalNoiseEarCheckDialog;
import com.oplus.melody.ui.component.detail.personalnoise.PersonalNoiseItem;
import com.oplus.melody.ui.component.hearingenhance.widget.ExpandedTextView;

import com.garberex.appcompat.dialog.app.AlertDialogBuilder;
import app.detail.DetailMainFragment;
import app.headset.shoot.FragmentCallback;
import app.headset.shoot.HeadSetShootFragment;
import app.helper.OperatorClickGuard;
import app.melody.ZendeDexFragment;
import app.livedata.EventBus;
import app.livedata.MelodyThreads;
import app.livedata.StartupTask;
import app.track.AppTrackHelper;
import app.earphone.ui.IntegerValue;
import app.wellevel.TaskRunnable;
import app.listener.DialogActionListener;
import app.listener.DismissListener;
import app.detail2.MultiCaseSupplier;
import app.detail2.ValueMapper;
import app.functional.wrappers.ConsumerWrapper;
import app.functional.wrappers.ConsumerWrapperWithTag;
import capsule.ActionRunnable;
import ui.dialog.DialogClickListener;
import multiselect.ButtonClickListener;
import navigation.MelodyUiManager;
import renmezo.filter.FilterFunctionParser;
import renmezo.filter.LambdaBiConsumer;
import renmezo.filter.RenmeZoFilterHelper;
import firmware.ResultMapper;
import dress.DressBackgroundSupplier;
import dress.DressFileCopyCallback;
import dress.DressViewModel;
import obtatix.ui.NcConstants;
import tracking.DiscoveryAction2;
import tracking.DressFileType;
import app.util.ByteArrays;
import util.Logger2;
import btsdk.util.BtsdkUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Objects;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ForkJoinPool;

// Shared click listener; kind selects which captured target is handled.
public final class ClickDispatcher implements View.OnClickListener {
    /**
     * Selects the branch in onClick: values 0 to 10 have their own case, and any other value falls
     * to the expand/collapse text branch.
     */
    public final int kind;
    /**
     * The object the chosen branch acts on. onClick casts it to the type that branch expects, so a
     * target of the wrong type for its kind fails with ClassCastException only when the view is
     * clicked.
     */
    public final Object target;

    /**
     * Arguments come in the order target then kind, and neither field changes afterwards.
     */
    public ClickDispatcher(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }
    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // Both fields are final, so one instance always runs the same branch on every click.
        switch (this.kind) {
            case 0:
                IoTLinkingCell ioTLinkingCell = (IoTLinkingCell) this.target;
                int initialValue = IoTLinkingCell.INITIAL_VALUE;
                // Fails fast on a null target before its listener field is read.
                BtsdkUtils.requireNonNullArg(ioTLinkingCell, "this$0");
                View.OnClickListener onClickListener = ioTLinkingCell.reconnectListener;
                // A null reconnect listener means the click is ignored; otherwise the same view is
                // passed on unchanged.
                if (onClickListener != null) {
                    onClickListener.onClick(view);
                    break;
                }
                break;
            case 1:
                // The dialog is asked to close first, and the cancel startup task is posted after
                // that.
                DiscoveryDialogActivity.closeDialog(((DiscoveryDialogActivity.DiscoveryItemPresenter) this.target).activity);
                DiscoveryDialogActivity.postStartupTask(StartupTask.CANCEL_BASE);
                break;
            case 2:
                DiscoveryDialogActivity.RetryViewState retryViewState = (DiscoveryDialogActivity.RetryViewState) this.target;
                // Discovery is restarted and then reported with ACTION_COMPLETE; nothing in this
                // branch closes the dialog.
                retryViewState.activity.retryDiscovery();
                retryViewState.reportAction(DiscoveryAction2.ACTION_COMPLETE);
                break;
            case 3:
                DiscoveryDialogActivity.ReadyViewState readyViewState = (DiscoveryDialogActivity.ReadyViewState) this.target;
                DiscoveryDialogActivity.closeDialog(readyViewState.activity);
                DiscoveryDialogActivity.postStartupTask(StartupTask.DISMISS_NO_DATA);
                // Removing the pending timeout runnable keeps it from firing after the user has
                // already dismissed the dialog.
                readyViewState.activity.handler.removeCallbacks(readyViewState.timeoutRunnable);
                DiscoveryDevice discoveryDevice = readyViewState.getDevice();
                DiscoveryDialogViewModel discoveryDialogViewModel = readyViewState.activity.viewModel;
                // Tracking needs both the device and the view model. If either is null, the dialog
                // is still closed but no cancel event is recorded.
                if (discoveryDevice != null && discoveryDialogViewModel != null) {
                    // The firmware version is looked up from the view model's current state for
                    // the device id, not read from the device object.
                    AppTrackHelper.trackDiscoveryDialogAction(discoveryDevice.getProductId(), discoveryDevice.getId(), EarCapabilityUtils.getFirmwareVersion(discoveryDialogViewModel.getDeviceState(discoveryDevice.getId())), readyViewState.trackType, DiscoveryAction2.ACTION_CANCEL, readyViewState.trackExtra);
                    break;
                }
                break;
            case 4:
                MelodyMarkPreference melodyMarkPreference = (MelodyMarkPreference) this.target;
                BtsdkUtils.requireNonNullArg(melodyMarkPreference, "this$0");
                View.OnClickListener onClickListener2 = melodyMarkPreference.markClickListener;
                if (onClickListener2 != null) {
                    onClickListener2.onClick(view);
                    break;
                }
                break;
            case 5:
                DetailMainFragment detailMainFragment = (DetailMainFragment) this.target;
                // A null or empty name does nothing at all, so the rename panel stays open.
                if (detailMainFragment.renameEditText.getText() != null && !TextUtils.isEmpty(detailMainFragment.renameEditText.getText().toString())) {
                    BluetoothDevice bluetoothDevice = detailMainFragment.bluetoothDevice;
                    // With no device the method returns early, so the panel stays open and device
                    // info is not refreshed.
                    if (bluetoothDevice != null) {
                        // Both the inner and the outer catch only log, so a failing rename never
                        // stops the panel from closing and the info from refreshing below.
                        try {
                            String alias = detailMainFragment.renameEditText.getText().toString();
                            try {
                                // BluetoothDevice.setAlias is called reflectively
                                Boolean aliasResult = (Boolean) ByteArrays.invokeMethod(bluetoothDevice, "setAlias", new Class[]{String.class}, new Object[]{alias});
                                if (aliasResult != null) {
                                    aliasResult.booleanValue();
                                }
                            } catch (Exception innerException) {
                                BtsdkUtils.logErrorMessage("BluetoothDeviceNative", innerException.toString());
                            }
                        } catch (Exception exception) {
                            Logger2.log(6, "DetailMainFragment", "setAlias", exception);
                        }
                        // Runs whether or not setAlias succeeded, because the result of the
                        // reflective call never affects control flow.
                        detailMainFragment.renamePanel.dismissWithAnimation(true);
                        detailMainFragment.refreshDeviceInfo();
                        break;
                    } else {
                        return;
                    }
                }
                break;
            case 6:
                HeadSetShootFragment headSetShootFragment = (HeadSetShootFragment) this.target;
                int shootDefaultFlag = HeadSetShootFragment.DEFAULT_FLAG;
                Objects.requireNonNull(headSetShootFragment);
                FilterFunctionParser.GameModeType soundRecordType = FilterFunctionParser.GameModeType.SOUND_RECORD;
                // Starts an asynchronous filter refresh for the fragment's device address under
                // the soundRecord key, with no callback, so the click returns at once.
                RenmeZoFilterHelper.getInstance().refreshFilterAsync(headSetShootFragment.context, headSetShootFragment.address, "soundRecord", null);
                break;
            case 7:
                NcConstants ncConstants = (NcConstants) this.target;
                int dressDetailFlag = NcConstants.DEFAULT_FLAG;
                BtsdkUtils.requireNonNullArg(ncConstants, "this$0");
                // Both reads of the progress view must be non-null. The view's touch-mode width
                // and height are taken from the clicked view's size before any theme work starts.
                COUIInstallLoadProgress cOUIInstallLoadProgress = ncConstants.mApplyProgress;
                if (cOUIInstallLoadProgress != null) {
                    cOUIInstallLoadProgress.setTouchModeWidth(view.getWidth());
                    COUIInstallLoadProgress cOUIInstallLoadProgress2 = ncConstants.mApplyProgress;
                    if (cOUIInstallLoadProgress2 != null) {
                        cOUIInstallLoadProgress2.setTouchModeHeight(view.getHeight());
                        ObtaTixDTO.ObtaTixData obtaTixData = ncConstants.mDressData;
                        // With no theme data loaded, the click only resizes the progress touch
                        // area.
                        if (obtaTixData != null) {
                            // A null or empty theme id stops here with a log entry and no
                            // tracking.
                            if (TextUtils.isEmpty(obtaTixData.getThemeId())) {
                                Logger2.log(6, "ObtaTixDetailFragment", "applyTheme failed themeId is null");
                            } else {
                                boolean popSupported = ncConstants.isPopSupported();
                                boolean toneSupported = ncConstants.isToneSupported();
                                // When both pop and tone are supported, the user picks from a
                                // three-item bottom dialog, and DialogActionListener receives the
                                // chosen item.
                                if (popSupported && toneSupported) {
                                    ArrayList arrayList = new ArrayList(3);
                                    // The item order (pop, tone, both) fixes which index each
                                    // choice reports to the listener.
                                    for (Integer num : new Integer[]{Integer.valueOf(R.string.melody_ui_personal_dress_apply_pop), Integer.valueOf(R.string.melody_ui_personal_dress_apply_tone), Integer.valueOf(R.string.melody_ui_personal_dress_apply_pop_tone)}) {
                                        arrayList.add(ncConstants.getResources().getText(num.intValue()));
                                    }
                                    DialogActionListener dialogActionListener = new DialogActionListener(ncConstants, obtaTixData, 1);
                                    AlertDialogBuilder alertDialogBuilder;
                                    // Screens of at least 610dp get the warning variant of the
                                    // bottom dialog style plus setWarningStyle; all others use the
                                    // plain bottom style.
                                    if (MelodyUiManager.getInstance().isSw610dp(ncConstants.requireActivity())) {
                                        alertDialogBuilder = new AlertDialogBuilder(ncConstants.requireActivity(), R.style.COUIAlertDialog_BottomWarning);
                                        alertDialogBuilder.setWarningStyle();
                                    } else {
                                        alertDialogBuilder = new AlertDialogBuilder(ncConstants.requireActivity(), R.style.COUIAlertDialog_Bottom);
                                    }
                                    CharSequence[] items = (CharSequence[]) arrayList.toArray(new CharSequence[0]);
                                    alertDialogBuilder.setItems(items, dialogActionListener);
                                    // The null listener makes cancel simply close the dialog with
                                    // no further action.
                                    alertDialogBuilder.setNegativeButton(R.string.melody_ui_common_cancel, null);
                                    alertDialogBuilder.create().show();
                                } else if (popSupported) {
                                    ncConstants.applyPopTheme(obtaTixData);
                                } else if (toneSupported) {
                                    FilterFunctionParser.GameModeType personalToneType = FilterFunctionParser.GameModeType.PERSONAL_TONE;
                                    // Tone-only devices start a personalTone filter refresh,
                                    // passing a FragmentCallback built from the fragment and the
                                    // theme data.
                                    RenmeZoFilterHelper.getInstance().refreshFilterAsync(ncConstants.getContext(), ncConstants.mViewModel.address, "personalTone", new FragmentCallback(ncConstants, obtaTixData, 2));
                                } else {
                                    Logger2.log(6, "ObtaTixDetailFragment", "pop and tone not support, applyFailed");
                                }
                                // Tracking fires only when exactly one of pop or tone is
                                // supported. For example, pop true and tone false applies the pop
                                // theme and tracks. With both true the dialog path runs and
                                // nothing is tracked here, and with neither nothing is tracked.
                                if (popSupported || toneSupported) {
                                    if (!popSupported || !toneSupported) {
                                        AppTrackHelper.trackPersonalTheme(ncConstants.mViewModel.productId, ncConstants.mViewModel.address, obtaTixData.getThemeId(), 4);
                                    }
                                }
                            }
                        }
                    } else {
                        BtsdkUtils.throwUninitialized("mApplyProgress");
                        throw null;
                    }
                } else {
                    BtsdkUtils.throwUninitialized("mApplyProgress");
                    throw null;
                }
                break;
            case 8:
                CustomDressActivity customDressActivity = (CustomDressActivity) this.target;
                BtsdkUtils.requireNonNullArg(customDressActivity, "this$0");
                // One listener serves four buttons, told apart by view id; any other id does
                // nothing.
                int id = view.getId();
                int deleteDressId = R.id.btn_custom_delete_dress;
                DressFileType fileType = DressFileType.NONE;
                String nameText = null;
                if (id == R.id.btn_custom_pick_res) {
                    AlertDialogBuilder alertDialogBuilder2 = new AlertDialogBuilder(customDressActivity, R.style.COUIAlertDialog_Bottom);
                    // The dialog is stored in currentDialog so the delete button can see that a
                    // dialog is already showing.
                    alertDialogBuilder2.setItems(R.array.melody_ui_custom_dress_select_items, new DialogClickListener(customDressActivity, 7));
                    alertDialogBuilder2.setNegativeButton(R.string.melody_ui_common_cancel, new ButtonClickListener(customDressActivity, 3));
                    androidx.appcompat.app.AlertDialog pickDialog = alertDialogBuilder2.create();
                    customDressActivity.currentDialog = pickDialog;
                    if (pickDialog != null) {
                        pickDialog.show();
                    }
                } else if (id == R.id.btn_custom_save_dress) {
                    // The saving flag and the fast-double-click guard both block repeated taps;
                    // either one alone skips the save and its tracking.
                    if (!customDressActivity.saving && !OperatorClickGuard.isFastDoubleClick()) {
                        String mimeType = customDressActivity.mSelectedType;
                        AppCompatEditText appCompatEditText = customDressActivity.mNameEdt;
                        if (appCompatEditText == null) {
                            BtsdkUtils.throwUninitialized("mNameEdt");
                            throw null;
                        }
                        Editable text = appCompatEditText.getText();
                        if (text != null) {
                            nameText = text.toString();
                        }
                        // A save starts only when both a MIME type and a name are present. A
                        // picked bitmap takes precedence over a picked file when both exist.
                        if (mimeType != null && nameText != null) {
                            Bitmap bitmap = customDressActivity.pickedBitmap;
                            File file = customDressActivity.pickedFile;
                            if (bitmap != null) {
                                // A bitmap that was already saved is not written again, and saving
                                // stays false in that case.
                                if (!customDressActivity.bitmapSaved) {
                                    customDressActivity.saving = true;
                                    DressViewModel dressViewModel = customDressActivity.mViewModel;
                                    if (dressViewModel == null) {
                                        BtsdkUtils.throwUninitialized("mViewModel");
                                        throw null;
                                    }
                                    // The bitmap step runs on the common ForkJoinPool and is then
                                    // composed with a copy step that passes image/png, whatever
                                    // mimeType holds. Failures are converted by mapSpatialError
                                    // before the completion callback sees them.
                                    CompletableFuture saveFuture = CompletableFuture.supplyAsync(new MultiCaseSupplier(dressViewModel, bitmap, 5), ForkJoinPool.commonPool()).thenCompose(new ValueMapper(new DressFileCopyCallback(dressViewModel, "image/png", nameText), 13)).exceptionally(ResultMapper.mapSpatialError);
                                    BtsdkUtils.requireNonNullParam(saveFuture, "exceptionally(...)");
                                    CustomDressActivity.SaveCompleteCallback customDressActivity$c = new CustomDressActivity.SaveCompleteCallback(customDressActivity);
                                    // The completion callback runs on the main executor. saving
                                    // was set before the chain started, so it is already true when
                                    // any result arrives.
                                    saveFuture.whenCompleteAsync(new LambdaBiConsumer(customDressActivity$c, 12), MelodyThreads.SerialExecutors.mainExecutor);
                                }
                            } else if (file != null) {
                                customDressActivity.saving = true;
                                DressViewModel dressViewModel2 = customDressActivity.mViewModel;
                                if (dressViewModel2 == null) {
                                    BtsdkUtils.throwUninitialized("mViewModel");
                                    throw null;
                                }
                                CustomDressActivity.SaveCompleteCallback customDressActivity$d = new CustomDressActivity.SaveCompleteCallback(customDressActivity);
                                // A picked file is saved by the view model with the selected
                                // mimeType, unlike the bitmap path, and the result is delivered on
                                // the main executor.
                                CompletableFuture saveDressFile = dressViewModel2.saveDressFile(file, mimeType, nameText);
                                saveDressFile.whenCompleteAsync(new ConsumerWrapper(customDressActivity$d, 6), MelodyThreads.SerialExecutors.mainExecutor);
                            }
                        }
                        // Tracking runs once the guard passes, even when no save was started. For
                        // example, image/gif maps to GIF, while a null or unlisted type is
                        // reported as NONE.
                        if (mimeType != null) {
                            switch (mimeType) {
                                case "image/jpeg":
                                    fileType = DressFileType.JPG;
                                    break;
                                case "image/gif":
                                    fileType = DressFileType.GIF;
                                    break;
                                case "image/png":
                                    fileType = DressFileType.PNG;
                                    break;
                                case "video/avi":
                                    fileType = DressFileType.AVI;
                                    break;
                                case "video/mp4":
                                    fileType = DressFileType.MP4;
                                    break;
                                case "image/x-ms-bmp":
                                    fileType = DressFileType.BMP;
                                    break;
                                default:
                                    fileType = DressFileType.NONE;
                                    break;
                            }
                        }
                        DressViewModel dressViewModel3 = customDressActivity.mViewModel;
                        if (dressViewModel3 != null) {
                            AppTrackHelper.trackCustomPersonalTheme(dressViewModel3.dressVersion, dressViewModel3.dressName, 16, fileType);
                        } else {
                            BtsdkUtils.throwUninitialized("mViewModel");
                            throw null;
                        }
                    }
                } else if (id == R.id.btn_custom_apply_dress) {
                    // The applying flag is set before the async work starts, so a second tap is
                    // ignored while an apply is running.
                    if (!customDressActivity.applying) {
                        customDressActivity.applying = true;
                        DressViewModel dressViewModel4 = customDressActivity.mViewModel;
                        if (dressViewModel4 == null) {
                            BtsdkUtils.throwUninitialized("mViewModel");
                            throw null;
                        }
                        CustomDressActivity.ApplyCompleteCallback customDressActivity$e = new CustomDressActivity.ApplyCompleteCallback(customDressActivity);
                        // supplyAsync without an executor runs on CompletableFuture's default
                        // async pool. Failures go through logCreateDressError before the
                        // main-thread callback.
                        CompletableFuture applyFuture = CompletableFuture.supplyAsync(new DressBackgroundSupplier(dressViewModel4, 1)).exceptionally(ResultMapper.logCreateDressError);
                        BtsdkUtils.requireNonNullParam(applyFuture, "exceptionally(...)");
                        applyFuture.whenCompleteAsync(new ConsumerWrapperWithTag(customDressActivity$e, 7), MelodyThreads.SerialExecutors.mainExecutor);
                        // The apply event is tracked right after scheduling, before the apply
                        // result is known, with a null file type.
                        DressViewModel dressViewModel5 = customDressActivity.mViewModel;
                        if (dressViewModel5 != null) {
                            AppTrackHelper.trackCustomPersonalTheme(dressViewModel5.dressVersion, dressViewModel5.dressName, 18, null);
                        } else {
                            BtsdkUtils.throwUninitialized("mViewModel");
                            throw null;
                        }
                    }
                } else if (id == deleteDressId) {
                    Dialog currentDialog = customDressActivity.currentDialog;
                    // The confirmation opens only when no stored dialog is showing. Storing it in
                    // currentDialog makes further taps no-ops while it is visible.
                    if (currentDialog == null || !currentDialog.isShowing()) {
                        AlertDialogBuilder alertDialogBuilder3 = new AlertDialogBuilder(customDressActivity, R.style.COUIAlertDialog_Bottom);
                        alertDialogBuilder3.setTitle(R.string.melody_common_peronalpress_is_confirm_delete);
                        alertDialogBuilder3.setPositiveButton(customDressActivity.getString(R.string.melody_common_delete), new app.wellevel.DialogActionListener(customDressActivity, 3));
                        alertDialogBuilder3.setNegativeButton(R.string.melody_ui_common_cancel, DismissListener.DISMISS_CUSTOM_DRESS);
                        customDressActivity.currentDialog = alertDialogBuilder3.show();
                    }
                }
                break;
            case 9:
                PersonalNoiseEarCheckDialog personalNoiseEarCheckDialog = (PersonalNoiseEarCheckDialog) this.target;
                PersonalNoiseEarCheckDialog.EarCheckCallback earCheckCallback = personalNoiseEarCheckDialog.callback;
                // With a callback set, the retry is handed to PersonalNoiseItem. The callback is
                // cast to EarCheckListener without a check, so it must be of that type.
                if (earCheckCallback != null) {
                    PersonalNoiseItem.handleRetry(((PersonalNoiseItem.EarCheckListener) earCheckCallback).this$0);
                    break;
                } else {
                    // Without a callback, an unfinished ear check shows a hint. Any earlier toast
                    // is cancelled first, so repeated taps replace it instead of queueing more.
                    if (!personalNoiseEarCheckDialog.earChecked) {
                        String string = personalNoiseEarCheckDialog.requireContext().getString(R.string.melody_ui_personalized_noise_reduction_wear_check);
                        Toast toast = personalNoiseEarCheckDialog.toast;
                        if (toast != null) {
                            toast.cancel();
                        }
                        // The new toast is kept in the field so the next tap can cancel it.
                        personalNoiseEarCheckDialog.toast = Toast.makeText(personalNoiseEarCheckDialog.requireContext().getApplicationContext(), string, 0);
                        personalNoiseEarCheckDialog.toast.show();
                        Logger2.debug("PersonalizedNoiseNotExistDialogFragment", "onRetry: !mBothInEar warm...");
                    } else {
                        // The event is posted before dismiss() is called, so it goes out before the
                        // dialog changes state.
                        EventBus.post(new IntegerValue(1));
                        personalNoiseEarCheckDialog.dismiss();
                    }
                    // This branch returns instead of breaking; since nothing follows the switch,
                    // the effect is the same.
                    return;
                }
            case 10:
                ZendeDexFragment zendeDexFragment = (ZendeDexFragment) this.target;
                BtsdkUtils.requireNonNullArg(zendeDexFragment, "this$0");
                Logger2.info("ZendeDexContentFragment", "AudioPreviewLayout.click: " + view + ".id  " + view.isSelected());
                // The selection flips only when connectionState equals 2. Any other state shows
                // the disconnected toast and leaves the view's selected state unchanged.
                if (zendeDexFragment.connectionState != 2) {
                    Context context = zendeDexFragment.requireContext();
                    BtsdkUtils.showToastText(context, context.getString(R.string.melody_ui_spatial_audio_disconnected));
                    break;
                } else {
                    view.setSelected(!view.isSelected());
                    // Runs after the toggle, so any read of the view's selection inside it sees
                    // the new value.
                    zendeDexFragment.updateAudioPreview();
                    break;
                }
            default:
                // Every kind not listed above lands here, so the target must be an
                // ExpandedTextView.
                ExpandedTextView expandedTextView = (ExpandedTextView) this.target;
                // expanded is flipped synchronously while the posted task runs later on the view's
                // message queue. A quick second tap therefore already sees the new state and
                // reverses the toggle.
                if (expandedTextView.expanded) {
                    expandedTextView.post(new TaskRunnable(expandedTextView, 15));
                    // startNow sets the animation's start time to the current moment, so the
                    // indicator starts collapsing on the next frame.
                    expandedTextView.indicatorView.setAnimation(expandedTextView.collapseAnimation);
                    expandedTextView.collapseAnimation.startNow();
                    expandedTextView.expanded = false;
                    break;
                } else {
                    expandedTextView.post(new ActionRunnable(expandedTextView, 23));
                    // The expand path mirrors the collapse path, using the expand animation and
                    // setting expanded to true.
                    expandedTextView.indicatorView.setAnimation(expandedTextView.expandAnimation);
                    expandedTextView.expandAnimation.startNow();
                    expandedTextView.expanded = true;
                    break;
                }
        }
    }
}
