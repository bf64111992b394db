/*
 * Drives the detail screen for one Bluetooth earphone: it works out the device address from the
 * launch intent or a stored fallback, and closes the activity when no valid address is found. It
 * then wires earphone, connection and account LiveData to observers, and rebuilds the options menu
 * (rename, disconnect, about, account binding, feedback) off the main thread. The
 * DetailMainViewModel is scoped to the activity and shared with the child preference fragment and
 * the item manager. Lifecycle order matters: onCreateView finds the divider and toolbar,
 * onViewCreated creates mManager, and onActivityCreated uses mManager without a null check.
 * Scrolling fades the app bar divider in and widens it.
 */
package app.detail;

import app.account.AccountRepository;
import tracking.DiscoveryAction2;
import detail.modelview.ModelViewItem;
import app.click.ClickDispatcher;
import app.click.ViewClickListener;
import app.dialogs.RenmeZoDialogHelper;
import app.dispatch.MethodArg;
import app.dispatch2.DispatchTask;
import app.dispatch3.TaggedConsumer;
import app.dispatch4.ObserverDispatcher;
import app.zaldario.SupplierAdapter;
import app.event.EarphoneDisplayMapper;
import app.briromex.ResultConsumer;
import app.helper.DialogDismissListener;
import app.helper.MelodyPreferences;
import app.inputcontent.CallbackAdapter;
import app.livedata.BluetoothHelper;
import app.livedata.ClassLoaderHelper;
import livedata.LiveDataUtils;
import app.livedata.MelodyThreads;
import app.startup.SupplierFactory;
import app.event.TrackEvent;
import app.track.BindAccountTrack;
import app.tracking.TrackUtils;
import app.ui.PreferenceUtils;
import autoswitch.AccountBondManager;
import btsdk.util.BtsdkUtils;
import logging.LogBuilder;
import common.TaskConsumer;
import feedback.FeedbackRepository;
import guide.GuideController;
import navigation.MelodyUiManager;
import ui.base.BaseBluetoothFragment;
import ui.dialog.DialogClickListener;
import multiselect.ButtonClickListener;
import multiselect.DismissListener;
import util.AppContext;
import util.DeviceCheck;
import util.IntentUtils;
import util.LayoutUtils;
import util.Logger2;
import util.ReceiverRegistrar;
import util.WindowColorUtils;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import androidx.activity.result.ActivityResult;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.garberex.appcompat.panel.COUIBottomSheetDialog;
import com.garberex.appcompat.dialog.app.AlertDialogBuilder;
import com.garberex.appcompat.toolbar.COUIToolbar;
import com.oplus.melody.component.discovery.DiscoveryActionConsumer;
import com.oplus.melody.model.repository.earphone.EarCapabilityUtils;
import com.oplus.melody.model.repository.earphone.EarphoneDTO;
import com.oplus.melody.model.repository.earphone.EarphoneRepository;
import com.oplus.melody.ui.component.control.guide.GuideConstants;
import com.oplus.melody.ui.widget.MelodyCompatToolbar;

import java.util.Objects;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ForkJoinPool;

public final class DetailMainFragment extends BaseBluetoothFragment {
    private static final String TAG = "DetailMainFragment";
    public static final int DEFAULT_FLAG;
    public View mDividerLine;
    public NestedScrollView scrollView;
    public ViewGroup.LayoutParams mDividerLayoutParams;
    public GuideController guideHelper;
    /**
     * Scroll offset in pixels where the divider starts widening. onCreate also ends the alpha fade
     * here, because it sets mAlphaStartChangeOffset to this value minus mAlphaChangeRange.
     */
    public int mScrollThreshold = 182;
    public BluetoothDevice bluetoothDevice;
    /**
     * Filled in onActivityCreated from the intent, from the stored launcher address, or from the
     * BluetoothDevice. Any value left here that fails checkBluetoothAddress makes the activity
     * finish.
     */
    public String deviceAddress = null;
    public boolean isConnected = false;
    public String deviceName = null;
    public DetailMainViewModel viewModel;
    /**
     * Null until onCreateOptionsMenu runs. refreshOptionsMenu and setupFeedbackMenu return early
     * while it is null.
     */
    public Menu optionsMenu = null;
    public COUIBottomSheetDialog renamePanel = null;
    public Button renameConfirmButton = null;
    public EditText renameEditText = null;
    /**
     * Reset to false each time the rename panel is shown, after show() is called.
     */
    public boolean renameTextChanged = false;
    public String mFormerName = null;
    /**
     * Account key of the earphone as last read for the menu; a change of the key refreshes the
     * menu.
     */
    public String accountKey = null;
    /** The options item waiting for the user statement check before it is handled. */
    public MenuItem selectedOptionsItem = null;
    /**
     * Created in onViewCreated. onActivityCreated and onDestroy read it, and onActivityCreated has
     * no null check, so onViewCreated must run first.
     */
    public DetailMainRecyclerViewManager mManager;
    /**
     * Set in onCreate from dimension resources; updateAppBarDivider divides by it only when
     * scrollY lies strictly inside the fade band.
     */
    public int mAlphaChangeRange;
    public int mAlphaStartChangeOffset;
    public int mDividerChangeRange;
    public int mDividerMaxChangeRange;
    /**
     * Stays 0 until the runnable posted in onViewCreated sets it to the screen width minus
     * mDividerMaxChangeRange.
     */
    public int mDividerBaseWidth;
    /**
     * Set in onPause and cleared in onResume, so the earphone is reloaded only on a resume that
     * follows a pause, not on the first resume.
     */
    public boolean mIsFragmentPaused = false;
    public ModelViewItem mAnimatorHelper;
    /**
     * Volatile, so a write from any thread is seen by main-thread reads such as those in the
     * account dialog and disconnect paths.
     */
    public volatile boolean shouldShowAccountItem = false;
    public volatile boolean showBindAccount = false;
    public androidx.appcompat.app.AlertDialog accountDialog = null;
    public MelodyCompatToolbar mToolbar = null;
    /**
     * A value above zero makes setupFeedbackMenu pass 0 to setRedDot; zero or below passes -1.
     */
    public int feedbackUnreadCount = 0;

