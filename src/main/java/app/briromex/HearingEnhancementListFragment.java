/*
 * Shows the saved hearing enhancement records for the earphone at the shared view model's address,
 * and lets the user start a new detection or pick records in an edit mode. onViewCreated finds the
 * views, builds the list adapter with its header and listeners, and ties four LiveData sources
 * (device state, stored records, repository entities, ear type) to the view lifecycle, so it must
 * run before any other method here touches those fields. refreshListData feeds the adapter newest
 * first. toggleEditMode switches the header texts, bottom button row and navigation bar together,
 * while the toolbar methods swap menus.
 */
package app.briromex;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import app.earphone.ui.FragmentErrorMapper;
import app.earphone.ui.ChangeDispatcher;
import ui.base.BaseBluetoothFragment;
import com.coloros.oppopods.R;
import com.garberex.appcompat.couiswitch.COUISwitch;
import com.oplus.melody.model.db.HearingEnhancementEntity;
import com.oplus.melody.model.repository.earphone.EarphoneDTO;
import com.oplus.melody.model.repository.earphone.EarphoneRepository;
import com.oplus.melody.model.repository.briromex.BriroMexRepository;
import com.oplus.melody.ui.component.detail.zenmode.scene.DataChangeDispatcher;
import com.oplus.melody.ui.component.hearingenhance.HearingEnhancementActivity;
import com.oplus.melody.ui.component.hearingenhance.HearingLinearLayoutManager;
import com.oplus.melody.ui.widget.MelodyCompatCheckBox;
import com.oplus.melody.ui.widget.MelodyCompatNavigationView;
import com.oplus.melody.ui.widget.MelodyCompatToolbar;
import com.oplus.melody.ui.widget.MelodyPercentWidthRecyclerView;
import app.livedata.LiveDataExtensionsKt;
import app.livedata.MelodyThreads;
import com.garberex.appcompat.dialog.app.AlertDialogBuilder;
import logging.LogBuilder;
import app.event.ZalleDorMapper;
import app.ui.PreferenceUtils;
import util.AppContext;
import util.IntentUtils;
import util.LayoutUtils;
import util.Logger2;
import util.WindowColorUtils;

import java.util.ArrayList;
import java.util.List;

public final class HearingEnhancementListFragment extends BaseBluetoothFragment implements View.OnClickListener {
    public static final int DEFAULT_FLAG = 0;
    /**
     * When true, onDestroy removes the stored BriroMex data for the current address before the
     * fragment is torn down.
     */
    public boolean mPendingCleanup;
    public Button mStartDetectButton;
    public MelodyCompatCheckBox mSelectAllCheckBox;
    public TextView mChooseNumView;
    /**
     * The last toast shown, kept so that a new toast can cancel it first instead of stacking.
     */
    public Toast mResultToast;
    public TextView mInfoSummaryView;
    public ActionBar mActionBar;
    public Activity mActivity;
    public MelodyPercentWidthRecyclerView mRecyclerView;
    public MelodyCompatNavigationView mNavigationView;
    public HearingEnhancementViewModel mViewModel = null;
    /**
     * Its selectMode drives edit mode, where 2 means selecting and 1 is normal; its item list
     * holds a header placeholder ahead of the records.
     */
    public BriroMexListAdapter mAdapter;
    public View mEmptyLayout;
    public androidx.appcompat.app.AlertDialog mDialog = null;
    public androidx.appcompat.app.AlertDialog mLimitDialog;
    /**
     * Set from the intent extra detection_list_data in onViewCreated, and shown there when not
     * null.
     */
    public List<HearingEnhancementEntity> mDetectionListData;
    public MenuItem mDeleteMenuItem;
    public HearingEnhancementEntity mCurrentEntity = null;
    public View mMyRecordView;
    public View mButtonLayout;
    public MelodyCompatToolbar mToolbar;
    /**
     * True only when the earphone reports usage status 1; passed to the adapter as checkedEnabled
     * on each list refresh.
     */
    public boolean mSwitchStatus = false;

