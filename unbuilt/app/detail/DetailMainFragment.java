package app.detail;

import app.account.AccountRepository;
import app.action.DiscoveryAction2;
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
import app.livedata.LiveDataExtensionsKt;
import app.livedata.MelodyThreads;
import app.startup.SupplierFactory;
import app.statistics.TrackEvent;
import app.track.BindAccountTrack;
import app.tracking.TrackUtils;
import app.ui.PreferenceUtils;
import autoswitch.AccountBondManager;
import btsdk.util.BtsdkUtils;
import common.StringHelper;
import common.TaskConsumer;
import feedback.FeedbackRepository;
import guide.GuideController;
import logging.LogHelper;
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
import util.ScreenUtils;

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

import com.garberex.appcompat.buttonBar.COUIButtonBarLayout;
import com.garberex.appcompat.panel.COUIPanelContentLayout;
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

/**
 * Detail page for one earphone. The address is settled in X and the page finishes when no valid
 * one is found. The fields below are written on the main thread, except the two volatile account
 * flags.
 */
public final class DetailMainFragment extends BaseBluetoothFragment {
    private static final String TAG = "DetailMainFragment";
    public static final int DEFAULT_FLAG;
    public View mDividerLine;
    public NestedScrollView mScrollView;
    public ViewGroup.LayoutParams mDividerLayoutParams;
    public GuideController mGuideHelper;
    /**
     * Scroll offset, in pixels, at which the divider starts to widen. The alpha fade is set to end
     * here, because a0 derives mAlphaStartChangeOffset as this value minus mAlphaChangeRange.
     */
    public int mScrollThreshold = 182;
    public BluetoothDevice mBluetoothDevice;
    public String mAddress = null;
    public boolean mIsConnected = false;
    public String mDeviceName = null;
    public EarphoneViewModel mViewModel;
    public Menu mMenu = null;
    public com.garberex.appcompat.panel.a_2 mRenamePanel = null;
    public Button mRenamePositiveButton = null;
    public EditText mRenameEditText = null;
    public boolean mRenameTextChange = false;
    public String mFormerName = null;
    public DetailMainRecyclerViewManager mManager;
    public int mAlphaChangeRange;
    public int mAlphaStartChangeOffset;
    public int mDividerChangeRange;
    public int mDividerMaxChangeRange;
    public int mDividerBaseWidth;
    public boolean mIsFragmentPaused = false;
    public ModelViewItem mAnimatorHelper;
    public volatile boolean mIsLoadingAccountState = false;
    public volatile boolean mIsBoundAccountState = false;
    public androidx.appcompat.app.AlertDialog mAccountDialog = null;
    public MelodyCompatToolbar mToolbar = null;
    public int mFeedbackUnreadNum = 0;

    /**
     * Registered in a0 and unregistered in e0. The filter holds only the adapter state action, so
     * any other intent is ignored.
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
     * Shows the entrance guide only while guide state is 0 and T() holds. u() is checked first,
     * because both the guard and the guide call read through it.
     */
    public Runnable mEntranceGuideRunnable = new Runnable() {
        @Override
        public void run() {
            if (u() != null && DetailMainFragment.this.mViewModel.getGuideState() == 0 && DetailMainFragment.this.T()) {
                Logger2.debug(TAG, "showEntranceFragment from DetailMainFragment");
                GuideController guideHelper = DetailMainFragment.this.mGuideHelper;
                FragmentManager fragmentManager = DetailMainFragment.this.u()
                        .t();
                EarphoneViewModel earphoneViewModel = DetailMainFragment.this.mViewModel;
                guideHelper.showGuide(fragmentManager, earphoneViewModel.productColor,
                        earphoneViewModel.productId, earphoneViewModel.address,
                        earphoneViewModel.deviceName, GuideConstants.EntranceMode.INTRO_CONTROL_GUIDE);
            }
        }
    };
    /**
     * Handles the result of the account login screen. The pending-login flag is cleared first, so
     * it is cleared whatever the result is.
     */
    public androidx.activity.result.ActivityResultLauncher mAccountLauncher = x0(
            new androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult(),
            new androidx.activity.result.ActivityResultCallback() {
                @Override
                public void f(Object obj) {
                    AccountBondManager.getInstance().setLoginPending(false);
                    if (obj instanceof ActivityResult) {
                        StringBuilder builder = StringHelper.newBuilder("onActivityResult getResultCode = ");
                        ActivityResult result = (ActivityResult) obj;
                        Logger2.debug(TAG, builder.append(result.getResultCode()).toString());
                        // -1 is Activity.RESULT_OK. A successful login on a device in connection
                        // state 2 opens the bind dialog and returns early, so no result toast is
                        // posted on that path.
                        if (result.getResultCode() == -1) {
                            AccountBondManager.getInstance().reportLoginResult(100, true);
                            EarphoneViewModel earphoneViewModel = DetailMainFragment.this.mViewModel;
                            // On a successful login with no view model or no address, the method
                            // returns without posting any result.
                            if (earphoneViewModel == null || TextUtils.isEmpty(earphoneViewModel.address)) {
                                return;
                            }
                            EarphoneViewModel earphoneViewModel2 = DetailMainFragment.this.mViewModel;
                            EarphoneDTO earphone = earphoneViewModel2.getEarphone(earphoneViewModel2.address);
                            if (earphone != null && earphone.getConnectionState() == 2) {
                                DetailMainFragment fragment = DetailMainFragment.this;
                                fragment.showAccountDialog(fragment.mIsBoundAccountState);
                                return;
                            }
                        } else {
                            AccountBondManager.getInstance().reportLoginResult(101, true);
                        }
                    } else {
                        AccountBondManager.getInstance().reportLoginResult(-1, true);
                        Logger2.log(6, TAG, "onActivityResult not instanceof ActivityResult, result = " + obj);
                    }
                    // Reached after a cancelled login, a result of the wrong type, or a successful
                    // login on a device that is not in connection state 2. All of these report
                    // type 1 for the current bound state.
                    DetailMainFragment.this.postAccountResult(DetailMainFragment.this.mIsBoundAccountState, 1);
                }
            }
    );

