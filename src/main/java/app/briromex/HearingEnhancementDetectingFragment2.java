/*
 * Runs a step-by-step hearing test screen. onViewCreated builds twelve tasks: dbType 1 to 6 for
 * deviceType 1, then the same six for deviceType 2. For each task a level is picked from
 * DETECT_VALUES through a seek bar, and the prev and next buttons move between tasks. Every move
 * first sends hearing-detect data through pauseCurrentNode, and the work goes on in future
 * callbacks while buttonClickable blocks repeat presses. Device status codes come in through
 * dealHearingDetectingStatus, which opens or enables interrupt dialogs. Once the last task is
 * passed and detectInfoMap holds one entry per task, onDetectionComplete hides the controls,
 * leaves detect mode and opens the result page after 5 s.
 */
package app.briromex;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.earphone.ui.FragmentErrorMapper;
import app.dispatch.DispatchTask;
import app.dispatch3.TaggedConsumer;
import app.detail2.DispatchFunction;
import app.zenmode.StatusChangeListener;
import app.helper.DialogDismissListener;
import app.helper.OperatorClickGuard;
import app.livedata.MelodyThreads;
import app.gamesound.ErrorLogFunction;
import com.garberex.appcompat.dialog.app.AlertDialogBuilder;
import firmware.CallbackHandler;
import ui.base.BaseBluetoothFragment;
import util.Logger2;
import util.LayoutUtils;
import util.WindowColorUtils;
import util.IntentUtils;
import btsdk.util.BtsdkUtils;
import com.coloros.oppopods.R;
import com.oplus.melody.component.discovery.CommandStatusConsumer;
import com.oplus.melody.model.db.HearingEnhancementEntity;
import com.oplus.melody.model.repository.earphone.SetCommandDTO;
import com.oplus.melody.model.repository.briromex.EarScanResultDTO;
import com.oplus.melody.model.repository.briromex.HearingDetectInfoDTO;
import com.oplus.melody.model.repository.briromex.BriroMexDataDTO;
import com.oplus.melody.model.repository.briromex.BriroMexRepository;
import com.oplus.melody.ui.component.detail.zenmode.scene.DataChangeDispatcher;
import com.oplus.melody.ui.component.hearingenhance.HearingEnhancementActivity;
import com.oplus.melody.ui.component.hearingenhance.widget.DetectingProgressBar;
import com.oplus.melody.ui.component.hearingenhance.widget.GradientSeekBar;
import com.oplus.melody.ui.widget.MelodyCompatToolbar;
import com.oplus.melody.ui.widget.MelodyLottieAnimationView;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.concurrent.CompletableFuture;

public class HearingEnhancementDetectingFragment2 extends BaseBluetoothFragment implements View.OnClickListener {
    /**
     * Twenty-five levels in ascending order, from -120 to 17, filled by the static block. A seek
     * bar position is an index into this list, so position 10 gives -25.
     */
    public static final List<Integer> DETECT_VALUES;
    private static final String TAG = "HearingEnhancementDetectingFragmentV2";
    /**
     * Twelve levels that a result may take. Each is an entry of DETECT_VALUES at an even index
     * from 2 to 24. getDetectResultValue snaps any other value to one of them.
     */
    public static final List<Integer> VALID_RESULT_VALUES;
    public Activity activity;
    public androidx.appcompat.app.AlertDialog generatingDialog;
    public GradientSeekBar seekBar;
    /**
     * Set to taskList.size() in onViewCreated, which is 12. refreshProgressText uses its half to
     * split left from right, and switchToNextTask compares it with detectInfoMap.size() to detect
     * completion.
     */
    public int taskCount;
    public View topTipsView;
    public TextView deviceTypeText;
    public Timer timer;
    public Button nextButton;
    public Button musicInterruptButton;
    public int detectionId;
    public EarScanResultDTO earScanResult;

    public Button prevButton;
    public Button wearInterruptButton;
    /**
     * Set back to 0 whenever a button press is accepted or a detection step starts.
     */
    public int resetCounter;
    public View rootView;
    public MelodyLottieAnimationView guideView;
    /**
     * Wall-clock milliseconds at which runDetectionStep last ran.
     */
    public long lastStepTime;
    public View buttonLayout;
    public boolean showVoiceWarning;
    /**
     * Level sent with each task by sendNodeEnhancementInfo. It starts at -25, the same as
     * DETECT_VALUES.get(10), so it matches the initial seek bar position of 10.
     */
    public int dbValue;
    public androidx.appcompat.app.AlertDialog musicInterruptDialog;
    /**
     * Gate for the prev and next buttons. It is cleared before each asynchronous move so that a
     * second press is ignored until the move finishes. onDestroy sets it back to true.
     */
    public boolean buttonClickable;
    public DetectingProgressBar progressBar;
    public androidx.appcompat.app.AlertDialog wearInterruptDialog;
    public DetectingTaskInfo currentTask;
    public HearingEnhancementViewModel viewModel;
    public TextView detectingTitle;
    public androidx.appcompat.app.AlertDialog voiceWarningDialog;
    /**
     * Latest future from setting detect mode. refreshNodeState cancels it before replacing it, so
     * at most one such request is followed at a time.
     */
    public CompletableFuture<SetCommandDTO> nodeFuture;

