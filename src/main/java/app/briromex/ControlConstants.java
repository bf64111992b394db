/*
 * Drives one ear-scan attempt and its failure dialogs. onViewCreated subscribes to scan statuses,
 * scan results, ear status and connection state for the view's lifetime. startScan resets the
 * attempt, arms a 15 s timer and sends the start command with detectionId. A result cancels the
 * timer and may enable continue; a status goes through handleScanStatus to a dialog or to
 * abortScan. Continue sends the stop command; on success onDetectionStarted puts the id and result
 * on the activity's intent and switches the parent to the tone test.
 */
package app.briromex;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.coloros.oppopods.R;
import com.garberex.appcompat.dialog.app.AlertDialogBuilder;
import com.oplus.melody.model.repository.briromex.BriroMexRepository;
import com.oplus.melody.model.repository.briromex.EarScanResultDTO;
import com.oplus.melody.model.repository.earphone.SetCommandDTO;

import java.util.concurrent.CompletableFuture;

import app.callbacks.DispatchConsumer;
import app.earphone.ui.FragmentErrorMapper;
import app.livedata.MelodyThreads;
import app.zenmode.StatusChangeListener;
import com.oplus.melody.component.discovery.VisibilityConsumer;
import ui.base.BaseBluetoothFragment;
import util.IntentUtils;
import util.Logger2;

/**
 * Ear scan step of the golden hearing test ("EarScanFragmentV2"), a child page of
 * GoldHearingDetectFragment over its background video. The earphone scans both ears (started by
 * the prepare page through startScan); statuses 1-10 come back as in the first version (audio
 * interrupted, not worn, fail, tips), and a scan without any status for 15 s counts as failed.
 * When both earbuds are in and the scan has a result, continue stops the scan and starts the tone
 * test (HearingEnhancementDetectingFragment2).
 */
public class ControlConstants extends BaseBluetoothFragment implements View.OnClickListener {
    public static final String TAG = "EarScanFragmentV2";
    public static final int REQUEST_CODE = 0;
    public static final int DEFAULT_STATE = 0;
    public static final int DEFAULT_MODE = 0;
    public static final int DEFAULT_VALUE = 0;
    public static final int STATE = 0;
    private static final long SCAN_TIMEOUT_MS = 15000L;

    public HearingEnhancementViewModel viewModel;
    public Button continueButton;
    public TextView earStatusTips;
    public TextView scanTips;
    /** The audio-interrupted (or failure) dialog and its retry button. */
    public AppCompatDialog firstDialog;
    public Button firstButton;
    /** The earbud-not-worn dialog and its continue button. */
    public AppCompatDialog secondDialog;
    public Button secondButton;
    public AppCompatDialog gotItDialog;
    /**
     * Set once this page has ended the scan itself (tone test started or scan aborted); onDestroy
     * then sends no further stop command.
     */
    public boolean detectionStopped;
    /**
     * Blocks repeated continue taps while the stop command is pending; set back to true on resume,
     * when the tone test starts, and by EarScanStopCallback when the stop fails.
     */
    public boolean clickable = true;
    /**
     * Id of this detection record, read from the activity intent's "detection_id" extra; 0 or less
     * means none yet, and startScan then makes one and writes it back to the intent.
     */
    public int detectionId;
    /**
     * Latest scan result for this earphone; null until one arrives and again after every restart,
     * and passed on to the tone test page only when set.
     */
    public EarScanResultDTO earScanResult;
    /**
     * The last start or stop command sent; every new command cancels the previous one first, so
     * only one is pending at a time.
     */
    public CompletableFuture<SetCommandDTO> scanFuture;