    /**
     * Registered in onCreate and unregistered in onDestroy. Each adapter state change rebuilds the
     * options menu.
     */
    public BroadcastReceiver mBluetoothStateBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                int flag = DetailMainFragment.DEFAULT_FLAG;
                refreshOptionsMenu();
            }
        }
    };
    /**
     * Shows the entrance guide only while guide state is 0 and isAdded() holds. getActivity() is checked first,
     * because both the guard and the guide call read through it.
     */
    public Runnable entranceGuideRunnable = new Runnable() {
        @Override
        public void run() {
            if (getActivity() != null && DetailMainFragment.this.viewModel.getDialogState() == 0 && DetailMainFragment.this.isAdded()) {
                Logger2.debug(TAG, "showEntranceFragment from DetailMainFragment");
                GuideController guideHelper = DetailMainFragment.this.guideHelper;
                FragmentManager fragmentManager = DetailMainFragment.this.getActivity()
                        .getSupportFragmentManager();
                DetailMainViewModel detailViewModel = DetailMainFragment.this.viewModel;
                guideHelper.showGuide(fragmentManager, detailViewModel.colorId,
                        detailViewModel.productId, detailViewModel.address,
                        detailViewModel.deviceName, GuideConstants.EntranceMode.INTRO_CONTROL_GUIDE);
            }
        }
    };
    /**
     * Receives the result of the account screen. The statement-requesting flag is cleared first on
     * every path. RESULT_OK (-1) records result 100. Any other code records 101, and a
     * non-ActivityResult object records -1. Each recorded result is passed with true as the second
     * argument.
     */
    public androidx.activity.result.ActivityResultLauncher mAccountLauncher = registerForActivityResult(
            new androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult(),
            new androidx.activity.result.ActivityResultCallback() {
                @Override
                public void onActivityResult(Object obj) {
                    AccountBondManager.getInstance().setMyDeviceStatementRqing(false);
                    if (obj instanceof ActivityResult) {
                        StringBuilder builder = LogBuilder.of("onActivityResult getResultCode = ");
                        ActivityResult result = (ActivityResult) obj;
                        Logger2.debug(TAG, builder.append(result.getResultCode()).toString());
                        if (result.getResultCode() == -1) {
                            AccountBondManager.getInstance().setMyDeviceStatementAcceptedResult(100, true);
                            DetailMainViewModel detailViewModel = DetailMainFragment.this.viewModel;
                            // With no view model or address, this returns before
                            // postAccountResult, so no result is posted.
                            if (detailViewModel == null || TextUtils.isEmpty(detailViewModel.address)) {
                                return;
                            }
                            DetailMainViewModel detailViewModel2 = DetailMainFragment.this.viewModel;
                            EarphoneDTO earphone = detailViewModel2.getEarphone(detailViewModel2.address);
                            // Only in this case does the bind or unbind dialog open directly,
                            // returning without posting a result. Any other earphone state falls
                            // through to postAccountResult with type 1.
                            if (earphone != null && earphone.getConnectionState() == 2) {
                                DetailMainFragment fragment = DetailMainFragment.this;
                                fragment.showAccountDialog(fragment.showBindAccount);
                                return;
                            }
                        } else {
                            AccountBondManager.getInstance().setMyDeviceStatementAcceptedResult(101, true);
                        }
                    } else {
                        AccountBondManager.getInstance().setMyDeviceStatementAcceptedResult(-1, true);
                        Logger2.log(6, TAG, "onActivityResult not instanceof ActivityResult, result = " + obj);
                    }
                    DetailMainFragment.this.postAccountResult(DetailMainFragment.this.showBindAccount, 1);
                }
            }
    );

    /**
     * Handles the return from the user statement screen: once the statement is accepted the
     * waiting options item is handled.
     */
    public androidx.activity.result.ActivityResultLauncher<Intent> userStatementLauncher = registerForActivityResult(
            new androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult(),
            result -> {
                Logger2.debug(TAG, "userStatement result = " + result.getResultCode());
                // selectedOptionsItem is set when the account item is tapped in
                // onOptionsItemSelected, and it stays set after this call.
                if (result.getResultCode() == android.app.Activity.RESULT_OK && this.selectedOptionsItem != null) {
                    handleOptionsItem(this.selectedOptionsItem);
                }
            });

    static {
        DEFAULT_FLAG = 0;
    }

    /**
     * Runs the options item once the user statement is accepted. Only the account item waits for
     * the statement: a signed-in user gets the bind or unbind dialog, otherwise sign-in is
     * requested and the menu is refreshed when the account state changes.
     */
    public final void handleOptionsItem(MenuItem item) {
        // Every item other than the account item is ignored, including null.
        if (item == null || item.getItemId() != com.coloros.oppopods.R.id.bindOrUnbindAccount) {
            return;
        }
        if (AccountRepository.getInstance().isLoggedIn()) {
            showAccountDialog(this.showBindAccount);
        } else {
            Logger2.debug(TAG, "handleOptionsItem not logged in, request sign in");
            // Marks a statement request as pending before sign-in starts; mAccountLauncher clears
            // this flag on every result.
            AccountBondManager.getInstance().setMyDeviceStatementRqing(true);
            AccountRepository.getInstance().requestSignIn();
        }
    }

    /**
     * Binds or unbinds the account on the earphone by a reflective call into a class looked up by
     * name. It gives up, logging each case, when the view model is null, the address is empty or
     * the ssoid is empty. The invoked method returns a CompletableFuture. Success goes to a
     * ResultConsumer built with isBind and tag 2, and an exception goes to BindAccountFunction,
     * which also gets the reflect helper and ssoid.
     */
    public final void syncAccountBinding(boolean isBind) {
        PreferenceUtils.logBoolean("bindOrUnbindAccount isBindAccount = ", isBind, TAG);
        DetailMainViewModel detailViewModel = this.viewModel;
        if (detailViewModel == null) {
            Logger2.log(5, TAG, "bindOrUnbindAccount viewModel is null!");
            return;
        }
        if (TextUtils.isEmpty(detailViewModel.address)) {
            Logger2.log(5, TAG, "bindOrUnbindAccount adr is empty!");
            return;
        }
        String ssoid = this.viewModel.getSsoid();
        if (TextUtils.isEmpty(ssoid)) {
            Logger2.debug(TAG, "bindOrUnbindAccount ssoid is empty!");
            return;
        }
        ClassLoaderHelper reflectHelper = ClassLoaderHelper.of(
                ClassLoaderHelper.forName("com.oplus.melody.triangle.utils.BindAccountUtils").getTargetClass()
        );
        CompletableFuture completableFuture = (CompletableFuture) reflectHelper.invoke(
                "bindOrUnbindAccount",
                new MethodArg(String.class, viewModel.address),
                new MethodArg(String.class, ssoid),
                new MethodArg(Boolean.TYPE, isBind)
        );
        Logger2.debug(TAG, "bindOrUnbindAccount ReflectHelper future = " + completableFuture);
        // A null future means nothing more is done and no result is posted.
        if (completableFuture != null) {
            completableFuture.thenAccept(new ResultConsumer(this, isBind, 2))
                    .exceptionally(new BindAccountFunction(this, reflectHelper, ssoid, isBind));
        }
    }

    /**
     * Builds and shows the bind or unbind confirmation. The dialog is kept in accountDialog so
     * that e0 can dismiss it.
     */
    public final void showAccountDialog(boolean isBind) {
        AlertDialogBuilder builder;
        // Throws before any dialog is built if the view model is not yet set.
        Objects.requireNonNull(this.viewModel);
        String accountName = AccountRepository.getInstance().getAccountName();
        // A null account name becomes an empty string, so the message is still formatted with a
        // blank name.
        if (accountName == null) {
            accountName = "";
        }
        String displayName = accountName;

        if (isBind) {
            // Bind and unbind share the style and cancel text, but they differ in title, message,
            // positive action and the listeners on both buttons.
            builder = new AlertDialogBuilder(requireContext(), com.coloros.oppopods.R.style.COUIAlertDialog_BottomWarning);
            builder.setTitle(com.coloros.oppopods.R.string.melody_common_bind_account);
            builder.setMessage(getContext().getString(com.coloros.oppopods.R.string.melody_common_bind_account_dialog_message, displayName));
            builder.setPositiveButton(com.coloros.oppopods.R.string.melody_common_bind_account_action, new DetailDialogClickListener(this, 0));
            builder.setNegativeButton(com.coloros.oppopods.R.string.melody_ui_common_cancel, new DialogClickListener(this, 4));
        } else {
            builder = new AlertDialogBuilder(requireContext(), com.coloros.oppopods.R.style.COUIAlertDialog_BottomWarning);
            builder.setTitle(com.coloros.oppopods.R.string.melody_common_dialog_unbind_account);
            builder.setMessage(getContext().getString(com.coloros.oppopods.R.string.melody_common_unbind_account_dialog_message, displayName));
            builder.setPositiveButton(com.coloros.oppopods.R.string.melody_common_unbind_account_action, new ButtonClickListener(this, 1));
            builder.setNegativeButton(com.coloros.oppopods.R.string.melody_ui_common_cancel, new DetailDialogClickListener(this, 1));
        }
        // Show and dismiss listeners are set before show(), so they see the first showing.
        this.accountDialog = builder.create();
        this.accountDialog.setOnShowListener(new DialogShowListener(this));
        this.accountDialog.setOnDismissListener(new DialogDismissListener(this, 1));
        this.accountDialog.show();
    }

    /**
     * Posts to the main handler, so future callbacks on other threads can call this and the result
     * runnable still runs on the main thread.
     */
    public final void postAccountResult(boolean isBind, int type) {
        MelodyThreads.SerialExecutors.mainHandler.post(new BindAccountToastRunnable(this, isBind, type));
    }

    /**
     * Reports a bind or unbind action with the product id, address and firmware version of the
     * current earphone. The event is skipped, with a log, when the product id is empty or
     * TrackUtils rejects the address. Otherwise the event is dispatched on the common
     * ForkJoinPool, so the caller's thread is not blocked.
     */
    public final void trackAccountAction(boolean isBind, DiscoveryAction2 discoveryAction2) {
        DetailMainViewModel detailViewModel = this.viewModel;
        if (detailViewModel == null) {
            Logger2.log(5, TAG, "trackAccountActionInDetailPage viewModel is null!");
            return;
        }
        String productId = detailViewModel.productId;
        String address = detailViewModel.address;
        String version = EarCapabilityUtils.getFirmwareVersion(detailViewModel.getEarphone(address));
        if (TextUtils.isEmpty(productId) || !TrackUtils.isValidEarphoneAddress(productId, address)) {
            Logger2.log(5, "AppTrackHelper",
                    LogBuilder.concat("trackAccountActionInDetailPage, someone is null, earbudsId: ", productId));
        } else {
            BindAccountTrack track = new BindAccountTrack(isBind, discoveryAction2, productId, address, version);
            TrackEvent event = new TrackEvent("melody_account_action_in_detail_page", "10610001", null, 4);
            ForkJoinPool.commonPool().execute(new DispatchTask(track, event, 25));
        }
    }

    /**
     * The supplier runs on the common pool used by supplyAsync, and the consumer always runs on
     * the main executor.
     */
    public final void refreshDeviceInfo() {
        CompletableFuture.supplyAsync(new SupplierAdapter(this, 2))
                .thenAcceptAsync(
                    new TaskConsumer(this, 8),
                    MelodyThreads.SerialExecutors.mainExecutor
                );
    }

    /**
     * Fades the divider in and then widens it as the content scrolls. With a threshold of 182 and
     * an alpha range of 50, the fade starts at 132: scrollY 157 gives alpha (157-132)/50 = 0.5,
     * and 182 or more gives 1. If the alpha range is 0, any scrollY above the start takes the
     * alpha-1 branch and no division happens. The width is the base width plus the max range times
     * the fraction of the divider range scrolled past the threshold.
     */
    public final void updateAppBarDivider(int scrollY) {
        View view = mDividerLine;
        if (view == null) {
            Logger2.debug(TAG, "updateAppBarDividerLine mDividerLine is null");
            return;
        }
        int alphaStart = mAlphaStartChangeOffset;
        if (scrollY <= alphaStart) {
            view.setAlpha(0.0f);
        } else if (scrollY >= mAlphaChangeRange + alphaStart) {
            view.setAlpha(1.0f);
        } else {
            view.setAlpha((float) (scrollY - alphaStart) / mAlphaChangeRange);
        }
        int offset = mScrollThreshold;
        // With a divider range of 40 and max range M: below 182 the offset is 0 and the width is
        // the base. At 202 the offset is 20, so the width is M*0.5 + base. At 222 or more the
        // width is M + base, which is the screen width once the base width has been set.
        if (scrollY < offset) {
            offset = 0;
        } else if (scrollY < offset + mDividerChangeRange) {
            offset = scrollY - offset;
        } else if (scrollY >= offset + mDividerChangeRange) {
            offset = mDividerChangeRange;
        }

        // The cached params are changed in place and set again, so the divider relayouts with the
        // new width.
        ViewGroup.LayoutParams layoutParams = mDividerLayoutParams;
        layoutParams.width = (int) (mDividerMaxChangeRange
                 * ((float) Math.abs(offset) / mDividerChangeRange) + mDividerBaseWidth);
        mDividerLine.setLayoutParams(layoutParams);
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        Intent intent = getActivity().getIntent();
        if (intent != null) {
            // Order of resolution: a parcelable "device" extra wins. If it is absent, the
            // "device_mac_info" string is used; if that string is not a valid address, the stored
            // "launcher_address" is used. The name comes from "device_name" and is looked up from
            // the device only when that extra is empty.
            this.bluetoothDevice = (BluetoothDevice) IntentUtils.getParcelableExtra(intent, "device", BluetoothDevice.class);
            BluetoothDevice bluetoothDevice = this.bluetoothDevice;
            if (bluetoothDevice != null) {
                this.deviceName = BluetoothHelper.instance.getDeviceName(bluetoothDevice);
                this.deviceAddress = this.bluetoothDevice.getAddress();
            } else {
                this.deviceAddress = intent.getStringExtra("device_mac_info");
                if (!BluetoothAdapter.checkBluetoothAddress(this.deviceAddress)) {
                    this.deviceAddress = MelodyPreferences.getSettingsPreferences().getString("launcher_address", null);
                }
                this.deviceName = intent.getStringExtra("device_name");
                BluetoothAdapter defaultAdapter = BluetoothAdapter.getDefaultAdapter();
                if (defaultAdapter != null) {
                    String address = this.deviceAddress;
                    if (address != null) {
                        // getRemoteDevice runs only for a non-null address here. A non-null
                        // address that is still malformed throws, because checkBluetoothAddress on
                        // it failed earlier.
                        this.bluetoothDevice = defaultAdapter.getRemoteDevice(address);
                        if (this.bluetoothDevice != null && TextUtils.isEmpty(this.deviceName)) {
                            this.deviceName = BluetoothHelper.instance.getDeviceName(this.bluetoothDevice);
                        }
                    }
                }
            }
            // Runs only when the activity has an intent, before the address is validated.
            refreshDeviceInfo();
        }
        // An invalid or null address finishes the activity and returns, so nothing below is
        // observed or stored.
        if (!BluetoothAdapter.checkBluetoothAddress(this.deviceAddress)) {
            StringBuilder sb = LogBuilder.of("onActivityCreated checkBluetoothAddress failed! deviceAddress = ");
            Logger2.log(6, TAG, sb.append(Logger2.maskAddress(this.deviceAddress)).toString());
            getActivity().finish();
            return;
        }
        Logger2.info(TAG,
                LogBuilder.of("onActivityCreated deviceAddress = ").append(this.deviceAddress)
                        .append(", deviceName = ").append(this.deviceName).toString(), null);
        // Saving the valid address lets a later launch without a usable address fall back to it.
        MelodyPreferences.getSettingsPreferences().edit().putString("launcher_address", this.deviceAddress).apply();
        this.viewModel.setAddress(this.deviceAddress);
        DetailMainViewModel detailViewModel = this.viewModel;
        detailViewModel.deviceName = this.deviceName;
        DetailMainRecyclerViewManager detailMainRecyclerViewManager = this.mManager;
        // The earphone LiveData is created once per manager. The tone is saved first only when a
        // non-empty device name is known.
        if (detailMainRecyclerViewManager.earphoneLiveData == null) {
            DetailMainViewModel detailViewModel2 = detailMainRecyclerViewManager.viewModel;
            String address = detailViewModel2.address;
            String deviceName = detailViewModel2.deviceName;
            if (deviceName != null && !deviceName.isEmpty()) {
                EarphoneRepository.getInstance().saveEarTone(address, deviceName, null, -1);
            }
            detailMainRecyclerViewManager.earphoneLiveData = PreferenceUtils.findDevice(address);
        }
        detailMainRecyclerViewManager.earphoneLiveData.observe(detailMainRecyclerViewManager.fragment, detailMainRecyclerViewManager.earphoneObserver);
        this.mAnimatorHelper.observeData();
        Objects.requireNonNull(this.viewModel);
        // The inner distinctUntilChanged drops repeated earphone objects, and the outer one drops
        // repeated mapped values. The observer therefore fires only when the value from
        // EarphoneDisplayMapper.INIT_CMD_COMPLETED changes.
        androidx.lifecycle.Transformations.distinctUntilChanged(LiveDataUtils.map(
                androidx.lifecycle.Transformations.distinctUntilChanged(EarphoneRepository.getInstance().observeEarphoneByAddress(this.deviceAddress)),
                EarphoneDisplayMapper.INIT_CMD_COMPLETED)).observe(getViewLifecycleOwner(),
                new EarphoneChangeObserver(this, 0));
        Objects.requireNonNull(this.viewModel);
        // Same double filtering, so this observer sees only changes of getRenmeZoConnectionState.
        androidx.lifecycle.Transformations.distinctUntilChanged(androidx.lifecycle.Transformations.map(
                androidx.lifecycle.Transformations.distinctUntilChanged(EarphoneRepository.getInstance().observeEarphoneByAddress(this.deviceAddress)),
                EarphoneDTO::getRenmeZoConnectionState)).observe(getViewLifecycleOwner(),
                new RenmeZoObserver(this, 0));
        this.viewModel.getConnectionStateData(this.deviceAddress).observe(getViewLifecycleOwner(),
                new ConnectStateObserver(this, 0));
        // Unfiltered, so this observer gets every earphone emission for the address.
        EarphoneRepository.getInstance().observeEarphoneByAddress(this.deviceAddress).observe(getViewLifecycleOwner(),
                new EarphoneChangeObserver(this, 1));
        // The account-bond list is observed only when the device supports accounts and the manager
        // returns a LiveData.
        if (DeviceCheck.supportsAccount(AppContext.context)) {
            Objects.requireNonNull(this.viewModel);
            androidx.lifecycle.LiveData accountState = AccountBondManager.getInstance().getAccountBondDeviceAdrListLiveData();
            if (accountState != null) {
                accountState.observe(getViewLifecycleOwner(),
                    new RenmeZoObserver(this, 1));
            }
        }
        // Computes the first menu state off the main thread and applies it on the main executor.
        CompletableFuture.supplyAsync(new MenuStateSupplier(this, 0))
                .whenCompleteAsync(new OptionsMenuUpdater(this, 0),
                        MelodyThreads.SerialExecutors.mainExecutor);
    }

    /**
     * Expects optionsMenu to be set, because there is no null check here.
     */
    public final void updateMenuItems() {
        // Each removal is guarded by findItem, so calling this again on an already trimmed menu
        // changes nothing.
        if (DeviceCheck.disallowRename(AppContext.context) && optionsMenu.findItem(
                com.coloros.oppopods.R.id.rename) != null) {
            optionsMenu.removeItem(com.coloros.oppopods.R.id.rename);
        }
        if (!DeviceCheck.supportsAccount(AppContext.context) && optionsMenu.findItem(
                com.coloros.oppopods.R.id.bindOrUnbindAccount) != null) {
            optionsMenu.removeItem(com.coloros.oppopods.R.id.bindOrUnbindAccount);
        }
    }

    /**
     * Shows or clears the red dot on the feedback item from feedbackUnreadCount. It returns early
     * when the toolbar is null, the menu is null, or the menu has no feedback item, so it is safe
     * to call before the menu exists.
     */
    public final void setupFeedbackMenu() {
        if (this.mToolbar == null) {
            Logger2.log(6, TAG, "updateFeedbackUnreadRedDot mToolbar is null!");
            return;
        }
        if (this.optionsMenu == null) {
            Logger2.log(6, TAG, "updateFeedbackUnreadRedDot optionsMenu is null!");
            return;
        }
        if (this.optionsMenu.findItem(com.coloros.oppopods.R.id.feedback) == null) {
            Logger2.log(5, TAG, "updateFeedbackUnreadRedDot optionsMenu has not feedback!");
            return;
        }
        LogBuilder.appendAndLog(LogBuilder.of("updateFeedbackUnreadRedDot feedbackUnreadCount = "),
                this.feedbackUnreadCount, TAG);
        if (this.feedbackUnreadCount > 0) {
            this.mToolbar.setRedDot(com.coloros.oppopods.R.id.feedback, 0);
        } else {
            this.mToolbar.setRedDot(com.coloros.oppopods.R.id.feedback, -1);
        }
    }

    /**
     * A connected earphone uses the menu-state supplier and updater. Otherwise a task supplier and
     * a discovery-action consumer are used. In both cases the result is applied on the main
     * executor.
     */
    public final void refreshOptionsMenu() {
        if (this.optionsMenu == null) {
            Logger2.debug(TAG, "updateOptionsMenu optionsMenu is null!");
            return;
        }
        if (this.isConnected) {
            CompletableFuture.supplyAsync(new MenuStateSupplier(this, 1))
                    .whenCompleteAsync(new OptionsMenuUpdater(this, 1),
                            MelodyThreads.SerialExecutors.mainExecutor);
        } else {
            CompletableFuture.supplyAsync(new TaskSupplier(this, 0))
                    .whenCompleteAsync(new DiscoveryActionConsumer(this, 3),
                            MelodyThreads.SerialExecutors.mainExecutor);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter intentFilter = new IntentFilter();
        // This action string is the value of BluetoothAdapter.ACTION_STATE_CHANGED, which the
        // receiver compares against.
        intentFilter.addAction("android.bluetooth.adapter.action.STATE_CHANGED");
        ReceiverRegistrar.register(getActivity(), this.mBluetoothStateBroadcastReceiver, intentFilter);
        setHasOptionsMenu(true);
        // Scoped to the activity, so the child preference fragment and the manager get the same
        // instance.
        this.viewModel = new androidx.lifecycle.ViewModelProvider(requireActivity()).get(DetailMainViewModel.class);
        // Item panels are shown on the activity's manager.
        this.viewModel.fragmentManager = requireActivity().getSupportFragmentManager();
        this.mAlphaChangeRange = getResources().getDimensionPixelSize(com.coloros.oppopods.R.dimen.melody_ui_preference_line_alpha_range_change_offset);
        this.mDividerChangeRange = getResources().getDimensionPixelOffset(com.coloros.oppopods.R.dimen.melody_ui_preference_divider_width_change_offset);
        // The max widening is two common margins, so at full scroll the divider grows by one
        // margin on each side.
        this.mDividerMaxChangeRange = getResources().getDimensionPixelOffset(com.coloros.oppopods.R.dimen.melody_ui_divider_line_common_margin) * 2;
        getResources().getDimensionPixelOffset(com.coloros.oppopods.R.dimen.melody_ui_preference_divider_width_start_count_offset);

        // The fade ends exactly at mScrollThreshold. For example, a threshold of 182 and a range
        // of 50 give a start of 132.
        this.mAlphaStartChangeOffset = this.mScrollThreshold - this.mAlphaChangeRange;
        this.guideHelper = new GuideController(this.viewModel);
        this.guideHelper.startGuide(false);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        Logger2.debug(TAG, LogBuilder.of("onCreateOptionsMenu isConnected = ").append(this.isConnected).toString());
        // Stored before refreshOptionsMenu, which returns at once while optionsMenu is null.
        this.optionsMenu = menu;
        refreshOptionsMenu();
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        int layoutResId;
        View rootView;
        // The magic layout is checked first and the square layout second; the normal detail layout
        // is the fallback.
        if (LayoutUtils.isMagicLayout(requireActivity())) {
            layoutResId = com.coloros.oppopods.R.layout.melody_ui_fragment_detail_main_in_magic;
            rootView = layoutInflater.inflate(layoutResId, viewGroup, false);
        } else if (LayoutUtils.isSquareLayout(requireActivity())) {
            layoutResId = com.coloros.oppopods.R.layout.melody_ui_fragment_detail_square;
            rootView = layoutInflater.inflate(layoutResId, viewGroup, false);
        } else {
            layoutResId = com.coloros.oppopods.R.layout.melody_ui_fragment_detail_main;
            rootView = layoutInflater.inflate(layoutResId, viewGroup, false);
        }
        // The divider and toolbar are looked up in the container's root view, not in rootView.
        // This needs a non-null container whose hierarchy holds both views.
        mDividerLine = viewGroup.getRootView().findViewById(com.coloros.oppopods.R.id.divider_line);
        mDividerLayoutParams = mDividerLine.getLayoutParams();
        this.mToolbar = (MelodyCompatToolbar) viewGroup.getRootView().findViewById(com.coloros.oppopods.R.id.toolbar);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering here matches the registration in onCreate.
        ReceiverRegistrar.unregister(getActivity(), this.mBluetoothStateBroadcastReceiver);
        Dialog dialog = this.renamePanel;
        if (dialog != null && dialog.isShowing()) {
            // Dismissed without animation because the fragment is going away.
            this.renamePanel.dismissWithAnimation(false);
        }
        Dialog dialog2 = this.accountDialog;
        if (dialog2 != null && dialog2.isShowing()) {
            this.accountDialog.dismiss();
        }
        RenmeZoDialogHelper instance = RenmeZoDialogHelper.INSTANCE;
        RenmeZoDialogHelper.dismissInitLoadingDialog();
        DetailMainRecyclerViewManager detailMainRecyclerViewManager = this.mManager;
        if (detailMainRecyclerViewManager != null) {
            // Releases every page item, including mAnimatorHelper added in onViewCreated; null
            // entries are skipped.
            for (BaseDetailItem detailItem : detailMainRecyclerViewManager.items) {
                if (detailItem != null) {
                    detailItem.onDestroy();
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item != null) {
            if (item.getItemId() == android.R.id.home) {
                Logger2.debug(TAG, "onOptionsItemSelected home");
                getActivity().onBackPressed();
            } else if (item.getItemId() == com.coloros.oppopods.R.id.rename) {
                Context context = getContext();
                // Renaming needs both a context and a resolved device; otherwise it only logs.
                if (context == null || this.bluetoothDevice == null) {
                    Logger2.log(6, TAG, "showRenameDialog bluetoothDevice is null!");
                } else {
                    Dialog dialog = this.renamePanel;
                    // A panel that is still showing is dismissed before a new one replaces the
                    // field, so only one panel is kept.
                    if (dialog != null && dialog.isShowing()) {
                        this.renamePanel.dismissWithAnimation(true);
                    }
                    View contentView = LayoutInflater.from(context)
                            .inflate(com.coloros.oppopods.R.layout.melody_ui_rename_dialog, null);

                    this.renamePanel = new COUIBottomSheetDialog(context, com.coloros.oppopods.R.style.DefaultBottomSheetDialog);
                    this.renamePanel.setOnShowListener(new DetailShowListener(this));
                    this.renamePanel.setOnDismissListener(new DismissListener(this, 2));
                    this.renamePanel.setContentView(contentView);
                    this.renamePanel.setOutsideTouchListener(new TouchUpListener(this));
                    this.renamePanel.setOnKeyListener(new BackKeyListener(this));
                    // The panel is not dragged, so it shows no drag handle.
                    this.renamePanel.setDragEnabled(false);

                    String cancelString = getString(com.coloros.oppopods.R.string.melody_ui_common_cancel);
                    ViewClickListener cancelClickListener =
                            new ViewClickListener(this, 4);
                    String okString = getString(com.coloros.oppopods.R.string.melody_ui_detail_main_rename_dialog_save);
                    ClickDispatcher okClickListener =
                            new ClickDispatcher(this, 5);
                    View buttonBarLayout = contentView.findViewById(com.coloros.oppopods.R.id.bottom_bar);
                    // The bar is hidden (8 is View.GONE) only when both the cancel text and the
                    // save text are empty.
                    if (TextUtils.isEmpty(cancelString) && TextUtils.isEmpty(okString)) {
                        buttonBarLayout.setVisibility(8);
                    } else {
                        buttonBarLayout.setVisibility(0);
                        Button button = (Button) contentView.findViewById(android.R.id.button2);
                        Button button2 = (Button) contentView.findViewById(android.R.id.button3);
                        // Cancel goes on button2 and save on button3.
                        button.setText(cancelString);
                        button.setOnClickListener(cancelClickListener);
                        button2.setText(okString);
                        button2.setOnClickListener(okClickListener);
                        this.renameConfirmButton = button2;
                    }
                    COUIToolbar toolbar = (COUIToolbar) contentView.findViewById(com.coloros.oppopods.R.id.normal_bottom_sheet_toolbar);
                    this.renameEditText = (EditText) contentView.findViewById(com.coloros.oppopods.R.id.normal_bottom_sheet_edit_text);
                    String displayName = this.viewModel.displayName;
                    if (TextUtils.isEmpty(displayName)) {
                        this.renameEditText.setText("");
                    } else {
                        // The whole current name is selected, so typing replaces it.
                        this.renameEditText.setText(new SpannableStringBuilder(displayName));
                        this.renameEditText.setSelection(0, displayName.length());
                    }
                    this.renameEditText.setOnTouchListener(new TouchInterceptListener(this));
                    this.renameEditText.addTextChangedListener(new InputTextWatcher(this));
                    if (toolbar != null) {
                        toolbar.setTitle(com.coloros.oppopods.R.string.melody_ui_detail_main_menu_rename);
                        toolbar.setIsTitleCenterStyle(true);
                    }
                    this.renameEditText.setFocusable(true);
                    this.renameEditText.requestFocus();
                    this.renamePanel.show();
                    this.renameTextChanged = false;
                    Window window = this.renamePanel.getWindow();
                    if (window != null) {
                        // 5 is SOFT_INPUT_STATE_ALWAYS_VISIBLE, which brings up the keyboard with
                        // the panel.
                        window.setSoftInputMode(5);
                    }
                }
            } else if (item.getItemId() == com.coloros.oppopods.R.id.disconnect) {
                DetailMainViewModel detailViewModel = this.viewModel;
                if (detailViewModel != null && !TextUtils.isEmpty(detailViewModel.address)) {
                    DetailMainViewModel detailViewModel2 = this.viewModel;
                    String address = detailViewModel2.address;
                    Objects.requireNonNull(detailViewModel2);
                    EarphoneRepository.getInstance().disconnect(address);
                    // manualDisconnect is reported only when the bind option is not being offered
                    // and the menu still holds the account item.
                    if (!this.showBindAccount) {
                        Menu menu = this.optionsMenu;
                        if (menu != null && menu.findItem(com.coloros.oppopods.R.id.bindOrUnbindAccount) != null) {
                            DetailMainViewModel detailViewModel3 = this.viewModel;
                            String address2 = detailViewModel3.address;
                            Objects.requireNonNull(detailViewModel3);
                            AccountBondManager.getInstance().manualDisconnect(address2);
                        }
                    }
                }
            } else if (item.getItemId() == com.coloros.oppopods.R.id.about) {
                MelodyUiManager.Navigator navigator = MelodyUiManager.getInstance().buildRoute("/home/detail/about");
                navigator.withArgument("device_mac_info", this.viewModel.address);
                navigator.navigateInternal(requireContext(), null, -1);
            } else if (item.getItemId() == com.coloros.oppopods.R.id.bindOrUnbindAccount) {
                // Kept for the user statement flow: userStatementLauncher passes it to
                // handleOptionsItem after RESULT_OK.
                this.selectedOptionsItem = item;
                // The fallback supplier runs off the main thread, and the tagged consumer
                // continues on the main executor.
                CompletableFuture.supplyAsync(SupplierFactory.FALLBACK_SUPPLIER)
                        .thenAcceptAsync(
                                new TaggedConsumer(this, 6),
                                MelodyThreads.SerialExecutors.mainExecutor);
            } else if (item.getItemId() == com.coloros.oppopods.R.id.feedback) {
                DetailMainViewModel detailViewModel = this.viewModel;
                androidx.fragment.app.FragmentActivity activity = getActivity();
                String address = this.deviceAddress;
                Objects.requireNonNull(detailViewModel);
                FeedbackRepository.INSTANCE.openFeedbackPage(activity, address);
            }
        }
        // Returns false for every item, including those handled above.
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
        this.mIsFragmentPaused = true;
        // onResume passes 0 as the second argument to match this call.
        this.viewModel.updateDialogState(1, 1);
    }

    @Override
    public void onResume() {
        super.onResume();
        this.viewModel.updateDialogState(1, 0);
        // Reloads with the address, product id and name already held by the view model.
        if (this.mIsFragmentPaused) {
            this.mIsFragmentPaused = false;
            DetailMainViewModel detailViewModel = this.viewModel;
            detailViewModel.reloadEarphone(detailViewModel.address, detailViewModel.productId,
                    detailViewModel.deviceName);
        }
        // Both the device info and the menu are refreshed on every resume, including the first
        // one.
        refreshDeviceInfo();
        refreshOptionsMenu();
        // The guide check runs on the common pool, off the main thread.
        ForkJoinPool.commonPool().execute(
                new ObveToGuideRunnable(this, 1));
    }

    @Override
    public void onStart() {
        super.onStart();
        ModelViewItem modelViewItem = this.mAnimatorHelper;
        if (modelViewItem != null) {
            modelViewItem.start();
        }
        DetailMainViewModel detailViewModel = this.viewModel;
        if (detailViewModel != null) {
            // Cleared again in onStop, so the flag is true only between onStart and onStop.
            detailViewModel.isForeground = true;
        }
        // The hint dialog is checked only for a connected earphone.
        if (this.isConnected) {
            RenmeZoDialogHelper instance = RenmeZoDialogHelper.INSTANCE;
            RenmeZoDialogHelper.checkAndShowRenmeZoHintDialog(this.deviceAddress, getActivity(),
                    this.viewModel);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        ModelViewItem modelViewItem = this.mAnimatorHelper;
        if (modelViewItem != null) {
            modelViewItem.stop();
        }
        DetailMainViewModel detailViewModel = this.viewModel;
        if (detailViewModel != null) {
            detailViewModel.isForeground = false;
        }
        // The guide panel is removed whenever a guide helper exists and a panel was shown.
        if (this.guideHelper != null) {
            FragmentManager fragmentManager = getParentFragmentManager();
            androidx.fragment.app.FragmentTransaction transaction = fragmentManager.beginTransaction();
            com.garberex.appcompat.panel.COUIBottomSheetDialogFragment guidePanel = this.guideHelper
                    .showGuide;
            if (guidePanel != null) {
                transaction.remove(guidePanel);
            }
            // onStop can run after state is saved, where a plain commit would throw; the
            // transaction is committed even when it removes nothing.
            transaction.commitAllowingStateLoss();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        // Reuses the child fragment already registered under this tag, for example after
        // recreation, and creates one otherwise. The view model is injected in both cases.
        Fragment fragment = getChildFragmentManager().findFragmentByTag("DetailMainPreferenceFragment");
        DetailMainPreferenceFragment detailMainPreferenceFragment = fragment instanceof DetailMainPreferenceFragment
                ? (DetailMainPreferenceFragment) fragment
                : new DetailMainPreferenceFragment();
        detailMainPreferenceFragment.viewModel = this.viewModel;
        FragmentManager fragmentManager = getChildFragmentManager();
        androidx.fragment.app.FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(com.coloros.oppopods.R.id.melody_ui_detail_container, detailMainPreferenceFragment, "DetailMainPreferenceFragment");
        // commitNow attaches the child fragment at once, before the groups LiveData below is
        // observed.
        transaction.commitNow();
        this.mManager = new DetailMainRecyclerViewManager(this, this.viewModel);
        // Repeated group lists are dropped, so the preference fragment is updated only on change.
        androidx.lifecycle.Transformations.distinctUntilChanged(this.mManager.groupsLiveData).observe(getViewLifecycleOwner(),
                new ObserverDispatcher(
                        detailMainPreferenceFragment,
                        16
                )
        );
        this.mAnimatorHelper = new ModelViewItem(getViewLifecycleOwner(), getContext(), this.viewModel, view);
        // Released with the other page parts in onDestroy.
        this.mManager.items.add(this.mAnimatorHelper);
        androidx.appcompat.app.AppCompatActivity activity = (androidx.appcompat.app.AppCompatActivity) getActivity();
        if (activity != null) {
            androidx.appcompat.app.ActionBar actionBar = activity.getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
        }
        // The divider's base width depends on the window width, known only after layout.
        this.mDividerLine.post(new Runnable() {
            @Override
            public void run() {
                DetailMainFragment.this.mDividerBaseWidth = WindowColorUtils.getScreenWidth(activity)
                        - DetailMainFragment.this.mDividerMaxChangeRange;
            }
        });

        this.scrollView = (NestedScrollView) view.findViewById(
                com.coloros.oppopods.R.id.melody_ui_detail_scrollview);
        NestedScrollView nestedScrollView = this.scrollView;
        if (nestedScrollView != null) {
            // Scroll changes are routed through a callback adapter tagged 8.
            nestedScrollView.setOnScrollChangeListener(
                    new CallbackAdapter(this, 8));
            // A layout listener is added only when the scroll view has a child to watch.
            if (this.scrollView.getChildCount() > 0) {
                this.scrollView.getChildAt(0).addOnLayoutChangeListener(
                        new ScrollLayoutChangeListener(this, 0));
            }
        }
    }
}
