/*
 * A settings screen that turns one earphone function on and off and links to a sound-scene page.
 * onCreate reads the device from the fragment arguments and builds the preferences, then either
 * starts listening for calls or asks for the phone-state permission. onViewCreated attaches
 * LiveData observers to the fragment's view lifecycle, each handing updates to a listener object
 * bound to this fragment. The manual switch and an incoming ringing call both end in
 * setZenModeEnabled, which sends the request to EarphoneRepository. Teardown is split:
 * onDestroyView stops call listening and drops the dialog, and onDestroy unregisters the broadcast
 * receiver.
 */
package app.zenmode;

import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.preference.Preference;
import androidx.recyclerview.widget.RecyclerView;

import com.coloros.oppopods.R;
import com.garberex.appcompat.preference.COUIJumpPreference;
import com.garberex.appcompat.preference.COUISwitchPreference;
import com.garberex.appcompat.preference.COUIPreferenceFragment;
import com.oplus.melody.model.repository.earphone.EarphoneRepository;
import com.oplus.melody.model.repository.zenmode.ZenModeRepository;
import com.oplus.melody.model.repository.zenmode.ZenZipConfigDO;
import com.oplus.melody.ui.component.detail.zenmode.main.ZenModeVideoTextPreference;
import com.oplus.melody.ui.component.detail.zenmode.scene.ZenModeScene;
import com.oplus.melody.ui.component.detail.zenmode.scene.ZenModeSceneManager;
import com.oplus.melody.ui.widget.MelodyCompatToolbar;

import app.helper.MelodyPackageUtils;
import app.detail.ResultConsumer;
import app.earphone.ui.ChangeDispatcher;
import app.event.EarphoneMapper;
import app.gamesound.ErrorLogFunction;
import app.livedata.LiveDataExtensionsKt;
import app.livedata.MelodyThreads;
import app.ui.zenmode.ZenResource;
import callback.ResultCallback;
import capsule.ActionRunnable;
import navigation.MelodyUiManager;
import btsdk.util.BtsdkUtils;
import ge.ActivityLauncher;
import logging.LogBuilder;
import util.AppContext;
import util.DeviceCheck;
import util.LayoutUtils;
import util.Logger2;
import util.PermissionUtils;
import util.ReceiverRegistrar;
import util.WindowColorUtils;

import androidx.lifecycle.Transformations;
import androidx.lifecycle.ViewModelProvider;

import java.util.concurrent.CompletableFuture;

public class ZenModeFragment extends COUIPreferenceFragment {
    private static final String TAG = "ZenModeFragment";

    public String productId;
    public String deviceName;
    public String deviceMacInfo;
    public String productColor;

    public MelodyCompatToolbar toolbar = null;
    public ZenModeVideoTextPreference videoTextPreference = null;
    public COUIJumpPreference soundScenePreference = null;
    /**
     * Reads its checked state in onPreferenceTreeClick and is reset to unchecked there when an
     * enable request is refused.
     */
    public COUISwitchPreference manualTurnOnPreference;
    public TelephonyManager telephonyManager = null;
    public androidx.appcompat.app.AlertDialog permissionDialog;
    /**
     * Static, so the value is shared by every instance in the process; while it is still null,
     * onCreate shows the rationale on the versions the check covers.
     */
    public static Boolean readPhoneStateRationaleAfterReq;
    public boolean readPhoneStateRationaleBeforeReq;
    public ActivityLauncher rationaleDialogHelper;
    /**
     * Starts false, and only the manual-switch handler reads it; while it is false, turning the
     * switch on shows a toast and reverts the switch.
     */
    public boolean deviceConnected;

    public ZenResource viewModel;

