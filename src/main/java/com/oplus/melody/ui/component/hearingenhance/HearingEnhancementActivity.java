/*
 * Control runs in stages. onCreate reads the extras into the activity-scoped view model, then
 * loadResources downloads the hearing resources and handles the result on the main thread.
 * showContent and refreshPage query the stored records and choose either the record list or the
 * first test page. Every page change goes through switchFragment, which records mCurrentFragment;
 * onBack and onSaveInstanceState read that field, and mDataListEmpty decides whether leaving a
 * test returns to the list or closes the page. Dialogs are kept in fields, so a new one replaces
 * the old and onDestroy dismisses both.
 */
package com.oplus.melody.ui.component.hearingenhance;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import ui.base.MelodyBaseActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;

import com.coloros.oppopods.R;
import com.oplus.melody.model.db.HearingEnhancementEntity;
import com.oplus.melody.model.repository.earphone.EarphoneCallback;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import app.briromex.BriroMexPrepareDetectFragment;
import app.briromex.EarScanFragment;
import app.briromex.GoldHearingDetectFragment;
import app.briromex.HearingEnhancementDetectCompleteFragment;
import app.briromex.HearingEnhancementDetectingFragment;
import app.briromex.HearingEnhancementDetectingFragment2;
import app.briromex.HearingEnhancementListFragment;
import app.briromex.HearingEnhancementViewModel;
import app.event.CaseDispatcher;
import app.helper.MelodyPreferences;
import common.ValueUtil;
import app.listener.HearingEnhancementCallback;
import app.livedata.MelodyThreads;
import download.DownloadRepository;
import util.IntentUtils;
import util.Logger2;

/**
 * Host of the hearing test and hearing enhancement pages (route /home/detail/hearing_enhance).
 * It downloads the product's hearing resources, loads the record in use, then shows the record
 * list (or the start page when there is none) and swaps the pages of the test: prepare, ear scan,
 * tone test, result. Extras: device_mac_info, device_name, product_id, product_color; the pages
 * pass detection_id, detection_info, just_detecting and detection_list_data through the intent.
 */
public class HearingEnhancementActivity extends MelodyBaseActivity {
    public static final String TAG = "HearingEnhancementActivity";
    public static final int DEFAULT_PAGE = 0;
    public static final int DEFAULT_STATE = 0;
    public static final int DEFAULT_VALUE = 0;
    public static final int INIT_FLAG = 0;
    public static final int MODE = 0;

    /** setLoadState: resources loading, loaded, failed. */
    public static final int LOAD_STATE_LOADING = 0;
    public static final int LOAD_STATE_LOADED = 1;
    public static final int LOAD_STATE_FAILED = 3;

    private static final String KEY_CURRENT_FRAGMENT = "current_fragment";