    static {
        DEFAULT_FLAG = 0;
    }

    /**
     * Binds or unbinds the account for the current address. It needs a view model, an address and
     * a non-empty ssoid, and each missing one ends the call quietly.
     */
    public final void bindOrUnbindAccount(boolean isBind) {
        PreferenceUtils.logBoolean("bindOrUnbindAccount isBindAccount = ", isBind, TAG);
        EarphoneViewModel earphoneViewModel = this.mViewModel;
        if (earphoneViewModel == null) {
            Logger2.log(5, TAG, "bindOrUnbindAccount mViewModel is null!");
            return;
        }
        if (TextUtils.isEmpty(earphoneViewModel.address)) {
            Logger2.log(5, TAG, "bindOrUnbindAccount adr is empty!");
            return;
        }
        String ssoid = this.mViewModel.getSsoid();
        if (TextUtils.isEmpty(ssoid)) {
            Logger2.debug(TAG, "bindOrUnbindAccount ssoid is empty!");
            return;
        }
        // The bind helper is looked up by class name at run time and is not referenced directly.
        ClassLoaderHelper reflectHelper = ClassLoaderHelper.of(
                ClassLoaderHelper.forName("com.oplus.melody.triangle.utils.BindAccountUtils").getTargetClass()
        );
        CompletableFuture completableFuture = (CompletableFuture) reflectHelper.invoke(
                "bindOrUnbindAccount",
                new MethodArg(String.class, mViewModel.address),
                new MethodArg(String.class, ssoid),
                new MethodArg(Boolean.TYPE, isBind)
        );
        Logger2.debug(TAG, "bindOrUnbindAccount ReflectHelper future = " + completableFuture);
        // A null future means the call gave nothing back, so neither the success handler nor the
        // error handler runs and no result is reported.
        if (completableFuture != null) {
            completableFuture.thenAccept(new ResultConsumer(this, isBind, 2))
                    .exceptionally(new BindAccountFunction(this, reflectHelper, ssoid, isBind));
        }
    }

    /**
     * Builds and shows the bind or unbind confirmation. The dialog is kept in mAccountDialog so
     * that e0 can dismiss it.
     */
    public final void showAccountDialog(boolean isBind) {
        t3.e_2 builder;
        Objects.requireNonNull(this.mViewModel);
        String accountName = AccountRepository.getInstance().getAccountName();
        // A missing account name is shown as an empty string, so the formatted message never
        // contains the text "null".
        if (accountName == null) {
            accountName = "";
        }
        String displayName = accountName;

        if (isBind) {
            builder = new t3.e_2(A0(), com.coloros.oppopods.R.style.COUIAlertDialog_BottomWarning);
            builder.h();
            builder.u(com.coloros.oppopods.R.string.melody_common_bind_account);
            builder.n(x().getString(com.coloros.oppopods.R.string.melody_common_bind_account_dialog_message, displayName));
            builder.s(com.coloros.oppopods.R.string.melody_common_bind_account_action, new DetailDialogClickListener(this, 0));
            builder.o(com.coloros.oppopods.R.string.melody_ui_common_cancel, new DialogClickListener(this, 4));
        } else {
            builder = new t3.e_2(A0(), com.coloros.oppopods.R.style.COUIAlertDialog_BottomWarning);
            builder.h();
            builder.u(com.coloros.oppopods.R.string.melody_common_dialog_unbind_account);
            builder.n(x().getString(com.coloros.oppopods.R.string.melody_common_unbind_account_dialog_message, displayName));
            builder.s(com.coloros.oppopods.R.string.melody_common_unbind_account_action, new ButtonClickListener(this, 1));
            builder.o(com.coloros.oppopods.R.string.melody_ui_common_cancel, new DetailDialogClickListener(this, 1));
        }
        this.mAccountDialog = builder.a();
        this.mAccountDialog.setOnShowListener(new DialogShowListener(this));
        this.mAccountDialog.setOnDismissListener(new DialogDismissListener(this, 1));
        this.mAccountDialog.show();
    }

