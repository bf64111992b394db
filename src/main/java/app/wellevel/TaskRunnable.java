/*
 * Runs one of many small UI or tracking actions on a single stored target object, chosen by an
 * integer type code. The target's class must match the cast in the chosen case; any other pairing
 * throws ClassCastException inside run(). Several branches first check that their target is still
 * usable, such as an added fragment, a live activity, an existing file or a non-null task. Some
 * log and swallow exceptions instead of rethrowing them.
 */
package app.wellevel;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.net.Uri;
import android.util.Log;
import android.view.Window;

import androidx.fragment.app.Fragment;

import app.cache.TimedQueueCache;
import app.detail.DetailMainFragment;
import app.detail2.CompletionMapper;
import app.detail2.ResultMapper;
import app.dialogs.RenmeZoDialogHelper;
import app.briromex.AlphaAnimationAction;
import app.briromex.CompleteAnimationListener;
import app.briromex.EarScanAnimationAction;
import app.briromex.ElapsedTimerTask;
import app.briromex.GoldHearingDetectFragment;
import app.briromex.HearingEnhancementDetectingFragment2;
import app.briromex.HearingEnhancementDetectingFragment2.DetectingTaskInfo;
import app.briromex.ShowAnimCallback;
import app.listener.AlphaUpdateListener;
import app.livedata.MelodyThreads;
import app.melody.ZendeDexFragment;
import app.track.AppTrackHelper;
import app.ui.firmware.FirmwareUpgradeFragment;
import app.zen.scene.SceneDownloadCallback;
import animation.AnimatorFuture;
import track.SceneTaskRegistry;
import app.report.SceneTaskSource;
import atomuri.AtomUris;
import atomutil.AppPackageHelper;
import btsdk.util.BtsdkUtils;
import com.coloros.oppopods.R;
import com.garberex.appcompat.cardlist.COUICardListSelectedItemLayout;
import com.oplus.melody.model.db.MelodyDbUtils;
import com.oplus.melody.model.repository.earphone.EarCapabilityUtils;
import com.oplus.melody.model.repository.briromex.HearingDetectInfoDTO;
import com.oplus.melody.ui.component.control.guide.GuideConstants;
import com.oplus.melody.ui.component.detail.automaticfirmwareupdate.AutoFirmwareUpdateItem;
import com.oplus.melody.ui.component.detail.dress.custom.CustomDressActivity;
import com.oplus.melody.ui.component.detail.equalizer.EqualizerItem;
import com.oplus.melody.ui.component.detail.zenmode.scene.ZenModeSceneFragment;
import com.oplus.melody.ui.component.hearingenhance.widget.CustomTextView;
import com.oplus.melody.ui.component.hearingenhance.widget.ExpandedTextView;
import com.oplus.melody.ui.widget.MelodyVideoAnimationView;
import feature.EqFeature;
import function.NoArgFunction;
import android.view.animation.PathInterpolator;
import java.io.File;
import java.util.Objects;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import renmezo.filter.LambdaBiConsumer;
import ge.ScrollPanel;
import util.AppContext;
import util.Logger2;
import util.ZendeDexPlayer;
import util.WindowColorUtils;

public final class TaskRunnable implements Runnable {
    /**
     * Picks the branch in run(): 0 to 16 each have their own case, and any other value runs the
     * tracking insert.
     */
    public final int type;

    public TaskRunnable(Object target, int type) {
        this.type = type;
        this.target = target;
    }

    public final Object target;

