/*
 * Serves as one dialog button handler shared by many unrelated screens: the constructor pairs an
 * owner object with a case index, and onClick switches on that index, casts the owner to the type
 * that case expects and runs that screen's action. Owner and index must match, because each case
 * casts without checking and a mismatch throws ClassCastException. Several cases hand work onward
 * rather than finishing it here, such as scheduling GuideTimeoutRunnable, running an asynchronous
 * delete with a main-executor callback, or requesting permissions.
 */
package app.wellevel;

import app.briromex.ControlConstants;
import app.briromex.EarScanFragment;
import app.briromex.BriroMexPrepareDetectV2Fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.app.AppCompatDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import btsdk.util.BtsdkUtils;

import com.oplus.melody.model.repository.earphone.EarphoneValueMapper;
import com.oplus.melody.ui.component.control.guide.WelleVelFragment;
import com.oplus.melody.ui.component.detail.DetailMainActivity;
import com.oplus.melody.ui.component.detail.dress.custom.CustomDressActivity;
import com.oplus.melody.ui.component.detail.personalnoise.PersonalNoiseEarCheckDialog;
import com.oplus.melody.ui.component.detail.personalnoise.PersonalNoiseExistDialogFragment;
import com.oplus.melody.ui.component.detail.personalnoise.PersonalNoiseItem;

import app.codec.HighAudioDetailFragment;
import app.earphone.ui.IntegerValue;
import app.livedata.EventBus;
import app.livedata.MelodyThreads;
import app.startup.AppConfig;
import app.track.AppTrackHelper;
import app.ui.firmware.FirmwareUpgradeFragment;
import androidx.core.content.ContextCompat;
import dress.DressFilesSupplier;
import dress.DressViewModel;
import zalledor.EarphoneStatus;
import finddevice.FindDeviceFragment;
import renmezo.filter.LambdaBiConsumer;
import android.os.Build;
import util.AppContext;
import util.DeviceCheck;
import util.ReceiverRegistrar;
import util.Logger2;
import util.PermissionUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

public final class DialogActionListener implements DialogInterface.OnClickListener {
    /**
     * Chooses the branch in onClick; 0 to 9 have their own cases and any other value falls to the
     * default.
     */
    public final int caseIndex;
    /**
     * Object the chosen case acts on; its runtime type must be the one that case casts to.
     */
    public final Object owner;

    public DialogActionListener(Object owner, int caseIndex) {
        this.caseIndex = caseIndex;
        this.owner = owner;
    }

