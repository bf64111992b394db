/*
 * Switch row for personalized noise reduction, run as a small state machine. Turning the switch on
 * shows PersonalNoiseEarCheckDialog, and every retry path ends in startRecheck, which needs both
 * earphones worn, sends the mode command, sets mChecking and shows PersonalNoiseCheckingDialog. A
 * running check ends in finishCheck from a refused or failed command, the measurement result from
 * device status, or an earphone update reporting the feature on; a failure also opens
 * PersonalNoiseItem2. mBothInEar is shared by all of these and refreshed from every earphone and
 * ear status update.
 */
package com.oplus.melody.ui.component.detail.personalnoise;

import android.content.Context;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.LifecycleOwner;
import androidx.preference.Preference;

import com.coloros.oppopods.R;
import com.oplus.melody.model.repository.earphone.EarStatusDTO;
import com.oplus.melody.model.repository.earphone.EarphoneDTO;
import com.oplus.melody.model.repository.earphone.EarphoneRepository;
import com.oplus.melody.model.repository.earphone.NoiseReductionDTO;
import com.oplus.melody.model.repository.earphone.SetCommandDTO;
import com.oplus.melody.ui.component.detail.DetailItemSupport;
import com.oplus.melody.ui.component.detail.DetailSwitchItem;

import java.lang.ref.WeakReference;
import java.util.concurrent.CompletableFuture;

import app.detail.DetailMainViewModel;
import app.earphone.ui.EarphoneStateObserver;
import app.earphone.ui.PersonalNoiseCallback;
import app.earphone.ui.PersonalNoiseSnapshot;
import app.gamesound.ErrorLogFunction;
import app.livedata.MelodyThreads;
import app.ui.preference.PreferenceChangeDispatcher;
import util.Logger2;

/**
 * Personalized noise reduction: turning it on first checks that both earphones are worn, then the
 * earphone measures the ear (a progress dialog shows meanwhile); the switch is on once the earphone
 * reports the result.
 */
public class PersonalNoiseItem extends DetailSwitchItem {
    public static final String ITEM_NAME = "PersonalNoiseItem";
    private static final String TAG = "PersonalNoiseItem";
    /** Item whose check a deferred action (EventBus or process restart) resumes. */
    private static WeakReference<PersonalNoiseItem> sPending = new WeakReference<>(null);
    public boolean mBothInEar;
    /**
     * True from startRecheck until finishCheck or cancelCheck; results that arrive while it is
     * false are ignored.
     */
    private boolean mChecking;
    /**
     * Kept so that finishCheck can dismiss it; null when no check is showing.
     */
    private PersonalNoiseCheckingDialog mCheckingDialog;

    public PersonalNoiseItem(Context context, DetailMainViewModel viewModel, LifecycleOwner lifecycleOwner) {
        super(context, viewModel, lifecycleOwner, R.string.melody_ui_detail_item_personal_noise, R.string.melody_ui_detail_item_personal_noise_summary, DetailItemSupport.FEATURE_PERSONAL_NOISE);
        setOnPreferenceChangeListener(new PreferenceChangeDispatcher(this, 5));
        if (viewModel.address != null && lifecycleOwner != null) {
            // Registered only with both an address and an owner; without them, measurement results
            // from device status never reach this item.
            EarphoneRepository.getInstance().observeDeviceStatus(viewModel.address).observe(lifecycleOwner, new EarphoneStateObserver(this, 1));
        }
    }

    /** The ear check dialog hands its confirmation back through this. */
    public static final class EarCheckListener implements PersonalNoiseEarCheckDialog.EarCheckCallback {
        public final PersonalNoiseItem this$0;

        public EarCheckListener(PersonalNoiseItem item) {
            this.this$0 = item;
        }
    }

    /** Retry of a failed check. */
    public static final class RetryListener implements PersonalizedNoiseFailedDialogFragment.OnRetryClickListener {
        public final PersonalNoiseItem owner;

        public RetryListener(PersonalNoiseItem owner) {
            this.owner = owner;
        }
    }

    /** Confirmation that an existing personal profile is replaced. */
    public static final class ExistListener implements PersonalNoiseExistDialogFragment.PersonalNoiseItemCallback, PersonalNoiseExistDialogFragment.ExistCallback {
        public final PersonalNoiseItem this$0;

        public ExistListener(PersonalNoiseItem item) {
            this.this$0 = item;
        }
    }

    /** Mode change asked from the result dialog: first the old state, then the new one. */
    public static final class ModeChangeHandler implements PersonalNoiseItem2.ModeChangeListener {
        public final PersonalNoiseItem personalNoiseItem;

        public ModeChangeHandler(PersonalNoiseItem item) {
            this.personalNoiseItem = item;
        }
    }