    @Override
    public final void run() {
        switch (this.type) {
            case 0:
                GuideConstants guideConstants = (GuideConstants) this.target;
                int guideFlag = GuideConstants.FLAG;
                BtsdkUtils.requireNonNullArg(guideConstants, "this$0");
                String address = guideConstants.address;
                // A null address means nothing is tracked and the view model is never checked.
                if (address != null) {
                    String productId = guideConstants.productId;
                    WelleVelViewModel welleVelViewModel = guideConstants.viewModel;
                    // Without a view model the branch fails through throwUninitialized, and the
                    // throw null after it ensures it never falls through.
                    if (welleVelViewModel != null) {
                        String capability = EarCapabilityUtils.getFirmwareVersion(welleVelViewModel.getEarphone(address));
                        EqFeature feature = EqFeature.AUTO_SWITCH_LINK_OPEN_MULTI_GUIDE;
                        // Records fun click 46 with value 0 and the firmware version of the
                        // earphone held by the view model for this address.
                        AppTrackHelper.trackFunClick(productId, address, capability, 46, "0");
                        return;
                    }
                    BtsdkUtils.throwUninitialized("mGuideViewModel");
                    throw null;
                }
                return;
            // Ends the card item's selected-state animation.
            case 1:
                ((COUICardListSelectedItemLayout) this.target).endSelectedAnimation();
                return;
            case 2:
                DetailMainFragment detailMainFragment = (DetailMainFragment) this.target;
                int detailFlag = DetailMainFragment.DEFAULT_FLAG;
                // The loading dialog is dismissed only while the fragment is still added, so a run
                // after detach does nothing.
                if (detailMainFragment.isAdded()) {
                    RenmeZoDialogHelper renmeZoDialogHelper = RenmeZoDialogHelper.INSTANCE;
                    RenmeZoDialogHelper.dismissInitLoadingDialog();
                    return;
                }
                return;
            case 3:
                AutoFirmwareUpdateItem.refresh((AutoFirmwareUpdateItem) this.target);
                return;
            case 4:
                FirmwareUpgradeFragment firmwareUpgradeFragment = (FirmwareUpgradeFragment) this.target;
                int upgradeFlag = FirmwareUpgradeFragment.NO_FLAG;
                BtsdkUtils.requireNonNullArg(firmwareUpgradeFragment, "this$0");
                try {
                    // A missing activity or window skips clearing flag 128. Any exception is
                    // logged at level 6 and swallowed, so this branch never throws.
                    Activity hostActivity = firmwareUpgradeFragment.getActivity();
                    if (hostActivity != null) {
                        Window window = hostActivity.getWindow();
                        if (window != null) {
                            window.clearFlags(128);
                        }
                    }
                    return;
                } catch (Exception e) {
                    Logger2.log(6, "FirmwareUpgradeFragment", "clearKeepScreenOnFlag", e);
                    return;
                }
            case 5:
                NoArgFunction noArgFunction = (NoArgFunction) this.target;
                int upgradeNoFlag = FirmwareUpgradeFragment.NO_FLAG;
                noArgFunction.invoke();
                return;
            case 6:
                CustomDressActivity customDressActivity = (CustomDressActivity) this.target;
                BtsdkUtils.requireNonNullArg(customDressActivity, "this$0");
                // Only checks that the activity is non-null; nothing else happens in this branch.
                return;
            case 7:
                EqualizerItem.refresh((EqualizerItem) this.target);
                return;
            case 8:
                File file = (File) this.target;
                // Playback starts only for an existing file, so a null or missing file is a silent
                // no-op. Playback errors are logged, not rethrown.
                if (file != null && file.exists()) {
                    try {
                        ZendeDexPlayer zendeDexPlayer = ZendeDexPlayer.Holder.INSTANCE;
                        Logger2.debug("ZendeDexContentFragment", "playPreviewAudio, MediaPlayer start, playState = " + zendeDexPlayer.playState);
                        zendeDexPlayer.play(file, true);
                        return;
                    } catch (Exception e) {
                        Logger2.log(6, "ZendeDexContentFragment", "playPreviewAudio, error: ", e);
                        return;
                    }
                }
                return;
            // Refreshes every row of the adapter, not just a changed range.
            case 9:
                ((ZenModeSceneFragment) this.target).adapter.notifyDataSetChanged();
                return;
            case 10:
                ((SceneDownloadCallback) this.target).adapter.notifyDataSetChanged();
                return;
            case 11:
                GoldHearingDetectFragment goldHearingDetectFragment = (GoldHearingDetectFragment) this.target;
                BtsdkUtils.requireNonNullArg(goldHearingDetectFragment, "this$0");
                Logger2.debug("GoldHearingDetectFragmentV2", "prepareAnim");
                // The callback receives either the video Uri or the error from whenComplete. It
                // runs on whichever thread completes the future, or right away here if the future
                // is already done.
                CompletableFuture playBackgroundVideo = goldHearingDetectFragment.playBackgroundVideo();
                ShowAnimCallback showAnimCallback = new ShowAnimCallback(goldHearingDetectFragment);
                playBackgroundVideo.whenComplete((uri, error) -> showAnimCallback.invoke((Uri) uri, (Throwable) error));
                return;
            case 12:
                HearingEnhancementDetectingFragment2 hearingEnhancementDetectingFragment2 = (HearingEnhancementDetectingFragment2) this.target;
                // Without a current task the step-back is ignored and nothing is saved.
                if (hearingEnhancementDetectingFragment2.currentTask == null) {
                    Logger2.log(6, "HearingEnhancementDetectingFragmentV2", "clickPrev current task is null, return");
                    return;
                }
                HearingDetectInfoDTO hearingDetectInfoDTO = new HearingDetectInfoDTO();
                hearingDetectInfoDTO.setDeviceType(hearingEnhancementDetectingFragment2.currentTask.deviceType);
                hearingDetectInfoDTO.setType(hearingEnhancementDetectingFragment2.currentTask.dbType);
                // The current step's result is built from the slider value and saved before moving
                // back.
                hearingDetectInfoDTO.setDbValue(hearingEnhancementDetectingFragment2.getDetectResultValue(hearingEnhancementDetectingFragment2.dbValue));
                Logger2.debug("HearingEnhancementDetectingFragmentV2", "clickPrev current node task test complete, info:" + hearingDetectInfoDTO);
                // Results are keyed by deviceType|dbType: device 2 with type 3 gives "2|3", so
                // revisiting a step overwrites its earlier entry.
                hearingEnhancementDetectingFragment2.detectInfoMap.put(hearingEnhancementDetectingFragment2.currentTask.deviceType + "|" + hearingEnhancementDetectingFragment2.currentTask.dbType, hearingDetectInfoDTO);
                // Resets the slider state for the step being entered. The seek bar is set to
                // progress 10 below to match currentIndex.
                hearingEnhancementDetectingFragment2.currentIndex = 10;
                hearingEnhancementDetectingFragment2.dbValue = -25;
                DetectingTaskInfo currentTask = hearingEnhancementDetectingFragment2.currentTask;
                // Saved before currentTask is replaced, so a change of device type can be detected
                // below.
                int currentDeviceType = currentTask != null ? currentTask.deviceType : -1;
                DetectingTaskInfo prevTask;
                if (!hearingEnhancementDetectingFragment2.taskList.isEmpty()) {
                    // The index is decremented even when it goes negative. From 1 it goes to 0 and
                    // taskList[0] becomes the previous task; from 0 it goes to -1 and there is
                    // none.
                    int prevIndex = hearingEnhancementDetectingFragment2.currentDetectIndex - 1;
                    hearingEnhancementDetectingFragment2.currentDetectIndex = prevIndex;
                    prevTask = prevIndex >= 0 ? hearingEnhancementDetectingFragment2.taskList.get(prevIndex) : null;
                } else {
                    prevTask = null;
                }
                if (prevTask != null) {
                    // Moving back from a device-type-2 step to a type-1 step plays the switch
                    // animation, but only when the parent is the detect fragment.
                    if (prevTask.deviceType == 1 && currentDeviceType == 2) {
                        Fragment fragment = hearingEnhancementDetectingFragment2.getParentFragment();
                        if (fragment instanceof GoldHearingDetectFragment) {
                            GoldHearingDetectFragment goldHearingDetectFragment2 = (GoldHearingDetectFragment) fragment;
                            Objects.requireNonNull(goldHearingDetectFragment2);
                            Logger2.debug("GoldHearingDetectFragmentV2", "doSwitchRightToLeftAnim");
                            MelodyVideoAnimationView melodyVideoAnimationView = goldHearingDetectFragment2.animView;
                            if (melodyVideoAnimationView == null) {
                                BtsdkUtils.throwUninitialized("mAnimView");
                                throw null;
                            }
                            // Fades animView's alpha from 1 to 0 over 200 ms. The AnimatorFuture
                            // completes when the animator ends; then the ear-scan action and the
                            // alpha action run one after the other on the main serial executor.
                            ValueAnimator animator = ValueAnimator.ofFloat(1.0f, 0.0f).setDuration(200L);
                            animator.setInterpolator(new PathInterpolator(0.0f, 0.0f, 0.2f, 1.0f));
                            AnimatorFuture animatorFuture = new AnimatorFuture(animator);
                            animator.addUpdateListener(new AlphaUpdateListener(melodyVideoAnimationView, 1));
                            animator.addListener(new CompleteAnimationListener(animatorFuture));
                            animator.start();
                            EarScanAnimationAction earScanAnimationAction = new EarScanAnimationAction(goldHearingDetectFragment2);
                            CompletionMapper earScanMapper = new CompletionMapper(earScanAnimationAction, 20);
                            Executor executor = MelodyThreads.SerialExecutors.mainExecutor;
                            CompletableFuture composedFuture = ((CompletableFuture) animatorFuture).thenComposeAsync(earScanMapper, executor);
                            AlphaAnimationAction alphaAnimationAction = new AlphaAnimationAction(goldHearingDetectFragment2);
                            composedFuture.thenComposeAsync(new ResultMapper(alphaAnimationAction, 15), executor);
                        }
                    }
                    // The previous task becomes current, the seek bar is reset to progress 10, and
                    // that task's node info is sent.
                    hearingEnhancementDetectingFragment2.currentTask = prevTask;
                    hearingEnhancementDetectingFragment2.seekBar.setProgressAndMax(10, HearingEnhancementDetectingFragment2.DETECT_VALUES.size() - 1);
                    hearingEnhancementDetectingFragment2.sendNodeEnhancementInfo(hearingEnhancementDetectingFragment2.currentTask);
                } else {
                    // With no previous task the index is pinned at -1.
                    hearingEnhancementDetectingFragment2.currentDetectIndex = -1;
                }
                // Example: with four tasks and index 1 before the click, the index becomes 0. Prev
                // is disabled, and since 0 < 3, next shows the next-step text.
                if (prevTask == null || hearingEnhancementDetectingFragment2.currentDetectIndex == 0) {
                    hearingEnhancementDetectingFragment2.prevButton.setEnabled(false);
                }
                if (hearingEnhancementDetectingFragment2.currentDetectIndex < hearingEnhancementDetectingFragment2.taskList.size() - 1) {
                    hearingEnhancementDetectingFragment2.nextButton.setText(String.format(" %s ", hearingEnhancementDetectingFragment2.getString(R.string.melody_common_gold_hearing_next_step)));
                }
                hearingEnhancementDetectingFragment2.refreshProgressText();
                // Button handling is re-enabled only at the end of a completed step back.
                hearingEnhancementDetectingFragment2.buttonClickable = true;
                return;
            case 13:
                ElapsedTimerTask elapsedTimerTask = (ElapsedTimerTask) this.target;
                Context context = elapsedTimerTask.fragment.activity;
                Activity activity = null;
                // Unwrap the context until the hosting activity is found
                while (context instanceof ContextWrapper) {
                    // Peels wrapper layers until an Activity is found. A context that is not a
                    // ContextWrapper ends the loop with activity still null.
                    if (!Activity.class.isInstance(context)) {
                        context = ((ContextWrapper) context).getBaseContext();
                        continue;
                    }
                    if (context instanceof Activity) {
                        activity = (Activity) context;
                    }
                    break;
                }
                // The timer is cancelled and dialogs dismissed only for an activity that is
                // neither finishing nor destroyed.
                boolean activityAlive = !(activity == null || activity.isFinishing() || activity.isDestroyed());
                if (activityAlive) {
                    elapsedTimerTask.fragment.cancelTimer();
                    elapsedTimerTask.fragment.dismissAllDialogs();
                    return;
                }
                return;
            case 14:
                CustomTextView customTextView = (CustomTextView) this.target;
                int textViewFlag = CustomTextView.FLAG;
                // Only checks that the view is non-null.
                Objects.requireNonNull(customTextView);
                return;
            // Caps the expanded text view at four lines.
            case 15:
                ((ExpandedTextView) this.target).textView.setMaxLines(4);
                return;
            case 16:
                ScrollPanel scrollPanel = (ScrollPanel) this.target;
                BtsdkUtils.requireNonNullArg(scrollPanel, "this$0");
                Context appContext = AppContext.context;
                // An unset app context ends the branch with an uninitialized error before any
                // width is computed.
                if (appContext == null) {
                    BtsdkUtils.throwUninitialized("context");
                    throw null;
                }
                // Example: a screen width of 1080 and a margin of 48 give maxWidth 1032. There is
                // no lower bound, so a margin wider than the screen gives a negative width.
                scrollPanel.maxWidth = WindowColorUtils.getScreenWidth(appContext) - scrollPanel.margin;
                return;
            default:
                SceneTaskSource sceneTaskSource = (SceneTaskSource) this.target;
                TimedQueueCache timedQueueCache = SceneTaskRegistry.cache;
                Context trackContext = sceneTaskSource.context;
                Uri uri = AtomUris.CONTENT_URI;
                // A null context skips the insert. The error is logged only when the database
                // utilities report that they are initialized.
                if (trackContext == null) {
                    if (MelodyDbUtils.sInitialized) {
                        Log.d("OplusTrack-AtomAgent", "AtomAgent add Task error -- bean or context is null--" + sceneTaskSource + "," + trackContext);
                        return;
                    }
                    return;
                }
                ContentValues contentValues = new ContentValues();
                // appId is always 0; the package comes from the context, and the log tag, event id
                // and log map come from the source.
                contentValues.put("appId", (Integer) 0);
                contentValues.put("appPackage", AppPackageHelper.getPackageName(trackContext));
                contentValues.put("logTag", sceneTaskSource.logTag);
                contentValues.put("eventID", sceneTaskSource.eventId);
                contentValues.put("logMap", sceneTaskSource.logMap);
                try {
                    // Insert failures are printed and swallowed, so the caller never sees them.
                    trackContext.getContentResolver().insert(AtomUris.CONTENT_URI, contentValues);
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
        }
    }
}