    /**
     * Cancels the last toast, if any. An exception from cancel is logged rather than thrown, and
     * in that case the field keeps its old value.
     */
    public final void dismissResultToast() {
        try {
            Toast toast = this.mResultToast;
            if (toast != null) {
                toast.cancel();
                this.mResultToast = null;
            }
        } catch (Exception e) {
            Logger2.log(6, "HearingEnhancementListFragment", "dismissResultToast", e);
        }
    }

    /**
     * Restores the non-edit toolbar with an uncentered title from the activity and the up arrow
     * shown. A true flag leaves the menu empty, as the empty view does, so no edit action is
     * offered; false inflates the normal menu.
     */
    public void setNormalToolbar(boolean flag) {
        this.mToolbar.getMenu().clear();
        this.mToolbar.setIsTitleCenterStyle(false);
        this.mToolbar.setTitle(((HearingEnhancementActivity) this.mActivity).getToolbarTitle());
        this.mActionBar.setDisplayHomeAsUpEnabled(true);
        if (!flag) {
            this.mToolbar.inflateMenu(R.menu.melody_ui_hearing_enhancement_menu);
        }
    }

    /**
     * Counts the adapter's selected entities, treating a null set as 0, and formats the count with
     * a plural resource. For 3 selections, the resource's quantity form for 3 is used with 3
     * filled in.
     */
    public final String getSelectedCountText() {
        int count = 0;
        if (this.mAdapter.selectedEntities != null) {
            count = this.mAdapter.selectedEntities.size();
        }

        return this.mActivity.getResources().getQuantityString(
                R.plurals.melody_ui_hearing_enhancement_choose_item_num_new, count, new Object[]{count});
    }

    /**
     * Accepts an optional leading minus followed only by digits: "12" and "-12" pass, while "",
     * "-", "1-2" and "12a" fail. Only the characters are checked, so a digit string beyond int
     * range still passes.
     */
    public final boolean isIntegerString(String str) {
        if (TextUtils.isEmpty(str)) {
            return false;
        }
        if (str.indexOf("-") == 0) {
            if (str.length() > 1) {
                return TextUtils.isDigitsOnly(str.substring(1));
            }
            return false;
        }
        return TextUtils.isDigitsOnly(str);
    }

    public boolean isEditMode() {
        return this.mAdapter.selectMode == 2;
    }

    /**
     * Null or empty input returns at once and leaves whatever the adapter already shows unchanged.
     */
    public final void refreshListData(List<HearingEnhancementEntity> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        Logger2.d("HearingEnhancementListFragment", LogBuilder.of("refreshListData mSwitchStatus: ").append(this.mSwitchStatus).append(", list.size: ").append(list.size()).toString());
        // Sorts the caller's own list in place, newest createTime first: times 100, 300, 200
        // become 300, 200, 100.
        list.sort(java.util.Comparator.comparingLong(HearingEnhancementEntity::getCreateTime).reversed());

        ArrayList<Object> arrayList = new ArrayList<>();
        // placeholder item for the list header
        arrayList.add(new Object());
        // The records therefore start at adapter position 1, after the header at position 0.
        arrayList.addAll(list);
        BriroMexListAdapter adapter = this.mAdapter;
        adapter.items = arrayList;
        // The adapter receives the switch status and current entity with every refresh, so
        // refreshSwitchStatus should run first for the value to be current.
        adapter.checkedEnabled = this.mSwitchStatus;
        adapter.selectedEntity = this.mCurrentEntity;
        adapter.notifyDataSetChanged();
    }