    @Override
    protected int getFeatureStatus(EarphoneDTO earphone) {
        return earphone.getPersonalNoiseStatus();
    }

    @Override
    protected void onEarphoneChanged(EarphoneDTO earphone) {
        EarStatusDTO earStatus = earphone.getEarStatus();
        // A missing ear status counts as not worn.
        mBothInEar = earStatus != null && earStatus.bothInEar();
        onDataChanged(this, new PersonalNoiseSnapshot(earphone));
    }

    public static boolean handlePreferenceChange(PersonalNoiseItem item, Preference preference, Object newValue) {
        if (Boolean.TRUE.equals(newValue)) {
            onChecked(item);
            // Returning false keeps the switch off; it turns on only when a finished check calls
            // setChecked.
            return false;
        }
        // Turning off is sent and shown at once; the runnable given to setFeature turns the switch
        // back on.
        DetailItemSupport.setFeature(item.mViewModel, item.mFeature, false, () -> item.setChecked(true));
        return true;
    }

    /** The switch was turned on: the wear check comes first. */
    public static void onChecked(PersonalNoiseItem item) {
        FragmentManager fragmentManager = item.mViewModel.fragmentManager;
        // Showing a dialog commits a fragment transaction, which throws once the state is saved,
        // so the request is dropped with a log instead.
        if (fragmentManager == null || fragmentManager.isStateSaved()) {
            Logger2.log(5, TAG, "onChecked: no fragment manager");
            return;
        }
        // Recorded before the dialog shows, and held weakly, so runDeferred can find this item
        // later without keeping a destroyed screen alive.
        sPending = new WeakReference<>(item);
        PersonalNoiseEarCheckDialog dialog = new PersonalNoiseEarCheckDialog();
        dialog.address = item.mViewModel.address;
        dialog.viewModel = item.mViewModel;
        // The dialog starts from the wear state known at this moment.
        dialog.earChecked = item.mBothInEar;
        dialog.callback = new EarCheckListener(item);
        dialog.show(fragmentManager, "PersonalNoiseEarCheckDialog");
    }

    /** Resumes the check of the item a deferred action belongs to. */
    public static void runDeferred() {
        PersonalNoiseItem item = sPending.get();
        // Nothing happens when the item was already collected or no check was ever asked for.
        if (item != null) {
            handleRetry(item);
        }
    }

    public static void handleRetry(PersonalNoiseItem item) {
        // All retry routes end in startRecheck, so its wear guard always applies.
        startRecheck(item);
    }

    public static void performRetry(PersonalNoiseItem item) {
        startRecheck(item);
    }

    public static void onExistConfirmed(PersonalNoiseItem item) {
        startRecheck(item);
    }

    public static boolean getCheckResult(PersonalNoiseItem item) {
        return item.mBothInEar;
    }

    /** Result of the wear check: worn earphones start the measurement, otherwise a notice. */
    public static void applyCheckResult(PersonalNoiseItem item, boolean bothInEar) {
        if (bothInEar) {
            startRecheck(item);
        } else {
            // When the earphones are not worn, only a notice shows; the switch state is left as it
            // is.
            Toast.makeText(item.mContext, R.string.melody_ui_personalized_noise_reduction_wear_check, Toast.LENGTH_SHORT).show();
        }
    }

    /** Starts the measurement in the earphone and shows the progress until the result. */
    public static void startRecheck(PersonalNoiseItem item) {
        if (!item.mBothInEar) {
            // Example: with one earphone out, the check never starts and the wear notice shows
            // instead.
            applyCheckResult(item, false);
            return;
        }
        // Set before the command goes out, so a result that arrives quickly is not rejected by the
        // mChecking test.
        item.mChecking = true;
        CompletableFuture<SetCommandDTO> future = EarphoneRepository.getInstance().setDeviceModeAsync(item.mViewModel.address, item.mFeature, true);
        if (future != null) {
            // This chain runs PersonalNoiseCallback on success and hands failures, including one
            // thrown inside the callback, to ErrorLogFunction.PERSONAL_NOISE_ERROR.
            future.thenAccept(new PersonalNoiseCallback(item, 1)).exceptionally(ErrorLogFunction.PERSONAL_NOISE_ERROR);
            // A second stage on the same future turns a failed command into a null result, which
            // ends the check as a refusal.
            future.exceptionally(error -> {
                onSetCommandResult(item, null);
                return null;
            });
        }
        FragmentManager fragmentManager = item.mViewModel.fragmentManager;
        // The progress dialog appears only while the fragment manager can still commit; the
        // measurement starts either way.
        if (fragmentManager != null && !fragmentManager.isStateSaved()) {
            item.mCheckingDialog = new PersonalNoiseCheckingDialog();
            item.mCheckingDialog.address = item.mViewModel.address;
            item.mCheckingDialog.viewModel = item.mViewModel;
            item.mCheckingDialog.show(fragmentManager, "PersonalNoiseCheckingDialog");
        }
    }