    /**
     * Posts to the main handler, so future callbacks on any thread can call this method.
     */
    public final void postAccountResult(boolean isBind, int type) {
        MelodyThreads.SerialExecutors.mainHandler.post(new BindAccountToastRunnable(this, isBind, type));
    }

    /**
     * Sends the account action event only when the product id is non-empty and TrackUtils accepts
     * the product and address pair. Otherwise it only logs.
     */
    public final void trackAccountAction(boolean isBind, DiscoveryAction2 discoveryAction2) {
        EarphoneViewModel earphoneViewModel = this.mViewModel;
        if (earphoneViewModel == null) {
            Logger2.log(5, TAG, "trackAccountActionInDetailPage mViewModel is null!");
            return;
        }
        String productId = earphoneViewModel.productId;
        String address = earphoneViewModel.address;
        String version = EarCapabilityUtils.getSoftwareVersion(earphoneViewModel.getEarphone(address));
        if (TextUtils.isEmpty(productId) || !TrackUtils.isValidEarphoneAddress(productId, address)) {
            Logger2.log(5, "AppTrackHelper",
                    StringHelper.concat("trackAccountActionInDetailPage, someone is null, earbudsId: ", productId));
        } else {
            BindAccountTrack track = new BindAccountTrack(isBind, discoveryAction2, productId, address, version);
            TrackEvent event = new TrackEvent("melody_account_action_in_detail_page", "10610001", null, 4);
            // Tracking runs on the common pool, off the main thread.
            ForkJoinPool.commonPool().execute(new DispatchTask(track, event, 25));
        }
    }

    /**
     * Loads the device info off the main thread and applies it on the main executor.
     */
    public final void refreshDeviceInfo() {
        CompletableFuture.supplyAsync(new SupplierAdapter(this, 2))
                .thenAcceptAsync(
                    new TaskConsumer(this, 8),
                    MelodyThreads.SerialExecutors.mainExecutor
                );
    }

    /**
     * Fades the divider in and then widens it as the page scrolls. mDividerLayoutParams is set
     * together with mDividerLine in d0, so the null check on the line covers both.
     */
    public final void updateAppBarDivider(int scrollY) {
        View view = mDividerLine;
        if (view == null) {
            Logger2.debug(TAG, "updateAppBarDividerLine mDividerLine is null");
            return;
        }
        int alphaStart = mAlphaStartChangeOffset;
        // Alpha ramps linearly from mAlphaStartChangeOffset over mAlphaChangeRange pixels. With a
        // start of 142 and a range of 40, scrollY 162 gives alpha 0.5. A range of 0 never reaches
        // the division, because one of the first two branches always matches.
        if (scrollY <= alphaStart) {
            view.setAlpha(0.0f);
        } else if (scrollY >= mAlphaChangeRange + alphaStart) {
            view.setAlpha(1.0f);
        } else {
            view.setAlpha((float) (scrollY - alphaStart) / mAlphaChangeRange);
        }
        int offset = mScrollThreshold;
        // Below the threshold the divider keeps its base width. In the next band, offset runs from
        // 0 up to mDividerChangeRange.
        if (scrollY < offset) {
            offset = 0;
        } else if (scrollY < offset + mDividerChangeRange) {
            offset = scrollY - offset;
        } else if (scrollY >= offset + mDividerChangeRange) {
            offset = mDividerChangeRange + offset;
        }

        ViewGroup.LayoutParams layoutParams = mDividerLayoutParams;
        // width = max * offset / range + base. With max 48, range 50 and offset 25, this gives
        // base + 24. mDividerBaseWidth stays 0 until the post in q0 has run.
        layoutParams.width = (int) (mDividerMaxChangeRange
                 * ((float) Math.abs(offset) / mDividerChangeRange) + mDividerBaseWidth);
        mDividerLine.setLayoutParams(layoutParams);
    }