    /**
     * Record of the finished test. showDetectionResult builds it through createDetectionRecord
     * when it is still null at that point.
     */
    public HearingEnhancementEntity briroMexInfo;
    public View topPanelView;
    /**
     * Current seek bar index into DETECT_VALUES. DetectStepHandler reads it when it handles
     * message 101.
     */
    public int currentIndex;
    /**
     * Index into taskList. It starts at -1 so that the first pre-increment in switchToNextTask
     * selects task 0.
     */
    public int currentDetectIndex;
    /**
     * Lets the seek bar guide animation play only once. onViewCreated clears it after inflating
     * the stub.
     */
    public boolean showSeekBarGuide;
    public final List<DetectingTaskInfo> taskList;
    public final ArrayList<HearingDetectInfoDTO> hearingDetectInfoList;
    /**
     * Answers stored per task. A LinkedHashMap keeps insertion order, so the list built at
     * completion follows that order. A repeated key replaces its entry instead of adding one.
     */
    public final Map<String, HearingDetectInfoDTO> detectInfoMap;
    public final Handler handler;

    public HearingEnhancementDetectingFragment2() {
        this.taskList = new ArrayList<>();
        this.hearingDetectInfoList = new ArrayList<>();
        this.detectInfoMap = new LinkedHashMap<>();
        // Bound to the main looper, so every delayed runnable and step message runs on the UI
        // thread and may touch views.
        this.handler = new DetectStepHandler(Looper.getMainLooper());
        this.showSeekBarGuide = true;
        this.showVoiceWarning = true;
        this.buttonClickable = true;
        this.dbValue = -25;
        // Index 10 is -25 in DETECT_VALUES, which agrees with dbValue above.
        this.currentIndex = 10;
        this.currentDetectIndex = -1;
        this.detectionId = 0;
        this.nodeFuture = null;
    }


    /**
     * One step of the test. onViewCreated sets deviceType to 1 or 2 and dbType to a value from 1
     * to 6. sendNodeEnhancementInfo copies both into the DTO it sends.
     */
    public static final class DetectingTaskInfo {
        public int deviceType;
        public int dbType;

        @Override
        public String toString() {
            return "DetectingTaskInfo{deviceType=" + this.deviceType + ", dbType=" + this.dbType + '}';
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger2.debug(TAG, "onCreateView");
        rootView = inflater.inflate(R.layout.melody_ui_fragment_hearing_enhancement_detecting_v2, container, false);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (this.handler != null) {
            this.handler.removeCallbacksAndMessages((Object) null);
        }
        cancelTimer();
        taskList.clear();
        hearingDetectInfoList.clear();
        buttonClickable = true;
        viewModel.resetDetectState();
        HearingEnhancementViewModel briroMexViewModel = viewModel;
        briroMexViewModel.setHearingDetectMode(briroMexViewModel.address, 0);
    }

    /**
     * Cancels the timer and nulls the field, so a second call does nothing.
     */
    public void cancelTimer() {
        Timer currentTimer = this.timer;
        if (currentTimer != null) {
            currentTimer.cancel();
            this.timer = null;
        }
    }

    /**
     * Called from onViewCreated and onConfigurationChanged. The tips view uses the tips-specific
     * dimension on tablets, on large screens or when the common margin resolves to 0. The button
     * layout switches to its own dimension only when the common margin is 0, and it keeps its top
     * and bottom padding.
     */
    public final void updateLayoutMargins() {
        if (topTipsView != null) {
            int padding = (int) getResources().getDimension(R.dimen.melody_common_all_margin_start);
            if (LayoutUtils.isTablet(requireContext()) || LayoutUtils.isLargeScreen(requireContext()) || padding == 0) {
                padding = (int) getResources().getDimension(R.dimen.melody_ui_hearing_enhancement_tips_padding_start);
            }
            RelativeLayout.LayoutParams topTipsViewLayoutParams = (RelativeLayout.LayoutParams) topTipsView.getLayoutParams();
            topTipsViewLayoutParams.leftMargin = padding;
            topTipsViewLayoutParams.rightMargin = padding;
            topTipsViewLayoutParams.setMarginStart(padding);
            topTipsViewLayoutParams.setMarginEnd(padding);
        }
        if (buttonLayout != null) {
            int padding = (int) getResources().getDimension(R.dimen.melody_common_all_margin_start);
            if (padding == 0) {
                padding = (int) getResources().getDimension(R.dimen.melody_ui_hearing_enhancement_complete_padding_start);
            }
            buttonLayout.setPadding(padding, buttonLayout.getPaddingTop(), padding, buttonLayout.getPaddingBottom());
        }
    }

