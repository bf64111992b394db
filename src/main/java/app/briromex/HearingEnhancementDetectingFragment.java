/*
 * Runs a tone-by-tone hearing test on a connected headset and turns the answers into a hearing
 * record. onViewCreated queues twelve tasks (types 1 to 6 for device type 1, then for device type
 * 2) and sends the first one. Each yes or no tap narrows a dB window between -60 and 20 by halving
 * a step until the window is too narrow; it then stores that task's dB value and moves on. When
 * every task has an answer, onDetectionComplete sets ear scan mode 0, posts delayed follow-ups and
 * opens the result page 5 s later. Device status codes open or close interrupt dialogs, and a
 * once-a-second timer runs alongside.
 */
package app.briromex;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.detail.ErrorRecoveryFunction;
import app.model.card.DetailSourceInfo;
import app.util.ByteArrays;
import app.dispatch3.TaggedConsumer;
import app.earphone.ui.ChangeDispatcher;
import app.earphone.ui.FragmentErrorMapper;
import app.gamesound.ErrorLogFunction;
import app.livedata.MelodyThreads;
import app.preference.UnsupportedModifyListener;
import app.zenmode.StatusChangeListener;
import capsule.ActionRunnable;
import com.oplus.anim.EffectiveAnimationView;
import com.oplus.melody.component.discovery.CommandStatusConsumer;
import com.oplus.melody.model.db.HearingEnhancementEntity;
import com.oplus.melody.model.repository.earphone.SetCommandDTO;
import com.oplus.melody.model.repository.briromex.EarScanResultDTO;
import com.oplus.melody.model.repository.briromex.HearingDetectInfoDTO;
import com.oplus.melody.model.repository.briromex.BriroMexDataDTO;
import com.oplus.melody.model.repository.briromex.BriroMexRepository;
import com.oplus.melody.ui.component.hearingenhance.HearingEnhancementActivity;
import com.oplus.melody.ui.component.hearingenhance.widget.DetectingProgressBar;
import com.oplus.melody.ui.component.hearingenhance.widget.VoiceWaveView;
import com.oplus.melody.ui.widget.MelodyCompatImageView;
import com.oplus.melody.ui.widget.MelodyCompatToolbar;
import com.garberex.appcompat.dialog.app.AlertDialogBuilder;
import download.DownloadRepository;
import firmware.ResultMapper;
import app.dispatch.DispatchTask;
import ui.base.BaseBluetoothFragment;
import util.IntentUtils;
import util.LayoutUtils;
import util.Logger2;
import util.WindowColorUtils;

import java.io.File;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Timer;
import java.util.concurrent.CompletableFuture;

public class HearingEnhancementDetectingFragment extends BaseBluetoothFragment implements View.OnClickListener {
    /**
     * Constant 0, assigned in the static block below.
     */
    public static final int NO_VALUE;
    public Button noButton;
    public Button yesButton;
    public DetectingProgressBar progressBar;
    public View analysisLayout;
    public EffectiveAnimationView effectAnimView;
    public MelodyCompatImageView budsImageView;
    public TextView titleText;
    public View tipsView;
    public TextView deviceTypeText;
    public Activity activity;
    public VoiceWaveView voiceWaveView;
    public Button wearInterruptButton;
    public androidx.appcompat.app.AlertDialog wearInterruptDialog;
    public Button musicInterruptButton;
    public androidx.appcompat.app.AlertDialog musicInterruptDialog;
    /**
     * Tasks still to be answered, consumed from the front by switchToNextTask; filled with twelve
     * entries in onViewCreated and cleared in onDestroy.
     */
    public final List<DetectingTaskInfo> taskList = new ArrayList<>();
    public Timer timer;
    /**
     * Task whose node is being played; null before the first task and after the last one, in which
     * case both answer buttons only log and return.
     */
    public DetectingTaskInfo currentTask;
    public HearingEnhancementViewModel viewModel;
    /**
     * Size of taskList right after it is filled (12); updateProgress and the completion check in
     * switchToNextTask compare against it.
     */
    public int totalTaskCount;
    /**
     * One entry per answered task, holding its final dB value; its size reaching totalTaskCount is
     * what triggers onDetectionComplete.
     */
    public final ArrayList<HearingDetectInfoDTO> resultList = new ArrayList<>();
    public int selectionCount;
    /** Seconds since the test started; CountdownTask ends the test after 120. */
    public int tickCount;
    /**
     * Gate for the yes/no buttons, cleared while a delayed step is pending so a tap cannot answer
     * a node that has not been played yet.
     */
    public boolean buttonsClickable = true;
    /**
     * Search window for the current task: nodeStart becomes the last node answered no and nodeEnd
     * the last node answered yes, starting from the full range -60..20.
     */
    public int nodeStart = -60;
    public int nodeEnd = 20;
    /**
     * Node currently played; every task starts at 0.
     */
    public int currentNode = 0;
    /**
     * Integer.MIN_VALUE means no step chosen yet, so the first answer derives the step from the
     * distance to the bound; later answers halve the previous step.
     */
    public int nodeStep = Integer.MIN_VALUE;
    /**
     * Read from the intent extra detection_id (default 0); used as the record uid, in pause
     * commands and when opening the result page.
     */
    public int detectionId = 0;
    public Handler handler;
    public HearingEnhancementEntity briroMexInfo;
    public EarScanResultDTO earScanResult;
    /**
     * Latest ear scan mode request from refreshHearingData, kept so the next call can cancel it.
     */
    public CompletableFuture<SetCommandDTO> pendingRequest = null;