    /**
     * Resolves the device address in this order: the parcelable "device" extra, the
     * "device_mac_info" extra, then the stored "launcher_address". The device name comes from the
     * extra, or else from the device.
     */
    @Override
    public void X(Bundle bundle) {
        this.L = true;
        Intent intent = u().getIntent();
        if (intent != null) {
            this.mBluetoothDevice = (BluetoothDevice) IntentUtils.getParcelableExtra(intent, "device");
            BluetoothDevice bluetoothDevice = this.mBluetoothDevice;
            if (bluetoothDevice != null) {
                this.mDeviceName = BluetoothHelper.INSTANCE.getDeviceName(bluetoothDevice);
                this.mAddress = this.mBluetoothDevice.getAddress();
            } else {
                this.mAddress = intent.getStringExtra("device_mac_info");
                if (!BluetoothAdapter.checkBluetoothAddress(this.mAddress)) {
                    this.mAddress = MelodyPreferences.getSettingsPreferences().getString("launcher_address", null);
                }
                this.mDeviceName = intent.getStringExtra("device_name");
                BluetoothAdapter defaultAdapter = BluetoothAdapter.getDefaultAdapter();
                if (defaultAdapter != null) {
                    String address = this.mAddress;
                    if (address != null) {
                        this.mBluetoothDevice = defaultAdapter.getRemoteDevice(address);
                        if (this.mBluetoothDevice != null && TextUtils.isEmpty(this.mDeviceName)) {
                            this.mDeviceName = BluetoothHelper.INSTANCE.getDeviceName(this.mBluetoothDevice);
                        }
                    }
                }
            }
            refreshDeviceInfo();
        }
        // Without a valid address the activity is finished before the view model or any observer
        // is touched.
        if (!BluetoothAdapter.checkBluetoothAddress(this.mAddress)) {
            StringBuilder sb = StringHelper.newBuilder("onActivityCreated checkBluetoothAddress failed! mAddress = ");
            Logger2.log(6, TAG, androidx.appcompat.app.k_2.e(this.mAddress, sb));
            u().finish();
            return;
        }
        Logger2.info(TAG,
                StringHelper.newBuilder("onActivityCreated mAddress = ").append(this.mAddress)
                        .append(", mDeviceName = ").append(this.mDeviceName).toString(), null);
        // Stores the valid address, so that a later launch with a bad or missing address can fall
        // back to it.
        MelodyPreferences.getSettingsPreferences().edit().putString("launcher_address", this.mAddress).apply();
        this.mViewModel.setAddress(this.mAddress);
        EarphoneViewModel earphoneViewModel = this.mViewModel;
        earphoneViewModel.deviceName = this.mDeviceName;
        earphoneViewModel.pageTag = z_2;
        DetailMainRecyclerViewManager detailMainRecyclerViewManager = this.mManager;
        // The earphone live data is created only once per manager. The ear tone is saved only when
        // a device name is known.
        if (detailMainRecyclerViewManager.earphoneLiveData == null) {
            EarphoneViewModel earphoneViewModel2 = detailMainRecyclerViewManager.viewModel;
            String address = earphoneViewModel2.address;
            String deviceName = earphoneViewModel2.deviceName;
            if (deviceName != null && !deviceName.isEmpty()) {
                EarphoneRepository.getInstance().saveEarTone(address, deviceName, null, -1);
            }
            detailMainRecyclerViewManager.earphoneLiveData = PreferenceUtils.findDevice(address);
        }
        detailMainRecyclerViewManager.earphoneLiveData.f(detailMainRecyclerViewManager.fragment, detailMainRecyclerViewManager.earphoneObserver);
        this.mAnimatorHelper.observeData();
        Objects.requireNonNull(this.mViewModel);
        androidx.lifecycle.Transformations.a(LiveDataExtensionsKt.map(
                androidx.lifecycle.Transformations.a(EarphoneRepository.getInstance().getEarphoneData(this.mAddress)),
                EarphoneDisplayMapper.INSTANCE)).f(S(),
                new EarphoneChangeObserver(this, 0));
        Objects.requireNonNull(this.mViewModel);
        androidx.lifecycle.Transformations.a(androidx.lifecycle.Transformations.b(
                androidx.lifecycle.Transformations.a(EarphoneRepository.getInstance().getEarphoneData(this.mAddress)),
                EarphoneDTO::getRenmeZoConnectStateMap)).f(S(),
                new RenmeZoObserver(this, 0));
        this.mViewModel.getConnectionStateData(this.mAddress).f(S(),
                new ConnectStateObserver(this, 0));
        EarphoneRepository.getInstance().observeEarphoneByAddress(this.mAddress).f(S(),
                new EarphoneChangeObserver(this, 1));
        if (DeviceCheck.supportsAccount(AppContext.context)) {
            Objects.requireNonNull(this.mViewModel);
            androidx.lifecycle.LiveData accountState = AccountBondManager.getInstance().getAccountStateData();
            if (accountState != null) {
                accountState.f(S(),
                    new RenmeZoObserver(this, 1));
            }
        }
        // Computes the menu state off the main thread and applies it on the main executor.
        CompletableFuture.supplyAsync(new MenuStateSupplier(this, 0))
                .whenCompleteAsync(new OptionsMenuUpdater(this, 0),
                        MelodyThreads.SerialExecutors.mainExecutor);
    }