    /**
     * Duration and interval are both SCAN_TIMEOUT_MS, so the timer acts as a one-shot timeout and
     * onTick is left empty.
     */
    public final CountDownTimer scanTimer = new CountDownTimer(SCAN_TIMEOUT_MS, SCAN_TIMEOUT_MS) {
        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            // After the fragment has left its activity there is no page left to abort, so a late
            // timeout is dropped.
            if (!isAdded()) {
                return;
            }
            Logger2.log(5, TAG, "CountDownTimer ear scan overtime, ear scan Fail.");
            // A timeout is handled exactly like a reported status 7.
            handleScanStatus(7);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.melody_ui_fragment_hearing_enhancement_ear_scan_v2, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Scoped to the activity, so the address and scan data are shared with the activity's
        // other pages.
        viewModel = new ViewModelProvider(requireActivity()).get(HearingEnhancementViewModel.class);
        detectionId = IntentUtils.getIntExtra(requireActivity().getIntent(), "detection_id", 0);
        continueButton = view.findViewById(R.id.button_continue);
        continueButton.setOnClickListener(this);
        // Continue stays off until a scan result for this earphone arrives.
        continueButton.setEnabled(false);
        earStatusTips = view.findViewById(R.id.ear_status_tips);
        scanTips = view.findViewById(R.id.scan_tips);
        viewModel.clearEarScanData();
        // Each of the four subscriptions is tied to the view lifecycle owner, so it ends when the
        // view is destroyed and late events do not reach released views.
        BriroMexRepository.getInstance().getEarScanStatus().observe(getViewLifecycleOwner(),
                new EarScanFragment.FunctionObserver<>(new EarScanStatusCallback2(this)));
        BriroMexRepository.getInstance().getEarStatus().observe(getViewLifecycleOwner(), this::onEarScanResult);
        viewModel.queryEarStatus(viewModel.address).observe(getViewLifecycleOwner(), new StatusChangeListener(this, 9));
        viewModel.queryEarType(viewModel.address).observe(getViewLifecycleOwner(),
                new EarScanFragment.FunctionObserver<>(new ConnectStateCallback2(this)));
    }

    @Override
    public void onResume() {
        super.onResume();
        clickable = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        scanTimer.cancel();
        dismissDialogs();
        if (!detectionStopped && viewModel != null) {
            stopScan();
        }
    }

    /**
     * Starts (or restarts) the scan with this record's id; a new random id is made when there is
     * none yet.
     */
    public void startScan() {
        // May be reached from the timer, a connection change or a dialog after the fragment has
        // gone; it then does nothing.
        if (viewModel == null || !isAdded()) {
            return;
        }
        // Everything from the previous attempt is reset before the new start: the timer, the
        // stored result, the continue button and the pending command.
        scanTimer.cancel();
        viewModel.clearEarScanData();
        earScanResult = null;
        continueButton.setEnabled(false);
        if (scanFuture != null) {
            scanFuture.cancel(true);
        }
        // An intent without the extra gives 0, so a fresh id is made and stored in the intent,
        // where a later onViewCreated in this activity reads the same id.
        if (detectionId <= 0) {
            detectionId = BriroMexUtils.secureRandomInt();
            requireActivity().getIntent().putExtra("detection_id", detectionId);
        }
        // The timer is armed before the command is sent, so the 15 s also cover a start command
        // that never gets an answer.
        scanTimer.start();
        scanFuture = viewModel.setEarData(viewModel.address, 1, detectionId);
        scanFuture.thenAcceptAsync(result -> {
            // A failed or rejected start is only logged; the timer keeps running, so the page
            // falls into abortScan after 15 s unless a status or result arrives.
            if (result == null || result.getSetCommandStatus() != 0) {
                Logger2.log(6, TAG, "startEarScan send fail, setCommandState = " + result);
            }
        }, MelodyThreads.SerialExecutors.mainExecutor).exceptionally(FragmentErrorMapper.EAR_SCAN_V2_START_ERROR);
    }