    /**
     * Looks up the earphone for the view model's address in the repository. Usage status 1 turns
     * the switch on, any other value turns it off, and an unknown address leaves mSwitchStatus as
     * it was.
     */
    public final void refreshSwitchStatus() {
        String str = this.mViewModel.address;
        EarphoneDTO earphoneDTOByAddress = EarphoneRepository.getInstance().getEarphoneByAddress(str);
        if (earphoneDTOByAddress != null) {
            this.mSwitchStatus = earphoneDTOByAddress.getBriroMexUsageStatus() == 1;
            Logger2.debug("HearingEnhancementListFragment", LogBuilder.of("refresh mSwitchStatus").append(this.mSwitchStatus).toString());
        }
    }

    public final void setSelectAllState(int state) {
        MelodyCompatCheckBox melodyCompatCheckBox = this.mSelectAllCheckBox;
        if (melodyCompatCheckBox != null) {
            melodyCompatCheckBox.setState(state);
        }
    }

    /**
     * Asks the repository to change the usage status without blocking. SwitchStatusConsumer then
     * runs on the main executor with the requested state, the entity and the switch, and a failure
     * goes to the SWITCH_FEATURE_ERROR mapper. A null entity only skips the log line.
     */
    public final void setSwitchStatus(COUISwitch couiSwitch, HearingEnhancementEntity hearingEnhancementEntity, boolean statusOpen) {
        if (hearingEnhancementEntity != null) {
            Logger2.i("HearingEnhancementListFragment", new StringBuilder().append("setSwitchStatus, open: ").append(statusOpen).append(", entity addr: ").append(hearingEnhancementEntity.getAddress()).append(", name: ").append(hearingEnhancementEntity.getName()).append(", index: ").append(hearingEnhancementEntity.getLocalIndex()).toString(), null);
        }
        String str = this.mViewModel.address;
        BriroMexRepository.getInstance().setUsageStatusAsync(str, statusOpen).thenAcceptAsync(new SwitchStatusConsumer(this, statusOpen, hearingEnhancementEntity, couiSwitch), MelodyThreads.SerialExecutors.mainExecutor).exceptionally(FragmentErrorMapper.SWITCH_FEATURE_ERROR);
    }

    /**
     * The empty text depends on ear scan support, matching the header summary chosen in
     * onViewCreated.
     */
    public final void showEmptyView() {
        Logger2.d("HearingEnhancementListFragment", "showEmptyView");
        this.mEmptyLayout.setVisibility(View.VISIBLE);
        ((TextView) mEmptyLayout.findViewById(R.id.empty_tips))
                .setText(this.mViewModel.isSupportEarScan() ? R.string.melody_common_gold_hearing_summary : R.string.melody_ui_hearing_enhancement_summary);
        // Edit mode is left first, so the adapter and bottom bar return to normal before the list
        // is hidden.
        if (isEditMode()) {
            toggleEditMode();
        }
        this.mRecyclerView.setVisibility(8);
        this.mMyRecordView.setVisibility(8);
        // Passing true keeps the toolbar menu empty, so edit cannot be chosen when there is
        // nothing to edit.
        setNormalToolbar(true);
    }