    /**
     * Expects mMenu to be set, because there is no null check here.
     */
    public final void removeUnavailableMenuItems() {
        if (DeviceCheck.disallowRename(AppContext.context) && mMenu.findItem(
                com.coloros.oppopods.R.id.rename) != null) {
            mMenu.removeItem(com.coloros.oppopods.R.id.rename);
        }
        if (!DeviceCheck.supportsAccount(AppContext.context) && mMenu.findItem(
                com.coloros.oppopods.R.id.bindOrUnbindAccount) != null) {
            mMenu.removeItem(com.coloros.oppopods.R.id.bindOrUnbindAccount);
        }
    }

    public final void updateFeedbackRedDot() {
        if (this.mToolbar == null) {
            Logger2.log(6, TAG, "updateFeedbackUnreadRedDot mToolbar is null!");
            return;
        }
        if (this.mMenu == null) {
            Logger2.log(6, TAG, "updateFeedbackUnreadRedDot mMenu is null!");
            return;
        }
        if (this.mMenu.findItem(com.coloros.oppopods.R.id.feedback) == null) {
            Logger2.log(5, TAG, "updateFeedbackUnreadRedDot mMenu has not feedback!");
            return;
        }
        LogHelper.logWithInt(StringHelper.newBuilder("updateFeedbackUnreadRedDot mFeedbackUnreadNum = "),
                this.mFeedbackUnreadNum, TAG);
        // Passes 0 when unread feedback exists and -1 otherwise.
        if (this.mFeedbackUnreadNum > 0) {
            this.mToolbar.h(com.coloros.oppopods.R.id.feedback, 0);
        } else {
            this.mToolbar.h(com.coloros.oppopods.R.id.feedback, -1);
        }
    }