    /**
     * The pressed button passed as which is never read; only caseIndex decides what happens.
     */
    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (this.caseIndex) {
            case 0: {
                // Closes the guide: in the com.heytap.headset app it first rewinds the view
                // model's page to 0, then schedules follow-up work, finishes the activity and
                // clears guideFinishing.
                final WelleVelFragment welleVelFragment = (WelleVelFragment) this.owner;
                int flag = WelleVelFragment.FLAG_NONE;
                BtsdkUtils.requireNonNullArg(welleVelFragment, "this$0");
                Context context = AppContext.context;
                if (context == null) {
                    // throwUninitialized is expected to throw; the throw null after it guarantees
                    // the branch cannot fall through, since throwing null itself raises a
                    // NullPointerException.
                    BtsdkUtils.throwUninitialized("context");
                    throw null;
                }
                List<String> list = DeviceCheck.packageNames;
                if (Objects.equals(context.getPackageName(), "com.heytap.headset")) {
                    WelleVelViewModel welleVelViewModel = welleVelFragment.viewModel;
                    if (welleVelViewModel == null) {
                        BtsdkUtils.throwUninitialized("mWelleVelVM");
                        throw null;
                    }
                    welleVelViewModel.pageIndex.setValue(0);
                }
                // GuideTimeoutRunnable with index 1 takes its default branch, which may route to
                // the guide entrance screen 500 ms later; it navigates through the
                // application-wide context, not through this activity, which finish() closes just
                // below.
                MelodyThreads.ScheduledExecutors.scheduledExecutor.schedule(new GuideTimeoutRunnable(welleVelFragment, 1), 500L, TimeUnit.MILLISECONDS);
                Activity activity = welleVelFragment.getActivity();
                if (activity != null) {
                    activity.finish();
                }
                // WindowFocusGuideListener ignores focus loss while guideFinishing is true, so
                // resetting it lets a later focus loss show the exit dialog again.
                welleVelFragment.guideFinishing = false;
                return;
            }
            case 1: {
                DetailMainActivity detailMainActivity = (DetailMainActivity) this.owner;
                Uri uri = Uri.parse("market://details?id=" + detailMainActivity.getPackageName() + "&caller=" + detailMainActivity.getPackageName());
                Intent intent = new Intent("android.intent.action.VIEW", uri);
                // Pins the intent to one store app: the overseas check picks com.android.vending,
                // and every other device gets com.heytap.market.
                if (DeviceCheck.isOverseasDevice()) {
                    intent.setPackage("com.android.vending");
                } else {
                    intent.setPackage("com.heytap.market");
                }
                intent.addFlags(268435456);
                ReceiverRegistrar.startActivitySafely(detailMainActivity, intent);
                return;
            }
            case 2: {
                EarphoneStatus earphoneStatus = (EarphoneStatus) this.owner;
                int flag = FirmwareUpgradeFragment.NO_FLAG;
                BtsdkUtils.requireNonNullArg(earphoneStatus, "$deviceVersion");
                // Only a masked form of the device's MAC address reaches the log.
                Logger2.debug("FirmwareUpgradeFragment", "showTurnOnAutoSwitch onCancelClick " + Logger2.maskAddress(earphoneStatus.getMacAddress()));
                // cancel() rather than dismiss() also fires any cancel listener set on the dialog.
                dialogInterface.cancel();
                return;
            }
            case 3: {
                CustomDressActivity customDressActivity = (CustomDressActivity) this.owner;
                BtsdkUtils.requireNonNullArg(customDressActivity, "this$0");
                // The dialog is closed before the delete work starts; a null dialogInterface is
                // tolerated here.
                if (dialogInterface != null) {
                    dialogInterface.dismiss();
                }
                DressViewModel dressViewModel = customDressActivity.mViewModel;
                if (dressViewModel == null) {
                    BtsdkUtils.throwUninitialized("mViewModel");
                    throw null;
                }
                // supplyAsync with no executor runs the DressFilesSupplier off the calling thread
                // on the common pool, and exceptionally turns a failure into the logger function's
                // result, so the next stage receives a value rather than the exception.
                CompletableFuture completableFutureExceptionally = CompletableFuture.supplyAsync(new DressFilesSupplier(dressViewModel, 1))
                        .exceptionally((java.util.function.Function) EarphoneValueMapper.dressDeleteErrorLogger);
                BtsdkUtils.requireNonNullParam(completableFutureExceptionally, "exceptionally(...)");
                CustomDressActivity.DeleteCompleteCallback callback = new CustomDressActivity.DeleteCompleteCallback(customDressActivity);
                // Whatever thread finishes the work, DeleteCompleteCallback is run on the main
                // executor.
                completableFutureExceptionally.whenCompleteAsync(new LambdaBiConsumer(callback, 13), MelodyThreads.SerialExecutors.mainExecutor);
                DressViewModel dressViewModel2 = customDressActivity.mViewModel;
                if (dressViewModel2 == null) {
                    BtsdkUtils.throwUninitialized("mViewModel");
                    throw null;
                }
                // The tracking event is sent right away, before the asynchronous delete has
                // finished.
                AppTrackHelper.trackCustomPersonalTheme(dressViewModel2.dressVersion, dressViewModel2.dressName, 17, null);
                return;
            }
            case 4: {
                ((HighAudioDetailFragment) this.owner).applyDialog.dismiss();
                return;
            }
            case 5: {
                // With a callback registered, confirmation goes straight to the PersonalNoiseItem
                // behind it, which requires the callback to be an ExistListener; without one, the
                // choice is broadcast on the EventBus as IntegerValue(2).
                PersonalNoiseExistDialogFragment.ExistCallback existCallback = ((PersonalNoiseExistDialogFragment) this.owner).callback;
                if (existCallback != null) {
                    PersonalNoiseItem.onExistConfirmed(((PersonalNoiseItem.ExistListener) existCallback).this$0);
                    return;
                } else {
                    EventBus.post(new IntegerValue(2));
                    return;
                }
            }
            case 6: {
                PersonalNoiseEarCheckDialog.EarCheckCallback earCheckCallback = ((PersonalNoiseEarCheckDialog) this.owner).checkingDialog;
                // Without a callback this button does nothing; with one, the item's current check
                // result is fetched and applied back to the same item.
                if (earCheckCallback != null) {
                    PersonalNoiseItem personalNoiseItem = ((PersonalNoiseItem.EarCheckListener) earCheckCallback).this$0;
                    PersonalNoiseItem.applyCheckResult(personalNoiseItem, PersonalNoiseItem.getCheckResult(personalNoiseItem));
                    return;
                }
                return;
            }
            case 7: {
                Fragment fragment = (FindDeviceFragment) this.owner;
                ArrayList<String> requiredPermissions = FindDeviceFragment.requiredPermissions;
                FragmentActivity activity = fragment.getActivity();
                // Without an attached activity nothing can be requested, so the press only leaves
                // a log line.
                if (activity == null) {
                    Logger2.log(6, "FindDeviceFragment", "jumpToApplicationSettings activity is null!");
                } else {
                    // READ_PHONE_STATE is always checked, fine location only below API 31, and a
                    // result other than 0 (PERMISSION_GRANTED) marks a permission missing. For
                    // example, on API 30 with neither granted both are requested, while on API 33
                    // with phone state granted nothing is requested.
                    ArrayList<String> missingPermissions = new ArrayList<>();
                    if (ContextCompat.checkSelfPermission(activity, "android.permission.READ_PHONE_STATE") != 0) {
                        missingPermissions.add("android.permission.READ_PHONE_STATE");
                    }
                    if (Build.VERSION.SDK_INT < 31 && ContextCompat.checkSelfPermission(activity, "android.permission.ACCESS_FINE_LOCATION") != 0) {
                        missingPermissions.add("android.permission.ACCESS_FINE_LOCATION");
                    }
                    if (!missingPermissions.isEmpty()) {
                        // Runs only when at least one permission is missing, passing request code
                        // 1002 with the list.
                        PermissionUtils.requestPermissions(activity, 1002, missingPermissions, true);
                    }
                }
                return;
            }
            case 8: {
                EarScanFragment earScanFragment = (EarScanFragment) this.owner;
                int state = EarScanFragment.DEFAULT_STATE;
                BtsdkUtils.requireNonNullArg(earScanFragment, "this$0");
                // Only dismisses the got-it dialog when one exists; nothing else happens.
                AppCompatDialog gotItDialog = earScanFragment.getGotItDialog();
                if (gotItDialog != null) {
                    gotItDialog.dismiss();
                    return;
                }
                return;
            }
            case 9: {
                ControlConstants controlConstants = (ControlConstants) this.owner;
                int state = ControlConstants.DEFAULT_STATE;
                BtsdkUtils.requireNonNullArg(controlConstants, "this$0");
                AppCompatDialog gotItDialog = controlConstants.gotItDialog;
                if (gotItDialog != null) {
                    gotItDialog.dismiss();
                }
                // Scanning starts whether or not a got-it dialog was showing.
                controlConstants.startScan();
                return;
            }
            default: {
                // Every index above 9 lands here and assumes owner is a
                // BriroMexPrepareDetectV2Fragment.
                AppCompatDialog tipsDialog = ((BriroMexPrepareDetectV2Fragment) this.owner).tipsDialog;
                // A missing tips dialog makes the press a no-op.
                if (tipsDialog != null) {
                    tipsDialog.dismiss();
                    return;
                }
                return;
            }
        }
    }
}