    /**
     * Cancels the timer and the pending command, then sends the stop command for the current
     * detectionId; both callers make sure viewModel is set first.
     */
    private void stopScan() {
        scanTimer.cancel();
        if (scanFuture != null) {
            scanFuture.cancel(true);
        }
        scanFuture = viewModel.setEarData(viewModel.address, 0, detectionId);
        scanFuture.thenAccept(new VisibilityConsumer(2)).exceptionally(FragmentErrorMapper.EAR_SCAN_V2_STOP_ERROR);
    }

    private void onEarScanResult(EarScanResultDTO result) {
        // Results for other earphones arrive on the same repository stream and are ignored.
        if (result == null || !android.text.TextUtils.equals(result.getAddress(), viewModel.address)) {
            return;
        }
        Logger2.debug(TAG, "onEarScanResult, uniqueId: " + result.getUniqueId());
        scanTimer.cancel();
        earScanResult = result;
        // Continue is enabled only while the ear-status tip is hidden; a result that arrives while
        // that tip shows leaves the button off.
        continueButton.setEnabled(earStatusTips.getVisibility() != View.VISIBLE);
    }

    /**
     * Any connection state other than connected (2) starts the scan again once the earphone is
     * back (ConnectStateCallback2).
     */
    public void onConnectStateChanged(int state) {
        // Any value but 2 restarts the scan, and each restart throws away a result already
        // received.
        if (state != 2) {
            startScan();
        }
    }

    @Override
    public void onClick(View view) {
        // Taps on other views, or a second tap before the stop command has answered, are ignored.
        if (view.getId() != R.id.button_continue || !clickable) {
            return;
        }
        clickable = false;
        // The scan is stopped first; on success DispatchConsumer case 16 asks for the test mode and
        // EarScanStopCallback opens the tone test.
        scanTimer.cancel();
        if (scanFuture != null) {
            scanFuture.cancel(true);
        }
        scanFuture = viewModel.setEarData(viewModel.address, 0, detectionId);
        scanFuture.thenAcceptAsync(new DispatchConsumer(this, 16), MelodyThreads.SerialExecutors.mainExecutor)
                .exceptionally(FragmentErrorMapper.EAR_SCAN_V2_STOP_ERROR);
    }

    /**
     * The tone test was started on the earphone: its page follows, with the id and the scan data.
     */
    public void onDetectionStarted() {
        clickable = true;
        // The id is written again and the scan result added to the activity's intent, so any page
        // of this activity can read them.
        requireActivity().getIntent().putExtra("detection_id", detectionId);
        if (earScanResult != null) {
            requireActivity().getIntent().putExtra("ear_scan_data", earScanResult);
        }
        // Marked stopped before the switch, so this page's onDestroy does not send another stop
        // for a scan that continue already ended.
        detectionStopped = true;
        Fragment parent = getParentFragment();
        // Under any other parent the data is still stored, but no page switch happens.
        if (parent instanceof GoldHearingDetectFragment) {
            ((GoldHearingDetectFragment) parent).switchFragment(HearingEnhancementDetectingFragment2.class.getName());
        }
    }

    /**
     * Same statuses as the first version: -1/10 failed, 1/3 audio interrupted (2/4 back), 5 not
     * worn (6 worn again), 7 aborted, 8/9 show/hide the tip.
     */
    public void handleScanStatus(int status) {
        // Any status cancels the 15 s timeout, so after a status the page waits for the earphone's
        // next status or the user's choice in a dialog.
        scanTimer.cancel();
        switch (status) {
            case -1:
            case 10:
                showFirstDialog(R.string.melody_common_gold_hearing_scan_custom_fail);
                break;
            case 1:
            case 3:
                showFirstDialog(R.string.melody_ui_hearing_enhancement_audio_output_interrupt_tips);
                if (firstButton != null) {
                    firstButton.setEnabled(false);
                }
                break;
            case 2:
            case 4:
                // Without a shown dialog firstButton is null and the status has no effect.
                if (firstButton != null) {
                    firstButton.setEnabled(true);
                }
                break;
            case 5:
                showSecondDialog();
                break;
            case 6:
                if (secondButton != null) {
                    secondButton.setEnabled(true);
                }
                break;
            case 7:
                abortScan();
                break;
            case 8:
                scanTips.setVisibility(View.VISIBLE);
                break;
            case 9:
                scanTips.setVisibility(View.GONE);
                break;
            default:
                Logger2.debug(TAG, "handleScanStatus ignored " + status);
                break;
        }
    }