    /**
     * Does nothing until c0 has stored the menu. The connected and disconnected paths both finish
     * on the main executor.
     */
    public final void refreshOptionsMenu() {
        if (this.mMenu == null) {
            Logger2.debug(TAG, "updateOptionsMenu mMenu is null!");
            return;
        }
        if (this.mIsConnected) {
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
    public void a0(Bundle savedInstanceState) {
        super.a0(savedInstanceState);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.bluetooth.adapter.action.STATE_CHANGED");
        ReceiverRegistrar.register(u(), this.mBluetoothStateBroadcastReceiver, intentFilter);
        I0(true);
        this.mViewModel = (EarphoneViewModel) new androidx.lifecycle.ViewModelProvider(u()).a(EarphoneViewModel.class);
        this.mAlphaChangeRange = L().getDimensionPixelSize(com.coloros.oppopods.R.dimen.melody_ui_preference_line_alpha_range_change_offset);
        this.mDividerChangeRange = L().getDimensionPixelOffset(com.coloros.oppopods.R.dimen.melody_ui_preference_divider_width_change_offset);
        // The margin is doubled to cover both sides of the divider. A margin of 24 gives a maximum
        // widening of 48.
        this.mDividerMaxChangeRange = L().getDimensionPixelOffset(com.coloros.oppopods.R.dimen.melody_ui_divider_line_common_margin) * 2;
        L().getDimensionPixelOffset(com.coloros.oppopods.R.dimen.melody_ui_preference_divider_width_start_count_offset);

        // Makes the alpha fade end exactly at mScrollThreshold. A range of 40 gives a start of 182
        // - 40 = 142.
        this.mAlphaStartChangeOffset = this.mScrollThreshold - this.mAlphaChangeRange;
        this.mGuideHelper = new GuideController(this.mViewModel);
        this.mGuideHelper.startGuide(false);
    }

    @Override
    public void c0(Menu menu, MenuInflater menuInflater) {
        androidx.appcompat.app.k_2.o(
            StringHelper.newBuilder("onCreateOptionsMenu mIsConnected = "),
            this.mIsConnected, TAG
        );
        this.mMenu = menu;
        refreshOptionsMenu();
    }

    /**
     * Picks one of three layouts.
     */
    @Override
    public View d0(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        int layoutResId;
        View rootView;
        if (LayoutUtils.isMagicLayout(z0())) {
            layoutResId = com.coloros.oppopods.R.layout.melody_ui_fragment_detail_main_in_magic;
            rootView = layoutInflater.inflate(layoutResId, viewGroup, false);
        } else if (LayoutUtils.isSquareLayout(z0())) {
            layoutResId = com.coloros.oppopods.R.layout.melody_ui_fragment_detail_square;
            rootView = layoutInflater.inflate(layoutResId, viewGroup, false);
        } else {
            layoutResId = com.coloros.oppopods.R.layout.melody_ui_fragment_detail_main;
            rootView = layoutInflater.inflate(layoutResId, viewGroup, false);
        }
        // The divider and toolbar are looked up from the container's root view and not from the
        // inflated layout. A null container, or a root view with no divider, throws here.
        mDividerLine = viewGroup.getRootView().findViewById(com.coloros.oppopods.R.id.divider_line);
        mDividerLayoutParams = mDividerLine.getLayoutParams();
        this.mToolbar = (MelodyCompatToolbar) viewGroup.getRootView().findViewById(com.coloros.oppopods.R.id.toolbar);
        return rootView;
    }

    @Override
    public void e0() {
        super.e0();
        // Matches the registration in a0.
        ReceiverRegistrar.unregister(u(), this.mBluetoothStateBroadcastReceiver);
        Dialog dialog = this.mRenamePanel;
        // Any open rename panel and account dialog are closed here, so neither one outlives this
        // callback.
        if (dialog != null && dialog.isShowing()) {
            this.mRenamePanel.A(false);
        }
        Dialog dialog2 = this.mAccountDialog;
        if (dialog2 != null && dialog2.isShowing()) {
            this.mAccountDialog.dismiss();
        }
        RenmeZoDialogHelper instance = RenmeZoDialogHelper.INSTANCE;
        RenmeZoDialogHelper.dismissInitLoadingDialog();
        DetailMainRecyclerViewManager detailMainRecyclerViewManager = this.mManager;
        if (detailMainRecyclerViewManager != null) {
            // Null entries in the observer list are skipped.
            for (BaseDetailItem detailItem : detailMainRecyclerViewManager.observers) {
                if (detailItem != null) {
                    detailItem.onDestroy();
                }
            }
        }
    }

    /**
     * Returns false for every item, handled or not.
     */
    @Override
    public boolean j0(MenuItem item) {
        if (item != null) {
            if (item.getItemId() == android.R.id.home) {
                Logger2.debug(TAG, "onOptionsItemSelected home");
                u().onBackPressed();
            } else if (item.getItemId() == com.coloros.oppopods.R.id.rename) {
                Context context = x();
                // Renaming needs both a context and a Bluetooth device. Without them the tap is
                // only logged.
                if (context == null || this.mBluetoothDevice == null) {
                    Logger2.log(6, TAG, "showRenameDialog mBluetoothDevice is null!");
                } else {
                    Dialog dialog = this.mRenamePanel;
                    // A rename panel that is still showing is closed before the new one replaces
                    // the reference.
                    if (dialog != null && dialog.isShowing()) {
                        this.mRenamePanel.A(true);
                    }
                    View contentView = LayoutInflater.from(context)
                            .inflate(com.coloros.oppopods.R.layout.melody_ui_rename_dialog, null);

                    this.mRenamePanel = new com.garberex.appcompat.panel.a_2(context, com.coloros.oppopods.R.style.DefaultBottomSheetDialog);
                    this.mRenamePanel.setOnShowListener(new DetailShowListener(this));
                    this.mRenamePanel.setOnDismissListener(new DismissListener(this, 2));
                    this.mRenamePanel.setContentView(contentView);
                    this.mRenamePanel.X(new TouchUpListener(this));
                    this.mRenamePanel.setOnKeyListener(new DetailKeyListener(this));
                    // 4 is View.INVISIBLE, so the drag handle keeps its space but is not drawn.
                    this.mRenamePanel.B.getDragView().setVisibility(4);

                    COUIPanelContentLayout contentLayout =
                            this.mRenamePanel.B;
                    String cancelString = P(
                            com.coloros.oppopods.R.string.melody_ui_common_cancel);
                    ViewClickListener cancelClickListener =
                            new ViewClickListener(this, 4);
                    String okString = P(
                            com.coloros.oppopods.R.string.melody_ui_detail_main_rename_dialog_save);
                    ClickDispatcher okClickListener =
                            new ClickDispatcher(this, 5);
                    contentLayout.setDividerVisibility(false);
                    COUIButtonBarLayout buttonBarLayout =
                            (COUIButtonBarLayout) contentLayout.findViewById(
                            com.coloros.oppopods.R.id.bottom_bar);
                    // The third label is always null, so the bar is hidden (8 is View.GONE) only
                    // when both the cancel text and the save text are empty.
                    if (TextUtils.isEmpty(cancelString) && TextUtils.isEmpty(okString) && TextUtils.isEmpty(null)) {
                        buttonBarLayout.setVisibility(8);
                    } else {
                        buttonBarLayout.setVisibility(0);
                        buttonBarLayout.setVerButDividerVerMargin(contentLayout.getContext().getResources().getDimensionPixelOffset(
                                com.coloros.oppopods.R.dimen.coui_panel_bottom_bar_padding_top));
                        buttonBarLayout.setVerButVerPadding(contentLayout.getContext().getResources().getDimensionPixelOffset(
                                com.coloros.oppopods.R.dimen.coui_panel_bottom_button_vertical_padding));
                        buttonBarLayout.setVerPaddingBottom(contentLayout.getContext().getResources().getDimensionPixelOffset(
                                com.coloros.oppopods.R.dimen.coui_panel_bottom_bar_padding_bottom));
                        buttonBarLayout.setVerButPaddingOffset(0);
                        Button button = (Button) contentLayout.findViewById(android.R.id.button2);
                        Button button2 = (Button) contentLayout.findViewById(android.R.id.button3);
                        Button button3 = (Button) contentLayout.findViewById(android.R.id.button1);
                        // Cancel goes on button2, save on button3, and button1 gets no text and no
                        // listener.
                        contentLayout.a(button, cancelString, cancelClickListener);
                        contentLayout.a(button2, okString, okClickListener);
                        contentLayout.a(button3, null, null);
                    }
                    if (this.mRenamePanel.B.getBtnBarLayout() != null) {
                        Dialog dialog2 = this.mRenamePanel;
                        // Keeps button3, which holds the save action.
                        this.mRenamePositiveButton = dialog2.getWindow() != null ? (Button) dialog2.getWindow().findViewById(android.R.id.button3) : null;
                    }
                    COUIToolbar toolbar = (MelodyCompatToolbar) contentView.findViewById(com.coloros.oppopods.R.id.normal_bottom_sheet_toolbar);
                    this.mRenameEditText = (EditText) contentView.findViewById(com.coloros.oppopods.R.id.normal_bottom_sheet_edit_text);
                    String displayName = this.mViewModel.displayName;
                    if (TextUtils.isEmpty(displayName)) {
                        this.mRenameEditText.setText("");
                    } else {
                        this.mRenameEditText.setText(new SpannableStringBuilder(displayName));
                        // Selects the whole current name so that typing replaces it.
                        this.mRenameEditText.setSelection(0, displayName.length());
                    }
                    this.mRenameEditText.setOnTouchListener(new TouchInterceptListener(this));
                    this.mRenameEditText.addTextChangedListener(new InputTextWatcher(this));
                    if (toolbar != null) {
                        toolbar.setTitle(com.coloros.oppopods.R.string.melody_ui_detail_main_menu_rename);
                        toolbar.setIsTitleCenterStyle(true);
                    }
                    this.mRenameEditText.setFocusable(true);
                    this.mRenameEditText.requestFocus();
                    this.mRenamePanel.show();
                    // Reset after show, so that only edits made by the user set this flag.
                    this.mRenameTextChange = false;
                    Window window = this.mRenamePanel.getWindow();
                    if (window != null) {
                        // 5 is SOFT_INPUT_STATE_ALWAYS_VISIBLE, so the keyboard opens together
                        // with the panel.
                        window.setSoftInputMode(5);
                    }
                }
            } else if (item.getItemId() == com.coloros.oppopods.R.id.disconnect) {
                EarphoneViewModel earphoneViewModel = this.mViewModel;
                if (earphoneViewModel != null && !TextUtils.isEmpty(earphoneViewModel.address)) {
                    EarphoneViewModel earphoneViewModel2 = this.mViewModel;
                    String address = earphoneViewModel2.address;
                    Objects.requireNonNull(earphoneViewModel2);
                    EarphoneRepository.getInstance().disconnect(address);
                    // The manual disconnect is reported only when the account is not bound and the
                    // menu still offers the account item.
                    if (!this.mIsBoundAccountState) {
                        Menu menu = this.mMenu;
                        if (menu != null && menu.findItem(com.coloros.oppopods.R.id.bindOrUnbindAccount) != null) {
                            EarphoneViewModel earphoneViewModel3 = this.mViewModel;
                            String address2 = earphoneViewModel3.address;
                            Objects.requireNonNull(earphoneViewModel3);
                            AccountBondManager.getInstance().manualDisconnect(address2);
                        }
                    }
                }
            } else if (item.getItemId() == com.coloros.oppopods.R.id.about) {
                MelodyUiManager.Navigator navigator = MelodyUiManager.getInstance().buildRoute("/home/detail/about");
                navigator.withArgument("device_mac_info", this.mViewModel.address);
                navigator.navigateInternal(A0(), null, -1);
            } else if (item.getItemId() == com.coloros.oppopods.R.id.bindOrUnbindAccount) {
                // The supplier runs off the main thread, and the bind or unbind handling continues
                // on the main executor.
                CompletableFuture.supplyAsync(SupplierFactory.FALLBACK_SUPPLIER)
                        .thenAcceptAsync(
                                new TaggedConsumer(this, 6),
                                MelodyThreads.SerialExecutors.mainExecutor);
            } else if (item.getItemId() == com.coloros.oppopods.R.id.feedback) {
                EarphoneViewModel earphoneViewModel = this.mViewModel;
                androidx.fragment.app.FragmentActivity activity = u();
                String address = this.mAddress;
                Objects.requireNonNull(earphoneViewModel);
                FeedbackRepository.INSTANCE.openFeedbackPage(activity, address);
            }
        }
        return false;
    }

    @Override
    public void k0() {
        this.L = true;
        // Marks the pause, so that the next m0 reloads the earphone. On the first m0 this flag is
        // still false and the reload is skipped.
        this.mIsFragmentPaused = true;
        this.mViewModel.updatePageState(1, 1);
    }

    @Override
    public void m0() {
        this.mViewModel.updatePageState(1, 0);
        if (this.mIsFragmentPaused) {
            this.mIsFragmentPaused = false;
            EarphoneViewModel earphoneViewModel = this.mViewModel;
            earphoneViewModel.reloadEarphone(earphoneViewModel.address, earphoneViewModel.productId,
                    earphoneViewModel.deviceName);
        }
        this.L = true;
        refreshDeviceInfo();
        refreshOptionsMenu();
        ForkJoinPool.commonPool().execute(
                new ObveToGuideRunnable(this, 1));
    }

    @Override
    public void o0() {
        super.o0();
        ModelViewItem modelViewItem = this.mAnimatorHelper;
        if (modelViewItem != null) {
            modelViewItem.start();
        }
        EarphoneViewModel earphoneViewModel = this.mViewModel;
        if (earphoneViewModel != null) {
            earphoneViewModel.isForeground = true;
        }
        // The LE Audio hint is checked only while connected.
        if (this.mIsConnected) {
            RenmeZoDialogHelper instance = RenmeZoDialogHelper.INSTANCE;
            RenmeZoDialogHelper.checkAndShowRenmeZoHintDialog(this.mAddress, u(),
                    this.mViewModel);
        }
    }

    @Override
    public void p0() {
        super.p0();
        ModelViewItem modelViewItem = this.mAnimatorHelper;
        if (modelViewItem != null) {
            modelViewItem.stop();
        }
        EarphoneViewModel earphoneViewModel = this.mViewModel;
        if (earphoneViewModel != null) {
            earphoneViewModel.isForeground = false;
        }
        // The guide panel is removed whenever a guide helper exists. BtsdkUtils.requireNonNull is
        // applied to the panel just before the transaction.
        if (this.mGuideHelper != null) {
            FragmentManager fragmentManager = G();
            androidx.fragment.app.a_2 transaction = new androidx.fragment.app.a_2(fragmentManager);
            com.garberex.appcompat.panel.e_2 guidePanel = this.mGuideHelper
                    .guidePanel;
            BtsdkUtils.requireNonNull(guidePanel);
            transaction.p(guidePanel);
            transaction.c();
        }
    }

    @Override
    public void q0(View view, Bundle bundle) {
        // Reuses the child fragment found by tag, so a recreated view does not get a second copy.
        // Its view model is set before the transaction is committed.
        Fragment fragment = w().I("DetailMainPreferenceFragment");
        DetailMainPreferenceFragment detailMainPreferenceFragment = fragment instanceof DetailMainPreferenceFragment
                ? (DetailMainPreferenceFragment) fragment
                : new DetailMainPreferenceFragment();
        detailMainPreferenceFragment.viewModel = this.mViewModel;
        FragmentManager fragmentManager = w();
        androidx.fragment.app.a_2 transaction = new androidx.fragment.app.a_2(fragmentManager);
        transaction.g(com.coloros.oppopods.R.id.melody_ui_detail_container, detailMainPreferenceFragment, "DetailMainPreferenceFragment");
        transaction.i();
        // Created here, and X relies on mManager already being set.
        this.mManager = new DetailMainRecyclerViewManager(this, this.mViewModel);
        androidx.lifecycle.Transformations.a(this.mManager.groupsLiveData).f(S(),
                new ObserverDispatcher(
                        detailMainPreferenceFragment,
                        16
                )
        );
        this.mAnimatorHelper = new ModelViewItem(S(), x(), this.mViewModel, view);
        androidx.appcompat.app.AppCompatActivity activity = (androidx.appcompat.app.AppCompatActivity) u();
        if (activity != null) {
            androidx.appcompat.app.ActionBar actionBar = activity.x();
            if (actionBar != null) {
                actionBar.o(true);
                actionBar.n(true);
            }
        }
        // The divider's base width depends on the window width, known only after layout.
        this.mDividerLine.post(new Runnable() {
            @Override
            public void run() {
                DetailMainFragment.this.mDividerBaseWidth = ScreenUtils.getScreenWidth(activity)
                        - DetailMainFragment.this.mDividerMaxChangeRange;
            }
        });

        this.mScrollView = (NestedScrollView) view.findViewById(
                com.coloros.oppopods.R.id.melody_ui_detail_scrollview);
        NestedScrollView nestedScrollView = this.mScrollView;
        if (nestedScrollView != null) {
            nestedScrollView.setOnScrollChangeListener(
                    new CallbackAdapter(this, 8));
            // The layout listener is attached only when the scroll view has a child.
            if (this.mScrollView.getChildCount() > 0) {
                this.mScrollView.getChildAt(0).addOnLayoutChangeListener(
                        new ScrollLayoutChangeListener(this, 0));
            }
        }
    }
}