    /**
     * Replaces any earlier toast with the usage error tip, then stops the switch's loading state
     * and unchecks it.
     */
    public final void showUsageError(COUISwitch cOUISwitch) {
        dismissResultToast();
        Toast makeText = Toast.makeText(AppContext.context, getString(R.string.melody_ui_hearing_enhancement_usage_error_tips), 0);
        this.mResultToast = makeText;
        makeText.show();
        cOUISwitch.stopLoading();
        cOUISwitch.setChecked(false);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.melody_ui_hearing_enhancement_menu, menu);
    }

    /**
     * Flips the adapter between select mode 2 (edit) and 1 (normal); any mode other than 2 goes to
     * 2. Entering edit mode swaps the summary for the selection count, shows the navigation bar
     * with delete disabled and hides the start button row; leaving does the reverse. Returns at
     * once while the adapter is not yet built.
     */
    public void toggleEditMode() {
        if (this.mAdapter == null) {
            return;
        }
        int currentMode = this.mAdapter.selectMode;
        Logger2.debug("HearingEnhancementListFragment", "toggleEditMode, currentMode: " + currentMode);
        if (currentMode == 2) {
            this.mInfoSummaryView.setVisibility(View.VISIBLE);
            this.mChooseNumView.setVisibility(View.GONE);
            this.mAdapter.setSelectMode(1);
            this.mNavigationView.setVisibility(View.GONE);
            this.mButtonLayout.setVisibility(View.VISIBLE);
        } else {
            this.mInfoSummaryView.setVisibility(View.GONE);
            this.mChooseNumView.setVisibility(View.VISIBLE);
            this.mChooseNumView.setText(getSelectedCountText());
            this.mAdapter.setSelectMode(2);
            this.mNavigationView.setVisibility(View.VISIBLE);
            this.mDeleteMenuItem.setEnabled(false);
            this.mButtonLayout.setVisibility(View.GONE);
        }
        this.mAdapter.notifyDataSetChanged();
    }

    /**
     * Only inflates the layout; all view lookups happen in onViewCreated.
     */
    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View inflate = layoutInflater.inflate(R.layout.melody_ui_fragment_hearing_enhancement_list, viewGroup, false);
        Logger2.d("HearingEnhancementListFragment", "onCreateView");
        // mActivity may already be set; getActivity is used only when it is null.
        if (this.mActivity == null) {
            this.mActivity = getActivity();
        }
        return inflate;
    }

    /**
     * Small and large screens get no side margin, and other sizes get the common start margin on
     * both sides. Left/right and start/end are all set so both layout directions match.
     */
    public final void updateListMargins() {
        MelodyPercentWidthRecyclerView melodyPercentWidthRecyclerView = this.mRecyclerView;
        if (melodyPercentWidthRecyclerView != null) {
            int margin;
            if (LayoutUtils.isSmallScreen(this.requireContext()) || LayoutUtils.isLargeScreen(this.requireContext())) {
                margin = 0;
            } else {
                margin = (int) this.getResources().getDimension(R.dimen.melody_common_all_margin_start);
            }

            CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) this.mRecyclerView.getLayoutParams();
            layoutParams.leftMargin = margin;
            layoutParams.rightMargin = margin;
            layoutParams.setMarginStart(margin);
            layoutParams.setMarginEnd(margin);
        }
    }

    /**
     * The removal runs only when mPendingCleanup was set, and it relies on the view model created
     * in onViewCreated.
     */
    @Override
    public void onDestroy() {
        if (this.mPendingCleanup) {
            HearingEnhancementViewModel hearingEnhancementViewModel = this.mViewModel;
            String str = hearingEnhancementViewModel.address;
            hearingEnhancementViewModel.removeBriroMexData(str);
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The branch the code logs as home. In edit mode it restores the normal toolbar with its
        // menu and leaves edit mode; otherwise it closes the activity.
        if (menuItem.getItemId() == 16908332) {
            Logger2.d("HearingEnhancementListFragment", "onOptionsItemSelected home");
            if (isEditMode()) {
                setNormalToolbar(false);
                toggleEditMode();
            } else {
                this.mActivity.finish();
            }
        } else if (menuItem.getItemId() == R.id.edit) {
            // Entering edit mode centers the toolbar, hides the up arrow and the title, and swaps
            // in the edit menu.
            toggleEditMode();
            this.mToolbar.setIsTitleCenterStyle(true);
            this.mActionBar.setDisplayHomeAsUpEnabled(false);
            this.mToolbar.getMenu().clear();
            this.mToolbar.inflateMenu(R.menu.melody_ui_hearing_enhancement_menu_edit_mode);
            this.mToolbar.setTitle((CharSequence) null);
            // The select-all checkbox lives in the edit menu, so it is looked up after each
            // inflate and replaces any earlier one.
            View actionView = this.mToolbar.getMenu().findItem(R.id.select_all).getActionView();
            if (actionView instanceof MelodyCompatCheckBox) {
                MelodyCompatCheckBox melodyCompatCheckBox = (MelodyCompatCheckBox) actionView;
                this.mSelectAllCheckBox = melodyCompatCheckBox;
                melodyCompatCheckBox.setOnStateChangeListener(new CheckBoxStateListener(this));
            }
        } else if (menuItem.getItemId() == R.id.cancel_select) {
            setNormalToolbar(false);
            toggleEditMode();
        }
        // Returns false in every branch, so the event is never marked as consumed here.
        return false;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_start_detect) {
            Logger2.d("HearingEnhancementListFragment", "onClick, btn_start_detect");
            BriroMexListAdapter adapter = this.mAdapter;
            // At 10 or more records a new detection is not started. Instead a limit dialog is
            // shown, and its continue button hands on to BriroMexDialogListener with case 0.
            if (adapter != null && adapter.getContentCount() >= 10) {
                Dialog dialog = this.mLimitDialog;
                if (dialog == null) {
                    // The dialog is built only once, cannot be cancelled by back or an outside
                    // touch, and is shown again on later clicks.
                    AlertDialogBuilder builder = new AlertDialogBuilder(this.mActivity);
                    builder.setMessage(R.string.melody_ui_hearing_enhancement_limit_tips);
                    builder.setPositiveButton(R.string.melody_ui_hearing_enhancement_detection_continue, new BriroMexDialogListener(this, 0));
                    builder.setNegativeButton(R.string.melody_ui_common_cancel, null);
                    builder.setCancelable(false);
                    this.mLimitDialog = builder.create();
                    this.mLimitDialog.show();
                } else {
                    dialog.show();
                }
            } else {
                // Below the limit, the activity starts the detection and the list drops back to
                // select mode 1.
                Activity activity = this.mActivity;
                if (activity != null) {
                    ((HearingEnhancementActivity) activity).startDetect(false);
                }
                adapter = this.mAdapter;
                if (adapter != null) {
                    adapter.setSelectMode(1);
                    this.mAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // The button width and list margins are recomputed because both come from resources that
        // can change with the configuration.
        Button button = this.mStartDetectButton;
        if (button != null) {
            ((LinearLayout.LayoutParams) button.getLayoutParams()).width = (int) getResources().getDimension(R.dimen.melody_common_button_single_width);
        }
        this.updateListMargins();
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        if (this.mActivity == null) {
            this.mActivity = getActivity();
        }
        WindowColorUtils.setStatusBarColor(this.mActivity, this.mActivity.getColor(R.color.melody_ui_hearing_enhancement_bg));
        WindowColorUtils.setNavigationBarColor(this.mActivity, this.mActivity.getColor(R.color.melody_ui_hearing_enhancement_bg));
        // Everything below reads the address from this activity-scoped view model, so it must be
        // fetched before the observers are set up.
        this.mViewModel = new androidx.lifecycle.ViewModelProvider(this.getActivity()).get(HearingEnhancementViewModel.class);
        Logger2.d("HearingEnhancementListFragment", "onViewCreated");
        this.mToolbar = (MelodyCompatToolbar) view.findViewById(R.id.toolbar);
        this.mToolbar.setBackgroundColor(this.mActivity.getColor(R.color.melody_ui_hearing_enhancement_bg));
        ((AppCompatActivity) this.mActivity).setSupportActionBar(this.mToolbar);
        this.mToolbar.setTitle(((HearingEnhancementActivity) this.mActivity).getToolbarTitle());
        this.mActionBar = ((AppCompatActivity) this.mActivity).getSupportActionBar();
        setHasOptionsMenu(true);
        ActionBar actionBar = this.mActionBar;
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            this.mActionBar.setHomeButtonEnabled(true);
        }
        this.mRecyclerView = (MelodyPercentWidthRecyclerView) view.findViewById(R.id.melody_ui_hearing_enhancement_recyclerview);
        // The adapter starts with no items; the header view and listeners are attached before any
        // data arrives.
        this.mAdapter = new BriroMexListAdapter(null);
        this.mRecyclerView.setLayoutManager(new HearingLinearLayoutManager(this.mActivity));
        this.mRecyclerView.setAdapter(this.mAdapter);
        View inflate = LayoutInflater.from(this.mActivity).inflate(R.layout.melody_ui_hearing_enhancement_list_header, null);
        this.mChooseNumView = (TextView) inflate.findViewById(R.id.choose_num);
        this.mMyRecordView = inflate.findViewById(R.id.my_record);
        this.mInfoSummaryView = (TextView) inflate.findViewById(R.id.info_summary);
        BriroMexListAdapter adapter = this.mAdapter;
        adapter.headerView = inflate;
        adapter.itemActionListener = new AdapterListenerHolder(this);
        adapter.stateChangeListener = new CheckBoxStateListener(this);
        adapter.selectionChangedListener = new MenuItemHandler(this);
        adapter.dataChangeListener = new AdapterListenerHolder(this);
        this.mButtonLayout = view.findViewById(R.id.button_layout);
        Button button = (Button) view.findViewById(R.id.btn_start_detect);
        this.mStartDetectButton = button;
        button.setOnClickListener(this);
        MelodyCompatNavigationView melodyCompatNavigationView = (MelodyCompatNavigationView) view.findViewById(R.id.navigation_tool);
        this.mNavigationView = melodyCompatNavigationView;
        this.mDeleteMenuItem = melodyCompatNavigationView.getMenu().findItem(R.id.navigation_delete);
        this.mEmptyLayout = view.findViewById(R.id.empty_layout);
        this.mNavigationView.setOnNavigationItemSelectedListener(new MenuItemHandler(this));
        this.updateListMargins();
        if (this.mActivity.getIntent() != null) {
            this.mDetectionListData = IntentUtils.getSerializableListExtra(this.mActivity.getIntent(), "detection_list_data");
        }
        this.mInfoSummaryView.setText(this.mViewModel.isSupportEarScan() ? R.string.melody_common_gold_hearing_summary : R.string.melody_ui_hearing_enhancement_summary);
        // Device state for the address is mapped on the main thread and filtered by
        // distinctUntilChanged, so SwitchStatusObserver type 0 only sees changed values.
        androidx.lifecycle.Transformations.distinctUntilChanged(LiveDataExtensionsKt.mapOnMainThread(PreferenceUtils.findDevice(this.mViewModel.address), ZalleDorMapper.CONNECTION_STATE_FOUR)).observe(this.getViewLifecycleOwner(),  new SwitchStatusObserver(this, 0));
        // All four subscriptions use the view lifecycle owner, so they stop when the view is
        // destroyed and are set up again if it is recreated.
        this.mViewModel.queryHearingEnhancementEntity().observe(getViewLifecycleOwner(),  new DataChangeDispatcher(this, 8));
        String str = this.mViewModel.address;
        BriroMexRepository.getInstance().observeEntities(str).observe(getViewLifecycleOwner(),  new ChangeDispatcher(this, 16));
        HearingEnhancementViewModel viewModel = this.mViewModel;
        viewModel.queryEarType(viewModel.address).observe(getViewLifecycleOwner(),  new SwitchStatusObserver(this, 1));
        // The switch status is read before the intent records are shown, so the first refresh
        // hands the adapter a current checkedEnabled value.
        this.refreshSwitchStatus();
        if (this.mDetectionListData != null) {
            StringBuilder sb = LogBuilder.of("initData, mAddress: ");
            sb.append(this.mViewModel.address);
            sb.append(", size: ");
            sb.append(this.mDetectionListData.size());
            Logger2.i("HearingEnhancementListFragment", sb.toString(), null);
            this.refreshListData(this.mDetectionListData);
        }
    }
}