    @Override
    public void onClick(View view) {
        // Presses that OperatorClickGuard judges too quick after the last one are logged and
        // dropped before any state changes.
        if (OperatorClickGuard.isFastDoubleClick()) {
            Logger2.log(5, TAG, "click too frequently, return");
        } else {
            Logger2.debug(TAG, "onClick, mBtnClickable: " + buttonClickable + ", getId: " + view.getId());
            // Previous step: this needs buttonClickable and a current task. Clicks are locked
            // before the future is started. The continuation goes to the consumer tagged 10 and
            // failures to the function tagged 13.
            if (view.getId() == R.id.button_prev) {
                if (!buttonClickable) {
                    return;
                }
                Logger2.debug(TAG, "click, button_prev");
                if (currentTask == null) {
                    Logger2.log(6, TAG, "clickPrev current task is null, return");
                    return;
                }
                resetCounter = 0;
                buttonClickable = false;

                pauseCurrentNode().thenAccept(new TaggedConsumer(this, 10)).exceptionally(new DispatchFunction(this, 13));
            } else if (view.getId() == R.id.button_next) {
                if (!buttonClickable) {
                    return;
                }
                Logger2.debug(TAG, "click, button_next, mCurrentDetectIndex = " + currentDetectIndex + ", size = " + taskList.size());
                // On the last task the press opens the confirm dialog instead of advancing. For
                // example, with index 11 of 12 tasks, 11 + 1 >= 12 holds. Clicks stay locked from
                // here on.
                if (currentDetectIndex + 1 >= taskList.size()) {
                    buttonClickable = false;
                    // An already visible dialog is left as it is, so repeated presses do not stack
                    // dialogs.
                    if (generatingDialog != null && generatingDialog.isShowing()) {
                        return;
                    }
                    // The dialog is built once and shown again on later presses.
                    // setCancelable(false) means the user can only close it with one of its two
                    // buttons.
                    if (this.generatingDialog == null) {
                        AlertDialogBuilder builder = new AlertDialogBuilder(this.activity);
                        builder.setTitle(R.string.melody_common_gold_hearing_detecting_generating_enhancement);
                        builder.setMessage(R.string.melody_common_gold_hearing_detecting_generating_enhancement_warning);
                        builder.setNegativeButton(R.string.melody_ui_common_cancel, new PopupButtonClickListener(this, 0));
                        builder.setPositiveButton(R.string.melody_ui_common_confirm, new DialogButtonClickListener2(this, 0));
                        builder.setCancelable(false);
                        this.generatingDialog = builder.show();
                        return;
                    }
                    this.generatingDialog.show();
                } else if (generatingDialog == null || !generatingDialog.isShowing()) {
                    this.pauseThenGoNext();
                }
            }
        }
    }

    /**
     * Same preconditions as the prev button: a current task and unlocked clicks. The continuation
     * is NodePauseCallback variant 0, and failures go to the handler tagged 14.
     */
    public final void pauseThenGoNext() {
        if (this.currentTask == null) {
            Logger2.log(6, TAG, "clickNext current task is null, return");
            return;
        }
        this.resetCounter = 0;
        this.buttonClickable = false;

        pauseCurrentNode()
                .thenAccept(new NodePauseCallback(this, 0))
                .exceptionally(new CallbackHandler(this, 14));
    }

    /**
     * Static so it can be called with any fragment. The index must lie in 0 to 24, or
     * DETECT_VALUES.get throws. It stores the step time and the chosen level, so index 3 sets
     * dbValue to -52. It then sends the pause data and continues with NodePauseCallback variant 1.
     */
    public static void runDetectionStep(HearingEnhancementDetectingFragment2 fragment, int index) {
        long now = System.currentTimeMillis();
        fragment.lastStepTime = now;

        final int target = DETECT_VALUES.get(index);
        fragment.resetCounter = 0;
        fragment.dbValue = target;

        fragment.pauseCurrentNode()
                .thenAccept(new NodePauseCallback(fragment, 1))
                .exceptionally(FragmentErrorMapper.PAUSE_NODE_ERROR);

        Logger2.debug(TAG, "detect_value.current value = " + fragment.dbValue + ", currentIndex = " + fragment.currentIndex + ", " + fragment.currentTask);

        // Warn once when the level reaches the loud end of the scale
        if (target >= DETECT_VALUES.get(20).intValue() && fragment.showVoiceWarning) {
            // The threshold is DETECT_VALUES.get(20), which is 7, so indexes 20 to 24 (levels 7,
            // 10, 13, 15 and 17) qualify. The dialog is built on first use and shown again
            // afterwards. Clearing showVoiceWarning keeps it to one showing per fragment instance.
            if (fragment.voiceWarningDialog == null) {
                AlertDialogBuilder voiceDialog = new AlertDialogBuilder(fragment.activity);
                voiceDialog.setTitle(R.string.melody_common_gold_hearing_detecting_vioce_warning);
                voiceDialog.setMessage(R.string.melody_common_gold_hearing_detecting_vioce_warning_tips);
                voiceDialog.setNegativeButton(R.string.melody_common_gold_hearing_detecting_vioce_warning_ok, new DialogActionListener(fragment, 0));
                voiceDialog.setCancelable(false);
                fragment.voiceWarningDialog = voiceDialog.show();
            } else {
                fragment.voiceWarningDialog.show();
            }
            fragment.showVoiceWarning = false;
        }
    }