    static {
        NO_VALUE = 0;
    }

    /**
     * One step of the test: a device type (1 or 2 as queued in onViewCreated) and a type from 1 to
     * 6, which also picks the wave amplitude.
     */
    public static final class DetectingTaskInfo {
        public int deviceType;
        public int type;

        public DetectingTaskInfo() {
        }

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder("DetectingTaskInfo{mDeviceType=");
            builder.append(this.deviceType);
            builder.append(", mDbType=");
            return builder.append(this.type).append('}').toString();
        }
    }

    /**
     * Cancels and drops the countdown timer. A cancelled java.util.Timer cannot schedule again, so
     * the field is nulled and onViewCreated creates a new one when it finds null. A second call
     * does nothing.
     */
    public void cancelTimer() {
        Timer timer = this.timer;
        if (timer != null) {
            timer.cancel();
            this.timer = null;
        }
    }

    /**
     * Progress is the number of answered tasks. With 12 tasks the label reads left ear while fewer
     * than 6 are answered and right ear from 6 on, matching the order in which device type 1 and 2
     * tasks were queued.
     */
    public final void updateProgress() {
        int progress = this.totalTaskCount - this.taskList.size();
        this.progressBar.setProgress(progress);
        if (progress < this.totalTaskCount / 2) {
            this.deviceTypeText.setText(this.activity.getString(com.coloros.oppopods.R.string.melody_ui_hearing_enhancement_process_left_ear));
        } else {
            this.deviceTypeText.setText(this.activity.getString(com.coloros.oppopods.R.string.melody_ui_hearing_enhancement_process_right_ear));
        }
    }

    /**
     * Builds a HearingEnhancementEntity in briroMexInfo from the collected answers: uid is
     * detectionId as text, name is the current time as yyyy/MM/dd HH:mm, and data carries the
     * given types, both curves and resultList. Ear scan data is attached only when
     * earScanResultDTO is non-null. The entity is only built and logged here.
     */
    public final void createDetectionRecord(int freqType, List<Float> leftCurveData, List<Float> rightCurveData, int enhanceType, EarScanResultDTO earScanResultDTO) {
        String format = BriroMexUtils.formatDateTime(LocalDateTime.now(), "yyyy/MM/dd HH:mm");
        this.briroMexInfo = new HearingEnhancementEntity();
        StringBuilder sb = new StringBuilder();
        sb.append(this.detectionId);
        sb.append("");
        this.briroMexInfo.setUid(sb.toString());
        this.briroMexInfo.setAddress(this.viewModel.address);
        this.briroMexInfo.setName(format);
        BriroMexDataDTO briroMexDataDTO = new BriroMexDataDTO();
        briroMexDataDTO.setFreqType(freqType);
        briroMexDataDTO.setEnhanceType(enhanceType);
        briroMexDataDTO.setHearingEnhancementList(this.resultList);
        briroMexDataDTO.setFrequencyLeftCurveData(leftCurveData);
        briroMexDataDTO.setFrequencyRightCurveData(rightCurveData);
        if (earScanResultDTO != null) {
            briroMexDataDTO.setEarScanData(earScanResultDTO.getResultData());
        }
        this.briroMexInfo.setData(briroMexDataDTO);
        // Creation time is the current epoch time in milliseconds.
        this.briroMexInfo.setCreateTime(System.currentTimeMillis());
        Logger2.d("HearingEnhancementDetectingFragment", "createDetectionRecord, mBriroMexInfo = " + this.briroMexInfo);
    }

    /**
     * Maps a device status code to the UI: 1 and 3 show or re-arm the audio interrupt dialog with
     * its continue button disabled, 2 and 4 enable that button, 5 and 6 do the same for the wear
     * interrupt dialog, 7 closes both dialogs and ends the test, 8 and 9 show and hide the tips
     * bar. Other codes are ignored.
     */
    public final void dealHearingDetectingStatus(int status) {
        switch (status) {
            case 1:
            case 3:
                try {
                    // An existing dialog is reused and only its continue button is disabled again,
                    // so repeated status 1 or 3 events do not stack dialogs.
                    androidx.appcompat.app.AppCompatDialog dialog = this.musicInterruptDialog;
                    if (dialog == null) {
                        AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(this.activity);
                        alertDialogBuilder.setTitle(com.coloros.oppopods.R.string.melody_ui_hearing_enhancement_audio_output_interrupt_tips);
                        alertDialogBuilder.setPositiveButton(com.coloros.oppopods.R.string.melody_ui_hearing_enhancement_detection_continue, new ConfirmClickListener(this, 0));
                        alertDialogBuilder.setNegativeButton(com.coloros.oppopods.R.string.melody_ui_common_cancel, new DialogClickListener(this, 0));
                        alertDialogBuilder.setOnDismissListener(new DialogDismissListener2(this, 0));
                        // Not cancelable, so the user must pick continue or cancel; the listeners
                        // get index 0 to mark the audio dialog, while the wear dialog below uses
                        // 1.
                        alertDialogBuilder.setCancelable(false);
                        this.musicInterruptDialog = alertDialogBuilder.show();
                        this.musicInterruptButton = this.musicInterruptDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                        Button button = this.musicInterruptButton;
                        if (button != null) {
                            button.setEnabled(false);
                            break;
                        }
                    } else {
                        Button button2 = this.musicInterruptButton;
                        if (button2 != null) {
                            button2.setEnabled(false);
                            break;
                        }
                    }
                } catch (Exception e) {
                    Logger2.log(6, "HearingEnhancementDetectingFragment", "dealHearingDetectingStatus MUSIC_INTERRUPT", e);
                    break;
                }
                break;
            case 2:
            case 4:
                // Enabling needs both the dialog and its button; without an open dialog the status
                // is dropped.
                if (this.musicInterruptDialog != null && this.musicInterruptButton != null) {
                    this.musicInterruptButton.setEnabled(true);
                    break;
                }
                break;
            case 5:
                // Unlike the audio case, the dialog is rebuilt when either the dialog or its
                // button reference is missing.
                if (this.wearInterruptDialog == null || this.wearInterruptButton == null) {
                    try {
                        AlertDialogBuilder alertDialogBuilder2 = new AlertDialogBuilder(this.activity);
                        alertDialogBuilder2.setTitle(com.coloros.oppopods.R.string.melody_ui_hearing_enhancement_wear_interrupt_title);
                        alertDialogBuilder2.setPositiveButton(com.coloros.oppopods.R.string.melody_ui_hearing_enhancement_detection_continue, new ConfirmClickListener(this, 1));
                        alertDialogBuilder2.setNegativeButton(com.coloros.oppopods.R.string.melody_ui_common_cancel, new DialogClickListener(this, 1));
                        alertDialogBuilder2.setOnDismissListener(new DialogDismissListener2(this, 1));
                        alertDialogBuilder2.setCancelable(false);
                        this.wearInterruptDialog = alertDialogBuilder2.show();
                        this.wearInterruptButton = this.wearInterruptDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                        Button button3 = this.wearInterruptButton;
                        if (button3 != null) {
                            button3.setEnabled(false);
                            break;
                        }
                    } catch (Exception e5) {
                        Logger2.log(6, "HearingEnhancementDetectingFragment", "dealHearingDetectingStatus WEAR_STATUS_INTERRUPT", e5);
                    }
                } else {
                    this.wearInterruptButton.setEnabled(false);
                    break;
                }
                break;
            case 6:
                // Enables continue only if a wear dialog button was obtained earlier; the dialog
                // reference itself is not checked here.
                Button button4 = this.wearInterruptButton;
                if (button4 != null) {
                    button4.setEnabled(true);
                    break;
                }
                break;
            case 7:
                dismissInterruptDialogs();
                break;
            case 8:
                setTipsVisible(true);
                break;
            case 9:
                setTipsVisible(false);
                break;
        }
    }

    /**
     * Closes whichever interrupt dialogs are open and clears the fields so later statuses build
     * new ones, then sets ear scan mode 0 and asks the host activity, which must be a
     * HearingEnhancementActivity, to finish the detection.
     */
    public final void dismissInterruptDialogs() {
        androidx.appcompat.app.AppCompatDialog musicDialog = this.musicInterruptDialog;
        if (musicDialog != null) {
            musicDialog.dismiss();
            this.musicInterruptDialog = null;
        }
        androidx.appcompat.app.AppCompatDialog wearDialog = this.wearInterruptDialog;
        if (wearDialog != null) {
            wearDialog.dismiss();
            this.wearInterruptDialog = null;
        }
        refreshHearingData();
        ((HearingEnhancementActivity) this.activity).finishDetection();
    }

    /**
     * True only when ear scan is supported, data exists and at least one ear scan curve is
     * missing; null data gives false, so onDetectionComplete checks a null record separately.
     */
    public final boolean needsEarScan(BriroMexDataDTO briroMexDataDTO) {
        return this.viewModel.isSupportEarScan() && briroMexDataDTO != null
                && (briroMexDataDTO.getEarScanFrequencyLeftCurveData() == null || briroMexDataDTO.getEarScanFrequencyRightCurveData() == null);
    }

    /**
     * True when data exists and either frequency curve is null; null data gives false.
     */
    public final boolean isCurveMissing(BriroMexDataDTO briroMexDataDTO) {
        return briroMexDataDTO != null
                && (briroMexDataDTO.getFrequencyLeftCurveData() == null || briroMexDataDTO.getFrequencyRightCurveData() == null);
    }

    /**
     * Switches the page to its analysing state and schedules the follow-ups on the main handler.
     * With no record yet, both 500 ms steps are posted; with a record, each is posted only if its
     * own curves are missing. The result page opens after 5000 ms either way. Any exception is
     * logged and the rest of the block is skipped.
     */
    public final void onDetectionComplete(ArrayList<HearingDetectInfoDTO> arrayList) {
        Logger2.d("HearingEnhancementDetectingFragment", "onDetectionComplete, detectingInfoList:" + arrayList);
        try {
            cancelTimer();
            View view = this.analysisLayout;
            if (view != null) {
                // 0, 4 and 8 are View.VISIBLE, INVISIBLE and GONE; INVISIBLE keeps the progress
                // bar's and buttons' space in the layout.
                view.setVisibility(0);
            }
            setTipsVisible(false);
            EffectiveAnimationView effectiveAnimationView = this.effectAnimView;
            if (effectiveAnimationView != null) {
                effectiveAnimationView.playAnimation();
            }
            this.titleText.setText(getString(com.coloros.oppopods.R.string.melody_ui_hearing_enhancement_all_detection_complete));
            this.deviceTypeText.setText(getString(com.coloros.oppopods.R.string.melody_ui_hearing_enhancement_enhancing));
            this.progressBar.setVisibility(4);
            this.yesButton.setVisibility(4);
            this.noButton.setVisibility(4);
            this.voiceWaveView.stopWave();
            this.voiceWaveView.setVisibility(8);
            // Sets ear scan mode 0 before the delayed steps are posted.
            refreshHearingData();
            if (this.briroMexInfo == null || isCurveMissing(this.briroMexInfo.getData())) {
                this.handler.postDelayed(new DispatchTask(this, arrayList, 28), 500L);
            }
            if (this.briroMexInfo == null || needsEarScan(this.briroMexInfo.getData())) {
                this.handler.postDelayed(new DetectingRunnable(this, 2), 500L);
            }
            // The handler is cleared in onDestroy, so leaving the page within these 5 s drops this
            // post.
            this.handler.postDelayed(() -> showDetectionResult(), 5000L);
        } catch (Exception e) {
            Logger2.log(6, "HearingEnhancementDetectingFragment", "onDetectionComplete", e);
        }
    }

    /**
     * Sends command code 4 with this detectionId, an empty string and null to the device; success
     * and failure go to the shared handlers chained on the returned future.
     */
    public final void pauseCurrentNode() {
        Logger2.d("HearingEnhancementDetectingFragment", "pauseCurrentNode");
        // The waves collapse from their heights at the moment of pausing, over 800 ms, once.
        this.voiceWaveView.collapse();
        HearingEnhancementViewModel hearingEnhancementViewModel = this.viewModel;
        hearingEnhancementViewModel.sendHearingDetectData(hearingEnhancementViewModel.address, 4, this.detectionId, "", null).thenAccept(CommandStatusConsumer.PAUSE_NODE).exceptionally(ErrorLogFunction.PAUSE_NODE_ERROR);
    }

    /**
     * Restores the full -60..20 window, node 0 and the no-step sentinel; called after each task
     * result so the next task searches from scratch.
     */
    public final void resetNodeRange() {
        this.nodeStart = -60;
        this.nodeEnd = 20;
        this.currentNode = 0;
        this.nodeStep = Integer.MIN_VALUE;
    }

    /**
     * Replays the current node when a task is in progress; otherwise starts the next queued task
     * at once, as on first entry.
     */
    public final void resumeDetection() {
        Logger2.d("HearingEnhancementDetectingFragment", new StringBuilder("resumeDetection :").append(this.currentTask).toString());
        if (this.currentTask != null) {
            switchCurrentNodeEnhancementInfo(this.currentTask);
        } else {
            switchToNextTask(true);
        }
    }

    /**
     * true shows the tips bar (VISIBLE), false removes it from the layout (GONE).
     */
    public final void setTipsVisible(boolean visible) {
        this.tipsView.setVisibility(visible ? 0 : 8);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View inflate = layoutInflater.inflate(com.coloros.oppopods.R.layout.melody_ui_fragment_hearing_enhancement_detecting, viewGroup, false);
        Logger2.d("HearingEnhancementDetectingFragment", "onCreateView");
        return inflate;
    }

    /**
     * Cancels the previous ear scan mode request if one exists and sends a new one with mode 0.
     * Cancelling a CompletableFuture completes it with a CancellationException, which then reaches
     * the error handler chained on it; the interrupt flag has no effect on a CompletableFuture.
     */
    public final void refreshHearingData() {
        if (this.pendingRequest != null) {
            this.pendingRequest.cancel(true);
        }
        this.pendingRequest = this.viewModel.setEarScanMode(this.viewModel.address, 0);
        this.pendingRequest.thenAccept(CommandStatusConsumer.STOP_DETECTION).exceptionally(ErrorLogFunction.STOP_DETECTION_ERROR);
    }

    /**
     * Tears down what the page started: every queued handler post, the wave, the analysis
     * animation and the timer. The task and result lists are emptied and the button gate reopened,
     * then ear scan data is reset and mode 0 is sent without keeping the request.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Handler handler = this.handler;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        VoiceWaveView voiceWaveView = this.voiceWaveView;
        if (voiceWaveView != null) {
            voiceWaveView.stopWave();
        }
        EffectiveAnimationView effectiveAnimationView = this.effectAnimView;
        if (effectiveAnimationView != null) {
            effectiveAnimationView.cancelAnimation();
        }
        cancelTimer();
        this.taskList.clear();
        this.resultList.clear();
        this.buttonsClickable = true;
        this.viewModel.resetEarScanData();
        this.viewModel.setEarScanMode(this.viewModel.address, 0);
    }

    /**
     * Sends the current node as the dB value for the task's device type and type; the repository
     * reply is handled on the main executor. A null task is ignored.
     */
    public final void switchCurrentNodeEnhancementInfo(DetectingTaskInfo detectingTaskInfo) {
        if (detectingTaskInfo != null) {
            HearingDetectInfoDTO hearingDetectInfoDTO = new HearingDetectInfoDTO();
            hearingDetectInfoDTO.setDeviceType(detectingTaskInfo.deviceType);
            hearingDetectInfoDTO.setType(detectingTaskInfo.type);
            hearingDetectInfoDTO.setDbValue(this.currentNode);
            Logger2.d("HearingEnhancementDetectingFragment", "switchCurrentNodeEnhancementInfo :" + hearingDetectInfoDTO);
            BriroMexRepository.getInstance().setHearingDetectInfo(this.viewModel.address, hearingDetectInfoDTO).thenAcceptAsync(new TaggedConsumer(this, 9), MelodyThreads.SerialExecutors.mainExecutor).exceptionally(ResultMapper.logVideoPrepareError);
        }
    }

    /**
     * Pops the head of taskList into currentTask, sets the wave amplitude for its type and starts
     * it: the first task is sent at once, later ones after 1 s with the buttons disabled. When the
     * queue is empty, the test completes only if every task has a result, for example 12 of 12.
     */
    public final void switchToNextTask(boolean firstTime) {
        this.currentTask = null;
        if (!this.taskList.isEmpty()) {
            // remove(0) takes tasks in the order they were queued.
            this.currentTask = this.taskList.remove(0);
        }
        if (this.currentTask != null) {
            VoiceWaveView voiceWaveView = this.voiceWaveView;
            int type = this.currentTask.type;
            // Types 1 and 2 use 0.6, 5 and 6 use 1.4, 3 and 4 use 0.9.
            voiceWaveView.setAmplitude((type == 1 || type == 2) ? 0.6f : (type == 5 || type == 6) ? 1.4f : 0.9f);
            if (firstTime) {
                Logger2.d("HearingEnhancementDetectingFragment", new StringBuilder("switchToNextTask firstTime, start call mCurrentTaskInfo = ").append(this.currentTask).toString());
                switchCurrentNodeEnhancementInfo(this.currentTask);
                return;
            } else {
                this.buttonsClickable = false;
                this.handler.postDelayed(new DetectingRunnable(this, 0), 1000L);
                return;
            }
        }
        Logger2.d("HearingEnhancementDetectingFragment", "switchToNextTask is null when call function switchToStartNode");
        // Only the counts are compared; if they differ, nothing further happens here.
        if (this.resultList.size() == this.totalTaskCount) {
            Logger2.d("HearingEnhancementDetectingFragment", "hearing enhancement detection complete, start send data to headset");
            onDetectionComplete(this.resultList);
        }
    }

    /**
     * Sets a button's width and max width from the normal or the large-screen/magic-window
     * dimension and gives it a left margin. The button's parent must supply LinearLayout params or
     * the cast fails. A null button is skipped.
     */
    public final void adjustButtonWidth(Button button) {
        if (button != null) {
            int widthRes = com.coloros.oppopods.R.dimen.melody_common_button_both_width;
            if (LayoutUtils.isLargeScreen(getContext()) || LayoutUtils.isMagicWindow(getContext())) {
                widthRes = com.coloros.oppopods.R.dimen.melody_common_button_both_magic_width;
            }
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) button.getLayoutParams();
            button.setMaxWidth((int) getResources().getDimension(widthRes));
            layoutParams.width = (int) getResources().getDimension(widthRes);
            layoutParams.setMargins((int) getResources().getDimension(com.coloros.oppopods.R.dimen.melody_ui_hearing_enhancement_usage_disconnect_margin_left), 0, 0, 0);
        }
    }

    /**
     * Reapplies button widths and equal side margins on the tips bar; run at creation and on each
     * configuration change, since the screen mode decides which dimensions apply. The tips bar
     * must have RelativeLayout params.
     */
    public final void adjustLayoutMargins() {
        adjustButtonWidth(this.noButton);
        adjustButtonWidth(this.yesButton);
        View view = this.tipsView;
        if (view != null) {
            int dimension = (int) getResources().getDimension(com.coloros.oppopods.R.dimen.melody_common_all_margin_start);
            // The tips padding dimension is also used when the default start margin resolves to 0.
            if (LayoutUtils.isLargeScreen(requireContext()) || LayoutUtils.isMagicWindow(requireContext()) || dimension == 0) {
                dimension = (int) getResources().getDimension(com.coloros.oppopods.R.dimen.melody_ui_hearing_enhancement_tips_padding_start);
            }
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
            layoutParams.leftMargin = dimension;
            layoutParams.rightMargin = dimension;
            layoutParams.setMarginStart(dimension);
            layoutParams.setMarginEnd(dimension);
        }
    }

    /**
     * Each accepted tap answers the current node: no moves the window up, yes moves it down, and
     * each either plays another node after 1 s or records the task's final value and advances to
     * the next task.
     */
    @Override
    public void onClick(View view) {
        Logger2.d("HearingEnhancementDetectingFragment", "onClick, mBtnClickable: " + this.buttonsClickable + ", getId: " + view.getId());
        if (view.getId() == com.coloros.oppopods.R.id.button_no) {
            if (!this.buttonsClickable) {
                return;
            }
            Logger2.d("HearingEnhancementDetectingFragment", "click, button_no");
            if (this.currentTask == null) {
                Logger2.log(6, "HearingEnhancementDetectingFragment", "current task is null, return");
                return;
            }
            // Resets the selection counter on every accepted answer.
            this.selectionCount = 0;
            int node = this.currentNode;
            int end = this.nodeEnd;
            // Range between the current node and the upper bound is too narrow to split: the upper bound is the result
            if (node == 20 || node == end || (node >= 0 && end <= node + 2) || (node < 0 && end <= node + 4)) {
                // Example: node 18 with nodeEnd 20 meets end <= node + 2, so 20 becomes the
                // result. Below 0 the minimum gap is 4 instead of 2.
                this.currentNode = this.nodeEnd;
                HearingDetectInfoDTO hearingDetectInfoDTO = new HearingDetectInfoDTO();
                hearingDetectInfoDTO.setDeviceType(this.currentTask.deviceType);
                hearingDetectInfoDTO.setType(this.currentTask.type);
                hearingDetectInfoDTO.setDbValue(this.currentNode);
                Logger2.d("HearingEnhancementDetectingFragment", "current node task test complete, info:" + hearingDetectInfoDTO);
                this.resultList.add(hearingDetectInfoDTO);
                resetNodeRange();
                updateProgress();
                switchToNextTask(false);
                return;
            }
            // Pauses the tone before the next node is chosen.
            pauseCurrentNode();
            if (this.currentTask == null) {
                return;
            }
            // Halve the step and move the current node up towards the upper bound
            int step = this.nodeStep;
            // On the first answer the step is the gap to the bound. From node 0 with nodeEnd 20,
            // 20 / 2 gives 10, so node 10; then 5 gives 15; then 2.5 rounds to 2 giving 17, which
            // fails 17 > 15 + 2 and is recorded. The step keeps halving even after the answers
            // change direction.
            float halfStep = (step == Integer.MIN_VALUE ? this.nodeEnd - this.currentNode : step) / 2.0f;
            // Rounds toward zero, so a step of 1 halves to 0.
            this.nodeStep = (int) (halfStep > 0.0f ? Math.floor(halfStep) : Math.ceil(halfStep));
            int previousNode = this.currentNode;
            this.nodeStart = previousNode;
            int nextNode = this.nodeStep + previousNode;
            this.currentNode = nextNode;
            int upperBound = this.nodeEnd;
            // Another node is played only if it leaves a gap of more than 2 (at or above 0) or
            // more than 4 (below 0) to both the upper bound and the previous node; otherwise the
            // new node itself is the result.
            if (nextNode != 20 && nextNode != upperBound
                    && (nextNode >= 0
                            ? upperBound > nextNode + 2 && nextNode > previousNode + 2
                            : upperBound > nextNode + 4 && nextNode > previousNode + 4)) {
                // Taps are ignored while the 1 s post is pending.
                this.buttonsClickable = false;
                this.handler.postDelayed(new DetectingRunnable(this, 1), 1000L);
                UnsupportedModifyListener.appendIntAndLog(new StringBuilder().append("selectNextBiggerNode, mNodeStart: ")
                        .append(this.nodeStart).append(", mNodeEnd: ").append(this.nodeEnd)
                        .append(", mCurrentNode: "), this.currentNode, "HearingEnhancementDetectingFragment");
                return;
            }
            HearingDetectInfoDTO hearingDetectInfoDTO2 = new HearingDetectInfoDTO();
            hearingDetectInfoDTO2.setDeviceType(this.currentTask.deviceType);
            hearingDetectInfoDTO2.setType(this.currentTask.type);
            hearingDetectInfoDTO2.setDbValue(this.currentNode);
            Logger2.d("HearingEnhancementDetectingFragment", "selectNextBiggerNode, current node task test complete, info:" + hearingDetectInfoDTO2);
            this.resultList.add(hearingDetectInfoDTO2);
            resetNodeRange();
            updateProgress();
            switchToNextTask(false);
        } else if (view.getId() == com.coloros.oppopods.R.id.button_yes) {
            if (!this.buttonsClickable) {
                return;
            }
            Logger2.d("HearingEnhancementDetectingFragment", "click, button_yes");
            if (this.currentTask == null) {
                Logger2.log(6, "HearingEnhancementDetectingFragment", "current task is null, return");
                return;
            }
            this.selectionCount = 0;
            int node = this.currentNode;
            int start = this.nodeStart;
            // Range between the lower bound and the current node is too narrow to split: the lower bound is the result
            if (node == -60 || node == start || (node >= 0 && node <= start + 2) || (node < 0 && node <= start + 4)) {
                // Example: node -56 with nodeStart -60 meets node <= start + 4, so -60 becomes the
                // result.
                this.currentNode = this.nodeStart;
                HearingDetectInfoDTO hearingDetectInfoDTO3 = new HearingDetectInfoDTO();
                hearingDetectInfoDTO3.setDeviceType(this.currentTask.deviceType);
                hearingDetectInfoDTO3.setType(this.currentTask.type);
                hearingDetectInfoDTO3.setDbValue(this.currentNode);
                Logger2.d("HearingEnhancementDetectingFragment", "current node task test complete, info:" + hearingDetectInfoDTO3);
                this.resultList.add(hearingDetectInfoDTO3);
                resetNodeRange();
                updateProgress();
                switchToNextTask(false);
                return;
            }
            pauseCurrentNode();
            if (this.currentTask == null) {
                return;
            }
            // Halve the step and move the current node down towards the lower bound
            int step = this.nodeStep;
            // From node 0 with nodeStart -60 the first step is 30, giving -30; then 15 gives -45,
            // 7 gives -52 and 3 gives -55, which fails -52 > -55 + 4 and is recorded.
            float halfStep = (step == Integer.MIN_VALUE ? this.currentNode - this.nodeStart : step) / 2.0f;
            this.nodeStep = (int) (halfStep > 0.0f ? Math.floor(halfStep) : Math.ceil(halfStep));
            int previousNode = this.currentNode;
            this.nodeEnd = previousNode;
            int nextNode = previousNode - this.nodeStep;
            this.currentNode = nextNode;
            int lowerBound = this.nodeStart;
            // Mirror of the upward check: the new node needs a gap of more than 2 (at or above 0)
            // or more than 4 (below 0) to both the lower bound and the previous node.
            if (nextNode != -60 && nextNode != lowerBound
                    && (nextNode >= 0
                            ? nextNode > lowerBound + 2 && previousNode > nextNode + 2
                            : nextNode > lowerBound + 4 && previousNode > nextNode + 4)) {
                this.buttonsClickable = false;
                this.handler.postDelayed(new ActionRunnable(this, 20), 1000L);
                UnsupportedModifyListener.appendIntAndLog(new StringBuilder().append("selectNextSmallerNode, mNodeStart: ")
                        .append(this.nodeStart).append("; mNodeEnd: ").append(this.nodeEnd)
                        .append("; mCurrentNode: "), this.currentNode, "HearingEnhancementDetectingFragment");
                return;
            }
            HearingDetectInfoDTO hearingDetectInfoDTO4 = new HearingDetectInfoDTO();
            hearingDetectInfoDTO4.setDeviceType(this.currentTask.deviceType);
            hearingDetectInfoDTO4.setType(this.currentTask.type);
            hearingDetectInfoDTO4.setDbValue(this.currentNode);
            Logger2.d("HearingEnhancementDetectingFragment", "selectNextSmallerNode, current node task test complete, info:" + hearingDetectInfoDTO4);
            this.resultList.add(hearingDetectInfoDTO4);
            resetNodeRange();
            updateProgress();
            switchToNextTask(false);
        }
    }

    /** Stops the running tone test on this page: no countdown, no pending step, no wave. */
    public final void stopDetection() {
        cancelTimer();
        if (this.handler != null) {
            this.handler.removeCallbacksAndMessages(null);
        }
        if (this.voiceWaveView != null) {
            this.voiceWaveView.stopWave();
        }
    }

    /**
     * The 120 s test timeout (CountdownTask, posted to the main thread): while the host activity
     * is alive the countdown stops and the test ends as if interrupted.
     */
    public final void onCountdownFinished() {
        if (this.activity == null || this.activity.isFinishing() || this.activity.isDestroyed()) {
            return;
        }
        cancelTimer();
        dismissInterruptDialogs();
    }

    /**
     * Opens the result page of the finished test (5 s after the last answer, once the record has
     * been saved); a record that has not come back yet is built from the answers.
     */
    public final void showDetectionResult() {
        // The 5 s post can fire while the host is closing; opening a page is then skipped.
        if (this.activity == null || this.activity.isFinishing() || this.activity.isDestroyed()) {
            return;
        }
        // No record yet: a fallback is built with freqType 2, enhanceType 2, no curves and the ear
        // scan data read from the intent.
        if (this.briroMexInfo == null) {
            createDetectionRecord(2, null, null, 2, this.earScanResult);
        }
        ((HearingEnhancementActivity) this.activity).openEntityDetail(this.detectionId, this.briroMexInfo, true);
    }

    /** Shows the earbuds picture of the product's control resources (empty when none). */
    public final void showBudsImage(Object source) {
        // The argument is the Optional produced by the download chain in onViewCreated; null or
        // empty leaves the image unchanged.
        Optional<?> optional = (Optional<?>) source;
        if (this.budsImageView == null || optional == null || !optional.isPresent()) {
            return;
        }
        DetailSourceInfo info = (DetailSourceInfo) optional.get();
        // Resolves the image resource against the resource root path; when no file comes back the
        // image stays as it was.
        File file = ByteArrays.resolveFile(getContext(), info.getDetailImageRes(), info.getRootPath());
        if (file != null) {
            this.budsImageView.setImageURI(Uri.fromFile(file));
        }
    }

    /**
     * Layout dimensions depend on the screen mode, so they are reapplied after each configuration
     * change.
     */
    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        adjustLayoutMargins();
    }

    /**
     * Wires the page and starts the test. The order matters: the handler, view model and views
     * must exist before the intent status post, the first task and the observers use them.
     */
    @Override
    public void onViewCreated(View view, Bundle bundle) {
        // Keeps an activity set earlier, otherwise takes the host.
        if (this.activity == null) {
            this.activity = getActivity();
        }
        WindowColorUtils.setStatusBarColor(this.activity, this.activity.getColor(com.coloros.oppopods.R.color.melody_ui_hearing_enhancement_bg));
        WindowColorUtils.setNavigationBarColor(this.activity, this.activity.getColor(com.coloros.oppopods.R.color.melody_ui_hearing_enhancement_bg));
        // The view model is scoped to the activity, so other fragments of the same activity share
        // it and its address.
        this.viewModel = new androidx.lifecycle.ViewModelProvider(getActivity()).get(HearingEnhancementViewModel.class);
        Logger2.d("HearingEnhancementDetectingFragment", "onViewCreated");
        MelodyCompatToolbar melodyCompatToolbar = (MelodyCompatToolbar) view.findViewById(com.coloros.oppopods.R.id.toolbar);
        melodyCompatToolbar.setBackgroundColor(this.activity.getColor(com.coloros.oppopods.R.color.melody_ui_hearing_enhancement_bg));
        melodyCompatToolbar.setTitle(((HearingEnhancementActivity) this.activity).getDetectionTitle());
        ((androidx.appcompat.app.AppCompatActivity) this.activity).setSupportActionBar(melodyCompatToolbar);
        androidx.appcompat.app.ActionBar actionBar = ((androidx.appcompat.app.AppCompatActivity) this.activity).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }
        // Main-looper handler for every delayed step of the test; onDestroy clears it.
        this.handler = new Handler(Looper.getMainLooper());
        this.noButton = (Button) view.findViewById(com.coloros.oppopods.R.id.button_no);
        this.yesButton = (Button) view.findViewById(com.coloros.oppopods.R.id.button_yes);
        this.progressBar = (DetectingProgressBar) view.findViewById(com.coloros.oppopods.R.id.progress_bar);
        this.deviceTypeText = (TextView) view.findViewById(com.coloros.oppopods.R.id.device_type);
        this.analysisLayout = view.findViewById(com.coloros.oppopods.R.id.analysis_layout);
        this.effectAnimView = (EffectiveAnimationView) view.findViewById(com.coloros.oppopods.R.id.effect_anim_view);
        this.budsImageView = (MelodyCompatImageView) view.findViewById(com.coloros.oppopods.R.id.buds_image_view);
        this.titleText = (TextView) view.findViewById(com.coloros.oppopods.R.id.detecting_title);
        this.voiceWaveView = (VoiceWaveView) view.findViewById(com.coloros.oppopods.R.id.voice_wave_view);
        this.tipsView = view.findViewById(com.coloros.oppopods.R.id.top_tips);
        this.noButton.setOnClickListener(this);
        this.yesButton.setOnClickListener(this);
        this.voiceWaveView.setMaxHeight((int) getResources().getDimension(com.coloros.oppopods.R.dimen.melody_ui_hearing_enhancement_voice_wave_max_height));
        this.voiceWaveView.setMinHeight((int) getResources().getDimension(com.coloros.oppopods.R.dimen.melody_ui_hearing_enhancement_voice_wave_min_height));
        this.voiceWaveView.startWave();
        adjustLayoutMargins();
        if (this.activity.getIntent() != null) {
            // A nonzero detecting_status from the intent is replayed 500 ms later through
            // dealHearingDetectingStatus, so the matching dialog or tips state is shown.
            this.detectionId = IntentUtils.getIntExtra(this.activity.getIntent(), "detection_id", 0);
            this.earScanResult = (EarScanResultDTO) IntentUtils.getSerializableExtra(this.activity.getIntent(), "ear_scan_data");
            int status = IntentUtils.getIntExtra(this.activity.getIntent(), "detecting_status", 0);
            if (status != 0) {
                this.handler.postDelayed(() -> dealHearingDetectingStatus(status), 500L);
            }
        }
        // Device type 1 tasks go first, so the first six answers belong to it; updateProgress
        // relies on this order for its label.
        for (int type : new int[]{1, 2, 3, 4, 5, 6}) {
            DetectingTaskInfo detectingTaskInfo = new DetectingTaskInfo();
            detectingTaskInfo.deviceType = 1;
            detectingTaskInfo.type = type;
            this.taskList.add(detectingTaskInfo);
        }
        for (int type : new int[]{1, 2, 3, 4, 5, 6}) {
            DetectingTaskInfo detectingTaskInfo2 = new DetectingTaskInfo();
            detectingTaskInfo2.deviceType = 2;
            detectingTaskInfo2.type = type;
            this.taskList.add(detectingTaskInfo2);
        }
        // 12, fixed before the first task is removed from the queue.
        this.totalTaskCount = this.taskList.size();
        // Sends the first node at once, without the 1 s delay used between tasks.
        switchToNextTask(true);
        if (this.timer == null) {
            this.timer = new Timer();
        }
        // Ticks every second after a first 1 s delay, on the Timer's own background thread.
        this.timer.schedule(new CountdownTask(this), 1000L, 1000L);
        // Resets ear scan data before the observers below are attached.
        this.viewModel.resetEarScanData();
        // These observers are bound to the view lifecycle, so they stop when the view is
        // destroyed.
        BriroMexRepository.getInstance().getDetectStatusLiveData().observe(getViewLifecycleOwner(),  new DetectingObserver(this, 0));
        this.viewModel.queryAllBriroMexData().observe(getViewLifecycleOwner(),  new ChangeDispatcher(this, 15));
        this.viewModel.getBriroMexDataMap().observe(getViewLifecycleOwner(),  new StatusChangeListener(this, 11));
        this.viewModel.queryEarType(this.viewModel.address).observe(getViewLifecycleOwner(),  new DetectingObserver(this, 1));
        HearingEnhancementViewModel hearingEnhancementViewModel = this.viewModel;
        String scanId = hearingEnhancementViewModel.scanId;
        int stage = hearingEnhancementViewModel.stage;
        // Fetches the product's control resources for the view model's scan id and stage, maps the
        // result, recovers from failures with a fallback and shows the earbuds image on the main
        // executor.
        DownloadRepository.getInstance().downloadControl(scanId, stage).thenApply(FragmentErrorMapper.LOAD_GUIDE_FILE)
                .exceptionally(new ErrorRecoveryFunction(scanId, stage, 2))
                .thenAcceptAsync(this::showBudsImage, MelodyThreads.SerialExecutors.mainExecutor);
    }
}