    /** The user left the measurement (back key on the progress). */
    public static void cancelCheck(PersonalNoiseItem item) {
        item.mChecking = false;
        item.mCheckingDialog = null;
        // Clearing mChecking makes later results count for nothing, and the switch shows off.
        item.setChecked(false);
    }

    /** Answer of the earphone to the start command; a refusal ends the check. */
    public static void onSetCommandResult(PersonalNoiseItem item, SetCommandDTO result) {
        // A missing result and any status other than 0 both count as refused; on success nothing
        // happens here, and the check waits for the measurement result.
        if (result == null || result.getSetCommandStatus() != 0) {
            // Moved to the main thread because future callbacks may run on a worker thread, while
            // the switch and the dialogs must be touched on the main thread.
            MelodyThreads.runOnMainThread(() -> {
                finishCheck(item, false);
                new PersonalNoiseItem2(item.mContext, item.mViewModel, new ModeChangeHandler(item)).show(item.mLifecycleOwner);
            });
        }
    }

    /**
     * The earphone's result of the measurement (event 11, observeDeviceStatus): it ends a running
     * check, 1 with the switch on, any other value with the retry dialog, as a refused start does.
     */
    public static void onNoiseReductionResult(PersonalNoiseItem item, NoiseReductionDTO info) {
        Logger2.debug(TAG, "noise reduction info " + info);
        // Reports outside a running check, such as duplicates after it ended, change nothing.
        if (info == null || !item.mChecking) {
            return;
        }
        if (info.getNoiseReductionResult() == 1) {
            finishCheck(item, true);
        } else {
            finishCheck(item, false);
            new PersonalNoiseItem2(item.mContext, item.mViewModel, new ModeChangeHandler(item)).show(item.mLifecycleOwner);
        }
    }

    public static void onNoiseReductionChanged(PersonalNoiseItem item, NoiseReductionDTO info) {
        onNoiseReductionResult(item, info);
    }

    public static void onConnectionStateChanged(PersonalNoiseItem item, Integer connectionState) {
        // A null state counts as disconnected; this also switches the row off when no check is
        // running.
        if (connectionState == null || connectionState != DetailItemSupport.STATE_CONNECTED) {
            finishCheck(item, false);
        }
    }

    public static void onEarStatusChanged(PersonalNoiseItem item, EarStatusDTO earStatus) {
        item.mBothInEar = earStatus != null && earStatus.bothInEar();
    }

    /** The personal noise status of the earphone: on ends a running check successfully. */
    public static void onDataChanged(PersonalNoiseItem item, PersonalNoiseSnapshot snapshot) {
        if (snapshot == null || !DetailItemSupport.sameAddress(item.mViewModel, snapshot.getAddress())) {
            return;
        }
        // An earphone update showing the feature on ends a running check as a success, even before
        // the measurement event arrives.
        if (item.mChecking && snapshot.isPersonalNoiseStatusOn()) {
            finishCheck(item, true);
        }
        // Outside a check, the switch simply mirrors the reported status.
        item.setChecked(snapshot.isPersonalNoiseStatusOn());
    }

    private static void finishCheck(PersonalNoiseItem item, boolean on) {
        item.mChecking = false;
        if (item.mCheckingDialog != null && item.mCheckingDialog.isAdded()) {
            // The state-loss variant lets the dialog close even after the activity saved its
            // state.
            item.mCheckingDialog.dismissAllowingStateLoss();
        }
        item.mCheckingDialog = null;
        // Double negation: on = true becomes updateSwitch(false), which calls setChecked(true).
        updateSwitch(item, !on);
    }

    /** The switch shows the opposite of the given state. */
    public static void updateSwitch(PersonalNoiseItem item, boolean checked) {
        item.setChecked(!checked);
    }

    public static int getFirstModeState(PersonalNoiseItem item) {
        // A mode change sends 0 (off) first and 1 (on) second, the encoding applyModeState uses.
        return 0;
    }

    public static int getSecondModeState(PersonalNoiseItem item) {
        return 1;
    }

    /** Applies a personal noise state (1 on, 0 off) to the earphone. */
    public static void applyModeState(PersonalNoiseItem item, int state) {
        // Any state other than 1 is sent as off, with no callback for a refusal.
        DetailItemSupport.setFeature(item.mViewModel, item.mFeature, state == 1, null);
    }

    public static Void handleError(Throwable error) {
        Logger2.log(6, TAG, "personal noise command", error);
        // Returning null completes the exceptionally stage normally, so the error stops here.
        return null;
    }
}