    /**
     * Inner class, so it reads the fragment's currentIndex at the moment the message is handled,
     * not when it was sent. Messages other than 101 are ignored.
     */
    private final class DetectStepHandler extends Handler {
        public DetectStepHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 101) {
                HearingEnhancementDetectingFragment2.runDetectionStep(HearingEnhancementDetectingFragment2.this, HearingEnhancementDetectingFragment2.this.currentIndex);
            }
        }
    }

    /**
     * 0 and 8 are View.VISIBLE and View.GONE. The tips view and the top panel are always shown in
     * turn, one visible while the other is gone.
     */
    public final void setDetectingPanelVisible(boolean isDetecting) {
        topTipsView.setVisibility(isDetecting ? 0 : 8);
        topPanelView.setVisibility(isDetecting ? 8 : 0);
    }

    /**
     * Acts only when the parent fragment is a GoldHearingDetectFragment. It seeks the parent's
     * animation to a fixed position, starts playback if it is stopped, and passes fixed end
     * positions to postVideoEndDelayed.
     */
    public final void playGeneratingAnim() {
        Fragment currentFrag = getParentFragment();
        if (currentFrag instanceof GoldHearingDetectFragment) {
            GoldHearingDetectFragment goldFragment = (GoldHearingDetectFragment) currentFrag;
            Logger2.debug("GoldHearingDetectFragmentV2", "doGeneratingAnim");
            goldFragment.animView.seekTo(19733);
            if (!goldFragment.animView.isPlaying()) {
                goldFragment.animView.startPlayback();
            }
            goldFragment.postVideoEndDelayed(21517L, 24534L, false);
        }
    }

    /**
     * Cancels any earlier detect-mode future with interruption allowed, then sets detect mode 0
     * for the device address. Called from dismissAllDialogs and onDetectionComplete.
     */
    public final void refreshNodeState() {
        if (nodeFuture != null) {
            nodeFuture.cancel(true);
        }
        HearingEnhancementViewModel briroMexViewModel = viewModel;
        nodeFuture = briroMexViewModel.setHearingDetectMode(briroMexViewModel.address, 0);

        nodeFuture.thenAccept(CommandResultConsumer.DETECTION).exceptionally(FragmentErrorMapper.STOP_DETECTION_ERROR);
    }

    /**
     * Sends hearing-detect data with type 4, the current detectionId, an empty string and null.
     * The future is returned so that callers can attach their own continuation and error handler.
     */
    public final CompletableFuture<SetCommandDTO> pauseCurrentNode() {
        Logger2.debug(TAG, "pauseCurrentNode");
        HearingEnhancementViewModel briroMexViewModel = viewModel;
        return briroMexViewModel.sendHearingDetectData(briroMexViewModel.address, 4, detectionId, "", null);
    }

    /**
     * A null task sends nothing. Otherwise the task's deviceType and dbType are paired with the
     * current dbValue, so task {2, 3} at the start level sends dbValue -25. thenAcceptAsync with
     * the main executor runs the result consumer on the main thread.
     */
    public final void sendNodeEnhancementInfo(DetectingTaskInfo detectingTaskInfo) {
        if (detectingTaskInfo == null) {
            return;
        }
        HearingDetectInfoDTO hearingDetectInfoDTO = new HearingDetectInfoDTO();
        hearingDetectInfoDTO.setDeviceType(detectingTaskInfo.deviceType);
        hearingDetectInfoDTO.setType(detectingTaskInfo.dbType);
        hearingDetectInfoDTO.setDbValue(this.dbValue);
        Logger2.debug(TAG, "switchCurrentNodeEnhancementInfo :" + hearingDetectInfoDTO);


        BriroMexRepository.getInstance().switchNodeEnhancementInfo(viewModel.address, hearingDetectInfoDTO).thenAcceptAsync(CommandStatusConsumer.SWITCH_NODE, MelodyThreads.SerialExecutors.mainExecutor).exceptionally(ErrorLogFunction.SWITCH_NODE_ERROR);
    }

    /**
     * Status codes from the device or the intent. 1 and 3 open the audio-interrupt dialog, or
     * disable its continue button if the dialog is already open. 2 and 4 enable that button again.
     * 5 and 6 do the same for the wear dialog. 7 closes everything and leaves detection. 8 and 9
     * switch the panels. Any other code is ignored.
     */
    public final void dealHearingDetectingStatus(int status) {
        switch (status) {
            case 1:
            case 3:
                try {
                    if (musicInterruptDialog != null) {
                        if (musicInterruptButton != null) {
                            musicInterruptButton.setEnabled(false);
                        }
                    } else {
                        AlertDialogBuilder builder = new AlertDialogBuilder(activity);
                        builder.setTitle(R.string.melody_ui_hearing_enhancement_audio_output_interrupt_tips);
                        builder.setPositiveButton(R.string.melody_ui_hearing_enhancement_detection_continue, new DialogActionListener(this, 1));
                        builder.setNegativeButton(R.string.melody_ui_common_cancel, new PopupButtonClickListener(this, 1));
                        // Nulling both fields on dismiss lets the next status 1 or 3 build a fresh
                        // dialog instead of touching a closed one.
                        builder.setOnDismissListener(dialog -> { musicInterruptDialog = null; musicInterruptButton = null; });
                        builder.setCancelable(false);
                        musicInterruptDialog = builder.show();
                        // -1 is DialogInterface.BUTTON_POSITIVE. The continue button starts
                        // disabled until status 2 or 4 enables it.
                        musicInterruptButton = musicInterruptDialog.getButton(-1);
                        if (musicInterruptButton != null) {
                            musicInterruptButton.setEnabled(false);
                        }
                    }
                    break;
                } catch (Exception e) {
                    Logger2.log(6, TAG, "dealHearingDetectingStatus MUSIC_INTERRUPT", e);
                }
                break;
            case 2:
            case 4:
                // Both the dialog and its button must still exist. After a dismiss both are null,
                // so nothing is enabled.
                if (musicInterruptDialog != null && musicInterruptButton != null) {
                    musicInterruptButton.setEnabled(true);
                }
                break;
            case 5:
                // When the wear dialog is already open, its continue button is only disabled again
                // and no second dialog is built.
                if (wearInterruptDialog != null && wearInterruptButton != null) {
                    wearInterruptButton.setEnabled(false);
                    break;
                }
                try {
                    AlertDialogBuilder builder = new AlertDialogBuilder(activity);
                    builder.setTitle(R.string.melody_ui_hearing_enhancement_wear_interrupt_title);
                    builder.setPositiveButton(R.string.melody_ui_hearing_enhancement_detection_continue, new DialogButtonClickListener2(this, 1));
                    builder.setNegativeButton(R.string.melody_ui_common_cancel, new DialogActionListener(this, 2));
                    builder.setOnDismissListener(dialog -> { wearInterruptDialog = null; wearInterruptButton = null; });
                    builder.setCancelable(false);
                    wearInterruptDialog = builder.show();
                    wearInterruptButton = wearInterruptDialog.getButton(-1);
                    if (wearInterruptButton != null) {
                        wearInterruptButton.setEnabled(false);
                    }
                    break;
                } catch (Exception e2) {
                    Logger2.log(6, TAG, "dealHearingDetectingStatus WEAR_STATUS_INTERRUPT", e2);
                }
                break;
            case 6:
                if (wearInterruptButton != null) {
                    wearInterruptButton.setEnabled(true);
                }
                break;
            case 7:
                dismissAllDialogs();
                break;
            case 8:
                setDetectingPanelVisible(true);
                break;
            case 9:
                setDetectingPanelVisible(false);
                break;
        }
    }

    /**
     * Dismissing each dialog also runs its dismiss listener, where one is set. detect mode is then
     * set back to 0, and the activity, which must be a HearingEnhancementActivity, is told to exit
     * detecting.
     */
    public final void dismissAllDialogs() {
        if (musicInterruptDialog != null) {
            musicInterruptDialog.dismiss();
            musicInterruptDialog = null;
        }
        if (wearInterruptDialog != null) {
            wearInterruptDialog.dismiss();
            wearInterruptDialog = null;
        }
        if (voiceWarningDialog != null) {
            voiceWarningDialog.dismiss();
            voiceWarningDialog = null;
        }
        if (generatingDialog != null) {
            generatingDialog.dismiss();
            generatingDialog = null;
        }
        refreshNodeState();
        ((HearingEnhancementActivity) activity).exitDetecting();
    }

    /**
     * Valid inputs are returned as they are. Otherwise DETECT_VALUES is scanned in ascending order
     * for the closest valid entry, starting from a distance of 120, the size of the first entry. A
     * strict less-than makes the lower entry win a tie. For example, -45 gives -55 (distance 10)
     * and then -49 (distance 4), while -41 (also 4) does not replace it, so the result is -49. An
     * input 120 or more away from every valid value is returned unchanged.
     */
    public final int getDetectResultValue(int currentNode) {
        if (VALID_RESULT_VALUES.contains(currentNode)) {
            Logger2.log(6, TAG, "getDetectResultValue = " + currentNode);
            return currentNode;
        }
        // Snap to the nearest valid result value
        int targetNode = currentNode;
        int minDistance = Math.abs(DETECT_VALUES.get(0));
        for (int value : DETECT_VALUES) {
            int diff = Math.abs(value - currentNode);
            if (diff < minDistance && VALID_RESULT_VALUES.contains(value)) {
                targetNode = value;
                minDistance = diff;
            }
        }
        Logger2.debug(TAG, "getDetectResultValue , currentNode = " + currentNode + ";targetNode = " + targetNode);
        return targetNode;
    }

    /**
     * The record name is the current time formatted as yyyy/MM/dd HH:mm, and the uid is
     * detectionId as a string. The answer list held in hearingDetectInfoList is set on the data.
     * Ear scan data is added only when a scan result is given.
     */
    public final void createDetectionRecord(int freqSegment, List<Float> leftCurve, List<Float> rightCurve, int earSide, EarScanResultDTO earScanResultDTO) {
        String detectTimeStr = BtsdkUtils.formatDateTime(LocalDateTime.now(), "yyyy/MM/dd HH:mm");
        this.briroMexInfo = new HearingEnhancementEntity();
        this.briroMexInfo.setUid("" + this.detectionId);
        this.briroMexInfo.setAddress(this.viewModel.address);
        this.briroMexInfo.setName(detectTimeStr);
        BriroMexDataDTO briroMexDataDTO = new BriroMexDataDTO();
        briroMexDataDTO.setFreqType(freqSegment);
        briroMexDataDTO.setEnhanceType(earSide);
        briroMexDataDTO.setHearingEnhancementList(this.hearingDetectInfoList);
        briroMexDataDTO.setFrequencyLeftCurveData(leftCurve);
        briroMexDataDTO.setFrequencyRightCurveData(rightCurve);
        if (earScanResultDTO != null) {
            briroMexDataDTO.setEarScanData(earScanResultDTO.getResultData());
        }
        this.briroMexInfo.setData(briroMexDataDTO);
        this.briroMexInfo.setCreateTime(System.currentTimeMillis());
        Logger2.debug(TAG, "createDetectionRecord, mBriroMexInfo = " + this.briroMexInfo);
    }

    /**
     * Always false when ear scan is unsupported. A null dto counts as not missing and returns
     * false.
     */
    public final boolean isEarScanCurveMissing(BriroMexDataDTO dto) {
        return this.viewModel.isSupportEarScan() && dto != null && (dto.getEarScanFrequencyLeftCurveData() == null || dto.getEarScanFrequencyRightCurveData() == null);
    }

    public final boolean isCurveDataMissing(BriroMexDataDTO dto) {
        // A null dto counts as not missing. Otherwise the result is true when either the left or
        // the right frequency curve is null.
        return dto != null && (dto.getFrequencyLeftCurveData() == null || dto.getFrequencyRightCurveData() == null);
    }

    /**
     * Opens the result page of the finished test (5 s after the last answer, once the record has
     * been saved); a record that has not come back yet is built from the answers.
     */
    public final void showDetectionResult() {
        // Skipped when the activity is gone or closing, since the result page cannot be opened
        // then.
        if (this.activity == null || this.activity.isFinishing() || this.activity.isDestroyed()) {
            return;
        }
        // The fallback record uses freq type 2 and enhance type 2 with no curves, plus the ear
        // scan result read from the intent.
        if (this.briroMexInfo == null) {
            createDetectionRecord(2, null, null, 2, this.earScanResult);
        }
        ((HearingEnhancementActivity) this.activity).openEntityDetail(this.detectionId, this.briroMexInfo, true);
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        updateLayoutMargins();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // An activity already set is kept. getActivity() is used only when the field is null.
        if (this.activity == null) {
            this.activity = getActivity();
        }
        WindowColorUtils.setStatusBarColor(this.activity, this.activity.getColor(R.color.melody_ui_hearing_enhancement_bg));
        WindowColorUtils.setNavigationBarColor(this.activity, this.activity.getColor(R.color.melody_ui_hearing_enhancement_bg));
        // Scoped to the activity, so this fragment shares one HearingEnhancementViewModel instance
        // with the activity and with anything else that asks the same provider.
        this.viewModel = new androidx.lifecycle.ViewModelProvider(getActivity()).get(HearingEnhancementViewModel.class);
        Logger2.debug(TAG, "onViewCreated");
        MelodyCompatToolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(this.activity.getColor(R.color.melody_ui_hearing_enhancement_bg));
        toolbar.setTitle(((HearingEnhancementActivity) this.activity).getToolbarTitle());
        ((androidx.appcompat.app.AppCompatActivity) this.activity).setSupportActionBar(toolbar);
        androidx.appcompat.app.ActionBar actionBar = ((androidx.appcompat.app.AppCompatActivity) this.activity).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }
        this.prevButton = (Button) view.findViewById(R.id.button_prev);
        // The button labels are padded with a space on each side, and switchToNextTask keeps the
        // same padding when it changes the next button's label.
        this.prevButton.setText(String.format(" %s ", getString(R.string.melody_common_gold_hearing_prev_step)));
        this.nextButton = (Button) view.findViewById(R.id.button_next);
        this.nextButton.setText(String.format(" %s ", getString(R.string.melody_common_gold_hearing_next_step)));
        this.buttonLayout = view.findViewById(R.id.button_layout);
        this.progressBar = (DetectingProgressBar) view.findViewById(R.id.progress_bar);
        this.deviceTypeText = (TextView) view.findViewById(R.id.device_type);
        this.detectingTitle = (TextView) view.findViewById(R.id.detecting_title);
        this.topTipsView = view.findViewById(R.id.top_tips);
        this.topPanelView = view.findViewById(R.id.top_panel);
        this.seekBar = (GradientSeekBar) view.findViewById(R.id.seek_bar);
        // Progress 10 of a maximum of 24 fits the 25 entries of DETECT_VALUES and the initial
        // currentIndex.
        this.seekBar.setProgressAndMax(10, DETECT_VALUES.size() - 1);
        this.seekBar.setOnSeekBarChangeListener(new SeekBarChangeListener(this));
        this.prevButton.setOnClickListener(this);
        this.nextButton.setOnClickListener(this);
        ((ImageView) view.findViewById(R.id.ear_tag)).setImageResource(R.drawable.melody_ui_gold_hearing_detect_ear_tag_grey);
        ((TextView) view.findViewById(R.id.ear_tag_text)).setTextColor(getResources().getColor(R.color.melody_ui_common_text_color_summary, requireContext().getTheme()));
        ((ImageView) view.findViewById(R.id.tag_running)).setImageResource(R.drawable.melody_ui_gold_hearing_detect_hearing_tag_running);
        ((ImageView) view.findViewById(R.id.hearing_tag)).setImageResource(R.drawable.melody_ui_gold_hearing_detect_hearing_tag);
        ((TextView) view.findViewById(R.id.hearing_tag_text)).setTextColor(getResources().getColor(R.color.melody_ui_iot_color_black, requireContext().getTheme()));
        updateLayoutMargins();
        // Reads the test id (default 0), the optional ear scan result and a pending status from
        // the intent. A nonzero status is passed to dealHearingDetectingStatus after 500 ms on the
        // handler, so onDestroy's message removal also cancels it.
        if (this.activity.getIntent() != null) {
            this.detectionId = IntentUtils.getIntExtra(this.activity.getIntent(), "detection_id", 0);
            this.earScanResult = (EarScanResultDTO) IntentUtils.getSerializableExtra(this.activity.getIntent(), "ear_scan_data");
            int status = IntentUtils.getIntExtra(this.activity.getIntent(), "detecting_status", 0);
            if (status != 0) {
                this.handler.postDelayed(() -> dealHearingDetectingStatus(status), 500L);
            }
        }
        // Six left-side tasks come first, then six right-side tasks. refreshProgressText therefore
        // treats indexes 0 to 5 as left and 6 to 11 as right.
        for (int heaType : new int[]{1, 2, 3, 4, 5, 6}) {
            DetectingTaskInfo detectingTaskInfo = new DetectingTaskInfo();
            detectingTaskInfo.deviceType = 1;
            detectingTaskInfo.dbType = heaType;
            this.taskList.add(detectingTaskInfo);
        }
        for (int heaType : new int[]{1, 2, 3, 4, 5, 6}) {
            DetectingTaskInfo detectingTaskInfo = new DetectingTaskInfo();
            detectingTaskInfo.deviceType = 2;
            detectingTaskInfo.dbType = heaType;
            this.taskList.add(detectingTaskInfo);
        }
        this.taskCount = this.taskList.size();
        // Detect state is reset before the observers are attached, so they start from the reset
        // state.
        this.viewModel.resetDetectState();
        BriroMexRepository.getInstance().getDetectStatusLiveData().observe(getViewLifecycleOwner(),  new HearingStatusObserver(this, 0));
        this.viewModel.queryAllBriroMexData().observe(getViewLifecycleOwner(),  new StatusChangeListener(this, 12));
        this.viewModel.getBriroMexDataMap().observe(getViewLifecycleOwner(),  new DataChangeDispatcher(this, 7));
        this.viewModel.queryEarType(this.viewModel.address).observe(getViewLifecycleOwner(),  new HearingStatusObserver(this, 1));
        if (this.showSeekBarGuide) {
            // A ViewStub can be inflated only once. Together with the cleared flag, the guide is
            // inflated and played a single time with no repeats.
            this.guideView = (MelodyLottieAnimationView) ((ViewStub) this.rootView.findViewById(R.id.seek_bar_guide_stub_lottie)).inflate();
            Logger2.debug(TAG, "playSeekBarGuide, mGuideView = " + this.guideView);
            this.guideView.setAnimation(R.raw.melody_ui_gold_hearing_detecting_guide);
            this.guideView.setVisibility(View.VISIBLE);
            this.guideView.setRepeatCount(0);
            this.guideView.playAnimation();
            this.showSeekBarGuide = false;
        }
        // The first task is started 500 ms after the view is set up.
        this.handler.postDelayed(new DetectingTaskRunnable(this, 0), 500);
    }

    /**
     * A negative index, such as -1 before the first task, is shown as 0. With 12 tasks, indexes 0
     * to 5 show the left-ear text and 6 to 11 the right-ear text. At 12 or more the text stays as
     * it was.
     */
    public final void refreshProgressText() {
        int i = this.currentDetectIndex < 0 ? 0 : this.currentDetectIndex;
        this.progressBar.setProgress(i);
        if (i < this.taskCount / 2) {
            this.deviceTypeText.setText(this.activity.getString(R.string.melody_common_gold_hearing_detecting_left_ear));
        } else if (i < this.taskCount) {
            this.deviceTypeText.setText(this.activity.getString(R.string.melody_common_gold_hearing_detecting_right_ear));
        }
    }

    /**
     * The previous task's deviceType is saved before the pre-increment moves currentDetectIndex.
     * Passing the last index, or an empty list, leaves currentTask null and takes the completion
     * branch.
     */
    public final void switchToNextTask(boolean isFirstTask) {
        if (!isFirstTask) {
            this.prevButton.setEnabled(true);
        }
        int currentEarType = this.currentTask != null ? this.currentTask.deviceType : -1;
        this.currentTask = (this.taskList.isEmpty() || ++this.currentDetectIndex >= this.taskList.size()) ? null : this.taskList.get(this.currentDetectIndex);
        if (this.currentTask != null) {
            // Moving from the left ear to the right ear
            if (currentEarType == 1 && this.currentTask.deviceType == 2) {
                Fragment frag = this.getParentFragment();
                if (frag instanceof GoldHearingDetectFragment) {
                    GoldHearingDetectFragment goldFragment = (GoldHearingDetectFragment) frag;
                    Logger2.debug("GoldHearingDetectFragmentV2", "doRightDetectingAnim");
                    goldFragment.animView.seekTo(16066);
                    if (!goldFragment.animView.isPlaying()) {
                        goldFragment.animView.startPlayback();
                    }
                    goldFragment.postVideoEndDelayed(17733L, 19733L, true);
                }
            }
            // The seek bar goes back to position 10 for every task.
            this.seekBar.setProgressAndMax(10, DETECT_VALUES.size() - 1);
            // The first task sends its settings at once. Later tasks lock the buttons and post the
            // next work 50 ms later.
            if (isFirstTask) {
                Logger2.debug(TAG, "switchToNextTask firstTime, start call mCurrentTaskInfo = " + this.currentTask);
                sendNodeEnhancementInfo(this.currentTask);
            } else {
                this.buttonClickable = false;
                this.handler.postDelayed(new EarScanRunnable(this, 0), 50L);
            }
        } else {
            Logger2.debug(TAG, "switchToNextTask is null when call function switchToStartNode");
            // Completion needs one stored answer per task. If fewer are stored, nothing further
            // happens here.
            if (this.detectInfoMap.size() == this.taskCount) {
                Logger2.debug(TAG, "hearing enhancement detection complete, start send data to headset");
                for (Map.Entry<String, HearingDetectInfoDTO> entry : this.detectInfoMap.entrySet()) {
                    this.hearingDetectInfoList.add(entry.getValue());
                }
                onDetectionComplete(this.hearingDetectInfoList);
            }
        }
        // From the last task on, the next button shows the generate label. The context check
        // avoids getString, which throws when the fragment is not attached.
        if (this.currentDetectIndex + 1 >= this.taskList.size() && this.getContext() != null) {
            this.nextButton.setText(String.format(" %s ", getString(R.string.melody_common_gold_hearing_detecting_generate_enhancement)));
        }
    }

    /**
     * 8 is GONE and 4 is INVISIBLE, so the progress bar and buttons keep their layout space. The
     * record's frequency curves and ear scan curves are each filled in after 500 ms when the
     * record is absent or lacks them. The result page opens 5 s later in every case. Any exception
     * is logged instead of thrown.
     */
    public final void onDetectionComplete(ArrayList<HearingDetectInfoDTO> detectingInfoList) {
        Logger2.debug(TAG, "onDetectionComplete, detectingInfoList:" + detectingInfoList);
        try {
            cancelTimer();
            this.seekBar.setVisibility(8);

            setDetectingPanelVisible(false);
            playGeneratingAnim();

            this.detectingTitle.setText(getString(R.string.melody_ui_hearing_enhancement_all_detection_complete));
            this.deviceTypeText.setText(getString(R.string.melody_ui_hearing_enhancement_enhancing));
            this.progressBar.setVisibility(4);
            this.prevButton.setVisibility(4);
            this.nextButton.setVisibility(4);
            refreshNodeState();

            if (this.briroMexInfo == null || isCurveDataMissing(this.briroMexInfo.getData())) {
                this.handler.postDelayed(new DispatchTask(this, detectingInfoList, 29), 500);
            }
            if (this.briroMexInfo == null || isEarScanCurveMissing(this.briroMexInfo.getData())) {
                this.handler.postDelayed(new EarScanRunnable(this, 1), 500);
            }
            this.handler.postDelayed(() -> showDetectionResult(), 5000);
        } catch (Exception e) {
            Logger2.log(6, TAG, "onDetectionComplete", e);
        }
    }

    /**
     * Resends the current task with the current dbValue. When there is no task yet, it starts the
     * first one as a first task, with no delay and no button lock.
     */
    public final void resumeDetection() {
        Logger2.debug(TAG, "resumeDetection :" + this.currentTask);
        if (this.currentTask != null) {
            sendNodeEnhancementInfo(this.currentTask);
        } else {
            this.switchToNextTask(true);
        }
    }

    static {
        // Detection levels selectable on the seek bar
        Integer[] values = new Integer[25];
        values[0] = -120;
        values[1] = -88;
        Integer minus55 = values[2] = -55;
        Integer minus52 = -52;
        Integer plus3 = 3;
        values[3] = minus52;
        Integer minus49 = values[4] = -49;
        values[5] = -45;
        Integer minus41 = values[6] = -41;
        Integer minus38 = -38;
        Integer plus7 = 7;
        values[7] = minus38;
        Integer minus35 = values[8] = -35;
        values[9] = -30;
        Integer minus25 = values[10] = -25;
        values[11] = -22;
        Integer minus19 = values[12] = -19;
        Integer minus15 = -15;
        Integer plus13 = 13;
        values[13] = minus15;
        Integer minus11 = values[14] = -11;
        values[15] = -8;
        values[16] = -5;
        Integer minus1 = -1;
        Integer plus17 = 17;
        values[17] = minus1;
        values[18] = plus3;
        values[19] = 5;
        values[20] = plus7;
        values[21] = 10;
        values[22] = plus13;
        values[23] = 15;
        values[24] = plus17;
        // Arrays.asList returns a fixed-size list backed by the array, so entries can be replaced
        // but none can be added or removed.
        DETECT_VALUES = Arrays.asList(values);
        // The named locals put the same Integer objects in both lists. The order is ascending,
        // which getDetectResultValue does not depend on, since it checks membership with contains.
        VALID_RESULT_VALUES = Arrays.asList(minus55, minus49, minus41, minus35, minus25, minus19, minus11, -5, plus3, plus7, plus13, plus17);
    }
}