    public final ZenModeScene zenModeScene = new ZenModeScene();
    /**
     * Registered in onCreate only when READ_PHONE_STATE is already granted, and removed in
     * onDestroyView under the same check. It turns the function off while the phone rings, even if
     * the switch was on.
     */
    public PhoneStateListener phoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String phoneNumber) {
            LogBuilder.log("onCallStateChanged: ", state, TAG);
            // 1: the phone is ringing
            if (state == 1) {
                setZenModeEnabled(false);
            }
        }
    };

    /**
     * Asks the repository to set function 15 for the device at deviceMacInfo. When the future
     * completes, ResultConsumer runs on the main serial executor, and any failure goes to
     * ErrorLogFunction.ZEN_MODE_ERROR. If the repository returns null, nothing follows, and the
     * switch keeps whatever state the user gave it.
     */
    public final void setZenModeEnabled(boolean enabled) {
        CompletableFuture future = EarphoneRepository.getInstance().setFunctionEnabled(deviceMacInfo, 15, enabled);
        if (future != null) {
            future.thenAcceptAsync(new ResultConsumer(this, enabled, 2), MelodyThreads.SerialExecutors.mainExecutor)
                    .exceptionally(ErrorLogFunction.ZEN_MODE_ERROR);
        }
    }

    /**
     * Created in a field initializer because registerForActivityResult must be called while the
     * fragment is being constructed, not after it has started.
     */
    public androidx.activity.result.ActivityResultLauncher<String> permissionLauncher =
            registerForActivityResult(new androidx.activity.result.contract.ActivityResultContracts.RequestPermission(), new ResultCallback(this, 13));

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // The screen is inflated in onCreate, once the arguments are known to be there.
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Bundle args = getArguments();
        // Without arguments the fragment has no device to act on, so it closes the activity and
        // returns early. viewModel then stays null, and onViewCreated checks for that.
        if (args == null) {
            Logger2.log(6, TAG, "onCreate args is null");
            getActivity().finish();
            return;
        }
        addPreferencesFromResource(R.xml.melody_ui_zenmode_main_settings);
        getPreferenceScreen().setShouldUseGeneratedIds(false);
        setHasOptionsMenu(true);
        WindowColorUtils.setStatusBarColor(getActivity(), getResources().getColor(R.color.melody_ui_zen_mode_background_color));
        WindowColorUtils.setNavigationBarColor(getActivity(), getResources().getColor(R.color.melody_ui_zen_mode_background_color));
        productId = args.getString("product_id");
        deviceName = args.getString("device_name");
        deviceMacInfo = args.getString("device_mac_info");
        productColor = args.getString("product_color");
        ZenResource model = new ViewModelProvider(this).get(ZenResource.class);
        this.viewModel = model;
        model.productId = this.deviceMacInfo;
        model.productColor = this.productId;
        model.zipPath = this.deviceName;
        model.zenZipConfig = (ZenZipConfigDO) args.getParcelable("resZipConfig");
        this.videoTextPreference = (ZenModeVideoTextPreference) findPreference("key_zen_mode_video_text_preference");
        this.soundScenePreference = (COUIJumpPreference) findPreference("key_zen_mode_sound_scene_preference");
        manualTurnOnPreference = (COUISwitchPreference) findPreference("key_zen_mode_manually_turn_on_preference");
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.oplus.melody.ui.zenmode.scene.OTA_LISTENER");
        intentFilter.addAction("com.oplus.melody.ui.zenmode.scene.NOTIFICATION_CLICKED");
        // Uses the application context, so the registration lasts until onDestroy rather than only
        // as long as the view.
        ReceiverRegistrar.register(AppContext.context, zenModeScene, intentFilter, false);
        TelephonyManager telephonyManager = (TelephonyManager) getContext().getSystemService("phone");
        this.telephonyManager = telephonyManager;

        ZenModeVideoTextPreference zenModeVideoTextPreference = this.videoTextPreference;
        // Stores the guide video file on the preference and passes that same file to initPlayer,
        // so the field and the player always match.
        zenModeVideoTextPreference.initPlayer(zenModeVideoTextPreference.videoFile = viewModel.getGuideVideoFile());
        // If the permission is granted, call listening starts at once; otherwise the rationale is
        // considered and a delayed task is posted.
        if (androidx.core.content.ContextCompat.checkSelfPermission(requireContext(), "android.permission.READ_PHONE_STATE")
                == PackageManager.PERMISSION_GRANTED) {
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        } else {
            readPhoneStateRationaleBeforeReq = shouldShowRequestPermissionRationale("android.permission.READ_PHONE_STATE");
            if (MelodyPackageUtils.isBelowAndroid13OrNotPackage()) {
                Logger2.d(TAG,
                        "checkPhoneStatePermission mReadPhoneStateRationaleBeforeReq = " +
                                readPhoneStateRationaleBeforeReq + ", mReadPhoneStateRationaleAfterReq = " + readPhoneStateRationaleAfterReq);
                // The dialog appears when the system says a rationale is due, or when no answer
                // has yet been recorded in the static flag.
                if (readPhoneStateRationaleBeforeReq || readPhoneStateRationaleAfterReq == null) {
                    if (rationaleDialogHelper == null) {
                        rationaleDialogHelper = new ActivityLauncher(this, null);
                    }
                    rationaleDialogHelper.showRationale(getString(R.string.melody_common_request_readphonestate_for_zenmode_new, DeviceCheck.getAppName(requireContext())));
                }
            }
            // Posted in every denied case, whether or not the rationale was shown, and runs 250 ms
            // later on the main handler.
            MelodyThreads.SerialExecutors.mainHandler.postDelayed(
                    new ActionRunnable(this, 15), 250L);
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View onCreateView = super.onCreateView(layoutInflater, viewGroup, bundle);
        RecyclerView recyclerView = getListView();
        if (recyclerView != null) {
            recyclerView.setNestedScrollingEnabled(true);
        }
        this.toolbar = onCreateView.findViewById(R.id.tool_bar);
        // In magic-window or large-screen mode the same dimension is used for both margins, so the
        // list sits evenly inset. The cast requires the list container to be laid out in a
        // CoordinatorLayout.
        if (LayoutUtils.isMagicWindowMode(requireActivity()) || LayoutUtils.isLargeScreen(requireActivity())) {
            ViewGroup.MarginLayoutParams marginLayoutParams =
                    (CoordinatorLayout.LayoutParams) ((FrameLayout) onCreateView.findViewById(android.R.id.list_container)).getLayoutParams();
            marginLayoutParams.setMarginStart((int) getResources().getDimension(R.dimen.melody_ui_finddevice_layout_margin_left_in_magic));
            marginLayoutParams.setMarginEnd((int) getResources().getDimension(R.dimen.melody_ui_finddevice_layout_margin_left_in_magic));
        }
        onCreateView.setBackgroundColor(getResources().getColor(R.color.melody_ui_zen_mode_background_color));
        return onCreateView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ReceiverRegistrar.unregister(AppContext.context, zenModeScene);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Uses the same permission check that guarded registration, so the listener is removed
        // only when it could have been added.
        if (telephonyManager != null && PermissionUtils.hasPermission("android.permission.READ_PHONE_STATE")) {
            telephonyManager.listen(this.phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
        if (permissionDialog != null && permissionDialog.isShowing()) {
            permissionDialog.dismiss();
        }
        // Cleared even when the dialog was not showing, so a stale dialog is not kept after the
        // view is gone.
        permissionDialog = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem != null && menuItem.getItemId() == android.R.id.home) {
            Logger2.d(TAG, "onOptionsItemSelected home");
            getActivity().finish();
            return false;
        }
        return false;
    }

    @Override
    public boolean onPreferenceTreeClick(Preference preference) {
        String key = preference.getKey();
        if ("key_zen_mode_sound_scene_preference".equals(key)) {
            MelodyUiManager.Navigator buildRoute = MelodyUiManager.getInstance().buildRoute("/home/detail/zen_mode_scene");
            buildRoute.withArgument("device_mac_info", this.deviceMacInfo);
            buildRoute.withArgument("device_name", this.deviceName);
            buildRoute.withArgument("product_id", this.productId);
            buildRoute.withArgument("product_color", this.productColor);
            buildRoute.navigate(this);
            // The click is consumed here, so super.onPreferenceTreeClick never sees it.
            return true;
        }

        // The switch has already toggled when this runs, so unchecked means the user just turned
        // it off. Turning it on is refused and reverted when a scene is active or no device is
        // connected; otherwise enable is sent.
        if ("key_zen_mode_manually_turn_on_preference".equals(key)) {
            if (!manualTurnOnPreference.isChecked()) {
                setZenModeEnabled(false);
            } else {
                if (ZenModeSceneManager.getInstance().isActive()) {
                    manualTurnOnPreference.setChecked(false);
                } else if (!deviceConnected) {
                    BtsdkUtils.showToast(getContext(), R.string.melody_ui_fit_detection_no_device);
                    manualTurnOnPreference.setChecked(false);
                } else {
                    setZenModeEnabled(true);
                }
            }
        }

        // The manual-switch branch falls through to here, while the sound-scene branch returns
        // before reaching it.
        return super.onPreferenceTreeClick(preference);
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        // Null only when onCreate finished early for lack of arguments, in which case there is
        // nothing to observe.
        if (viewModel == null) {
            return;
        }
        // Every observer is tied to the view lifecycle owner, so a recreated view does not stack
        // duplicate observers.
        EarphoneRepository.getInstance().observeBoxStatus().observe(getViewLifecycleOwner(), new ZenModeChangeListener(this, 0));
        viewModel.observeEarStatus(deviceMacInfo).observe(getViewLifecycleOwner(), new ChangeDispatcher(this, 7));
        // distinctUntilChanged drops repeated equal earphone values before they are mapped on the
        // main thread to the switch state.
        LiveDataExtensionsKt.mapOnMainThread(Transformations.distinctUntilChanged(EarphoneRepository.getInstance().observeEarphoneByAddress(deviceMacInfo)),
                EarphoneMapper.ZEN_MODE_SWITCH).observe(getViewLifecycleOwner(), new StatusChangeListener(this, 0));
        ZenModeRepository.getInstance().getAudioFileInfo(deviceMacInfo).observe(getViewLifecycleOwner(), new ZenModeChangeListener(this, 1));

        androidx.appcompat.app.AppCompatActivity appCompatActivity =
                (androidx.appcompat.app.AppCompatActivity) getActivity();
        // Without an activity or an inflated toolbar, the action bar is left untouched; after
        // setSupportActionBar, getSupportActionBar returns that toolbar's bar.
        if (appCompatActivity == null) {
            return;
        }
        if (this.toolbar == null) {
            return;
        }
        appCompatActivity.setSupportActionBar(this.toolbar);
        appCompatActivity.getSupportActionBar().setTitle(R.string.melody_ui_zen_mode_title);
        appCompatActivity.getSupportActionBar().setDisplayShowTitleEnabled(true);
        appCompatActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.toolbar.setBackgroundColor(appCompatActivity.getColor(R.color.melody_ui_zen_mode_background_color));
    }
}