    /**
     * Scoped to this activity through ViewModelProvider(this), so it outlives configuration
     * changes and holds the extras read in onCreate.
     */
    public HearingEnhancementViewModel viewModel;
    /**
     * Written only by switchFragment, at commit time; back handling and the saved state both go by
     * it.
     */
    public Fragment mCurrentFragment;
    /**
     * Starts true, so until records are loaded, onDetectionStopped closes the page instead of
     * returning to a list.
     */
    public boolean mDataListEmpty = true;
    public boolean mEditMode;
    public ActivityResultLauncher<String> launcher;
    private View mContainer;
    private View mLoadingView;
    private View mErrorView;
    private AlertDialog mStatementDialog;
    private AlertDialog mExitDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.melody_ui_activity_hearing_enhancement);
        mContainer = findViewById(R.id.melody_ui_fragment_container);
        mLoadingView = findViewById(R.id.melody_ui_loading_view);
        mErrorView = findViewById(R.id.melody_ui_error_view);
        viewModel = new ViewModelProvider(this).get(HearingEnhancementViewModel.class);
        Intent intent = getIntent();
        // The extras land in differently named fields: device_name goes to deviceId, product_id to
        // scanId and product_color to stage.
        viewModel.address = IntentUtils.getStringExtra(intent, "device_mac_info");
        viewModel.deviceId = IntentUtils.getStringExtra(intent, "device_name");
        viewModel.scanId = IntentUtils.getStringExtra(intent, "product_id");
        // Routes carry the color id as a string (DetailItemSupport: String.valueOf(colorId)).
        viewModel.stage = ValueUtil.getIntOrDefault(IntentUtils.getStringExtra(intent, "product_color"), 0);
        // A null or malformed address ends the page before the launcher and back callback are
        // registered and before any loading starts.
        if (!BluetoothAdapter.checkBluetoothAddress(viewModel.address)) {
            Logger2.log(6, TAG, "onCreate, invalid address, finish");
            finish();
            return;
        }
        // Registered in onCreate because result launchers must be registered before the activity
        // starts; the grant result is only logged.
        launcher = registerForActivityResult(new ActivityResultContracts.RequestPermission(),
                granted -> Logger2.info(TAG, "permission isGranted = " + granted));
        // The callback stays enabled for the activity's lifetime, so every back press goes through
        // onBack.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                onBack();
            }
        });
        // A tap on the error view retries with the saved state from this onCreate.
        mErrorView.setOnClickListener(v -> loadResources(savedInstanceState));
        loadResources(savedInstanceState);
    }

    private void loadResources(Bundle savedInstanceState) {
        setLoadState(LOAD_STATE_LOADING);
        // The completion callback runs on the main serial executor because it changes views, and
        // it receives the saved state from onCreate.
        DownloadRepository.getInstance().fetchResource(viewModel.scanId, viewModel.stage, 2)
                .whenCompleteAsync(new HearingEnhancementCallback(this, savedInstanceState, 1), MelodyThreads.SerialExecutors.mainExecutor);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // putFragment accepts only a fragment attached to this manager, hence the isAdded check.
        if (mCurrentFragment != null && mCurrentFragment.isAdded()) {
            getSupportFragmentManager().putFragment(outState, KEY_CURRENT_FRAGMENT, mCurrentFragment);
        }
    }

    @Override
    public void onDestroy() {
        // Dialogs that are still showing are dismissed before destruction, so their windows don't
        // leak.
        dismiss(mStatementDialog);
        dismiss(mExitDialog);
        super.onDestroy();
    }

    private static void dismiss(AlertDialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Resources loading (0), loaded (1) or failed (3, tap to retry).
     */
    public void setLoadState(int state) {
        // Any other value, e.g. 2, hides both indicators and leaves the container invisible;
        // INVISIBLE rather than GONE keeps the container's layout space.
        mLoadingView.setVisibility(state == LOAD_STATE_LOADING ? View.VISIBLE : View.GONE);
        mErrorView.setVisibility(state == LOAD_STATE_FAILED ? View.VISIBLE : View.GONE);
        mContainer.setVisibility(state == LOAD_STATE_LOADED ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Loads the stored records and opens the list, or the start page when there are none. A page
     * kept in savedInstanceState stays (EarphoneCallback).
     */
    public void showContent(Bundle savedInstanceState) {
        // exceptionally is chained after thenAcceptAsync, so case 13 handles both a failed query
        // and an exception thrown by the callback.
        viewModel.queryHearingEnhancementEntities(viewModel.address)
                .thenAcceptAsync(new EarphoneCallback(this, savedInstanceState, 4), MelodyThreads.SerialExecutors.mainExecutor)
                .exceptionally(new CaseDispatcher(this, 13));
    }

    /**
     * Reloads the records after a change (rename, use, delete) and shows the list again; a given
     * list is shown as it is.
     */
    public void refreshPage(boolean animate, List<HearingEnhancementEntity> list) {
        // A given list is shown without querying again.
        if (list != null) {
            showList(animate, list);
            return;
        }
        viewModel.queryHearingEnhancementEntities(viewModel.address)
                .thenAcceptAsync(entities -> showList(animate, entities), MelodyThreads.SerialExecutors.mainExecutor)
                .exceptionally(new CaseDispatcher(this, 13));
    }

    private void showList(boolean animate, List<HearingEnhancementEntity> list) {
        // A null or empty list opens the start page, e.g. an empty list after the last record was
        // deleted.
        mDataListEmpty = list == null || list.isEmpty();
        if (mDataListEmpty) {
            openEmptyFragment(animate);
        } else {
            openListFragment(animate, list);
        }
    }

    public void openListFragment(boolean animate, List<HearingEnhancementEntity> list) {
        // Recomputed here too, because the list page can be opened directly and not only through
        // showList.
        mDataListEmpty = list == null || list.isEmpty();
        // The list is copied into an ArrayList so the extra is Serializable; a null list becomes
        // an empty one.
        getIntent().putExtra("detection_list_data", (Serializable) new ArrayList<>(list == null ? new ArrayList<>() : list));
        switchFragment(HearingEnhancementListFragment.class.getName(), animate);
    }

    /**
     * Without records the start page of the test is the first page.
     */
    public void openEmptyFragment(boolean animate) {
        mDataListEmpty = true;
        switchFragment(prepareFragmentName(), animate);
    }

    private String prepareFragmentName() {
        // Products with ear scan start at GoldHearingDetectFragment, all others at
        // BriroMexPrepareDetectFragment.
        return viewModel.isSupportEarScan() ? GoldHearingDetectFragment.class.getName() : BriroMexPrepareDetectFragment.class.getName();
    }

    /**
     * Starts a new test from the list (or again from the result page).
     */
    public void startDetect(boolean animate) {
        // Clears the previous record so the new test doesn't carry it, and marks the run as a
        // fresh measurement.
        getIntent().removeExtra("detection_info");
        getIntent().putExtra("just_detecting", true);
        switchFragment(prepareFragmentName(), animate);
    }

    /**
     * The V1 prepare page has started the test on the earphone.
     */
    public void showDetectingPage() {
        switchFragment(HearingEnhancementDetectingFragment.class.getName(), R.anim.coui_open_slide_enter, R.anim.coui_open_slide_exit);
    }

    /**
     * Shows a record's result page; justDetecting marks a record that was just measured.
     */
    public void openEntityDetail(int detectionId, HearingEnhancementEntity entity, boolean justDetecting) {
        Intent intent = getIntent();
        intent.putExtra("detection_id", detectionId);
        intent.putExtra("detection_info", entity);
        intent.putExtra("just_detecting", justDetecting);
        switchFragment(HearingEnhancementDetectCompleteFragment.class.getName(), R.anim.coui_open_slide_enter, R.anim.coui_open_slide_exit);
    }

    /**
     * The V1 tone test has finished: its result page follows.
     */
    public void finishDetection() {
        switchFragment(HearingEnhancementDetectCompleteFragment.class.getName(), R.anim.coui_open_slide_enter, R.anim.coui_open_slide_exit);
    }

    /**
     * The V2 tone test was left: back to where the test started.
     */
    public void exitDetecting() {
        onDetectionStopped();
    }

    /**
     * A running test or scan was stopped by the user: the list when there are records, else the
     * page is closed.
     */
    public void onDetectionStopped() {
        // With no records there is no list to return to, so the page closes.
        if (mDataListEmpty) {
            finish();
        } else {
            refreshPage(false, null);
        }
    }

    /**
     * The ear scan gave up (timeout, not worn, failure): back to the prepare page.
     */
    public void onEarScanAborted() {
        // No enter animation is used, only the closing slide for the page that leaves.
        switchFragment(prepareFragmentName(), 0, R.anim.coui_close_slide_exit);
    }

    public void setEditMode(boolean editMode) {
        mEditMode = editMode;
    }

    public String getToolbarTitle() {
        // Null-guarded because viewModel is assigned only partway through onCreate.
        return getString(viewModel != null && viewModel.isSupportEarScan() ? R.string.melody_common_gold_hearing_title : R.string.melody_ui_hearing_enhancement_title);
    }

    public String getDetectionTitle() {
        return getString(R.string.melody_ui_hearing_enhancement_detecting_title);
    }

    public void requestRecordPermission() {
        // launcher is null if onCreate ended early on an invalid address.
        if (launcher != null) {
            launcher.launch(Manifest.permission.RECORD_AUDIO);
        }
    }

    /**
     * The statement of the hearing test (shown once for one package); agreeing stores it and, when
     * requestPermission is set, asks for the microphone.
     */
    public void showStatementDialog(boolean requestPermission) {
        // Any earlier copy is dismissed first, so at most one statement dialog exists. The dialog
        // can't be cancelled, so the user must either agree or, by disagreeing, close the page.
        dismiss(mStatementDialog);
        mStatementDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.melody_ui_hearing_enhancement_statement_title)
                .setMessage(R.string.melody_ui_hearing_enhancement_statement_content)
                .setCancelable(false)
                .setPositiveButton(R.string.melody_ui_hearing_enhancement_statement_agree, (dialog, which) -> {
                    // Stored before the permission request, so the statement counts as accepted
                    // even if the microphone is then refused.
                    MelodyPreferences.setHearingEnhancementStatementChecked(true);
                    if (requestPermission) {
                        requestRecordPermission();
                    }
                })
                .setNegativeButton(R.string.melody_ui_hearing_enhancement_statement_disagree, (dialog, which) -> finish())
                .show();
    }

    public void switchFragment(String className, boolean animate) {
        // true uses the open slide pair; false switches with no animation (0, 0).
        if (animate) {
            switchFragment(className, R.anim.coui_open_slide_enter, R.anim.coui_open_slide_exit);
        } else {
            switchFragment(className, 0, 0);
        }
    }

    /**
     * Replaces the page shown with a new instance of className (tagged with its name).
     */
    public void switchFragment(String className, int enterAnim, int exitAnim) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Committing after the state is saved throws IllegalStateException, so the change is
        // dropped and mCurrentFragment stays as it was.
        if (fragmentManager.isStateSaved() || isFinishing() || isDestroyed()) {
            Logger2.log(5, TAG, "switchFragment " + className + " ignored, state saved or finishing");
            return;
        }
        // Built through the fragment factory with no arguments; the data for the pages is put in
        // this activity's intent extras instead.
        Fragment fragment = fragmentManager.getFragmentFactory().instantiate(getClassLoader(), className);
        fragmentManager.beginTransaction()
                .setCustomAnimations(enterAnim, exitAnim)
                .replace(R.id.melody_ui_fragment_container, fragment, className)
                .commit();
        // Set at commit time even though the transaction runs later, so onBack already sees the
        // new page.
        mCurrentFragment = fragment;
        Logger2.debug(TAG, "switchFragment " + className);
    }

    private void onBack() {
        // Order matters: edit mode is left first, then running test pages ask before leaving, then
        // other pages fall back to the list, and only after that does the page close.
        if (mEditMode && mCurrentFragment instanceof HearingEnhancementListFragment) {
            ((HearingEnhancementListFragment) mCurrentFragment).toggleEditMode();
            return;
        }
        // && binds tighter than ||, so only GoldHearingDetectFragment needs records; e.g. on the
        // Gold page with no records, back falls through to finish.
        if (mCurrentFragment instanceof HearingEnhancementDetectingFragment
                || mCurrentFragment instanceof HearingEnhancementDetectingFragment2
                || mCurrentFragment instanceof EarScanFragment
                || mCurrentFragment instanceof GoldHearingDetectFragment && !mDataListEmpty) {
            showExitDialog();
            return;
        }
        // E.g. from a result page with records, back reloads the records and shows the list.
        if (!(mCurrentFragment instanceof HearingEnhancementListFragment) && !mDataListEmpty) {
            refreshPage(false, null);
            return;
        }
        finish();
    }

    /**
     * Leaving a running test asks first; stopping it ends the test on the earphone
     * (ButtonClickListener case 9).
     */
    private void showExitDialog() {
        dismiss(mExitDialog);
        // Confirming hands this activity to ButtonClickListener case 9; cancel only closes the
        // dialog.
        mExitDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.melody_ui_hearing_enhancement_exit_detect_title)
                .setPositiveButton(R.string.melody_ui_hearing_enhancement_exit_detect_confirm, new multiselect.ButtonClickListener(this, 9))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