    private void showFirstDialog(int titleRes) {
        // An existing dialog is only shown again; its title and buttons stay as first built and
        // titleRes is not applied.
        if (firstDialog != null) {
            firstDialog.show();
            return;
        }
        AlertDialogBuilder builder = new AlertDialogBuilder(requireActivity(), R.style.COUIAlertDialog_BottomWarning);
        builder.setTitle(titleRes);
        builder.setPositiveButton(R.string.melody_common_retry, new ConfirmClickListener2(this, 0));
        builder.setNegativeButton(R.string.melody_ui_common_exit, new DismissDialogClickListener(this, 0));
        builder.setOnDismissListener(new DismissDialogListener(this, 1));
        // Not cancelable, so the user has to pick retry or exit; the dismiss listener still runs
        // when dismissDialogs closes the dialog.
        builder.setCancelable(false);
        AlertDialog dialog = builder.show();
        firstDialog = dialog;
        // The positive button exists only once the dialog has been shown, which is why it is read
        // from the dialog that show() returned.
        firstButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
    }

    private void showSecondDialog() {
        // If the not-worn dialog already exists, another status 5 only disables its continue
        // button again until status 6.
        if (secondDialog != null) {
            if (secondButton != null) {
                secondButton.setEnabled(false);
            }
            return;
        }
        AlertDialogBuilder builder = new AlertDialogBuilder(requireActivity(), R.style.COUIAlertDialog_BottomWarning);
        builder.setTitle(R.string.melody_ui_hearing_enhancement_wear_interrupt_title);
        builder.setPositiveButton(R.string.melody_ui_hearing_enhancement_detection_continue, new ConfirmClickListener2(this, 1));
        builder.setNegativeButton(R.string.melody_ui_common_cancel, new DismissDialogClickListener(this, 1));
        builder.setOnDismissListener(new DismissDialogListener(this, 0));
        builder.setCancelable(false);
        AlertDialog dialog = builder.show();
        secondDialog = dialog;
        secondButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        // Continue starts disabled and is enabled by status 6, once the earbud is worn again.
        secondButton.setEnabled(false);
    }

    /**
     * Retry / continue of the interrupt dialogs: the scan starts again.
     */
    public void onDialogButtonClicked() {
        // Dialogs are closed and their references cleared first, so the next interrupt builds a
        // new dialog.
        dismissDialogs();
        startScan();
    }

    /**
     * Exit / cancel of the interrupt dialogs: the scan is given up.
     */
    public void onDialogDismissed() {
        abortScan();
    }

    private void dismissDialogs() {
        if (firstDialog != null) {
            firstDialog.dismiss();
            // Clearing the references makes the show methods build new dialogs next time and makes
            // statuses 2, 4 and 6 no-ops until then.
            firstDialog = null;
            firstButton = null;
        }
        if (secondDialog != null) {
            secondDialog.dismiss();
            secondDialog = null;
            secondButton = null;
        }
        if (gotItDialog != null) {
            gotItDialog.dismiss();
            gotItDialog = null;
        }
    }

    private void abortScan() {
        dismissDialogs();
        if (viewModel != null) {
            stopScan();
        }
        // Set even when no stop could be sent, so onDestroy does not try to stop the scan a second
        // time.
        detectionStopped = true;
        // Under any other activity the scan is stopped, but nothing else is told.
        if (getActivity() instanceof com.oplus.melody.ui.component.hearingenhance.HearingEnhancementActivity) {
            ((com.oplus.melody.ui.component.hearingenhance.HearingEnhancementActivity) getActivity()).onEarScanAborted();
        }
    }
}
