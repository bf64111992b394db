/*
 * Drives a find-my-earbuds page. It reads the device address, product id and name from the
 * launching intent, and finishes the activity when any of them is unusable. It then connects an
 * activity-scoped FindDeviceViewModel and its PlayToneStateMachine to the page: play and stop go
 * to the machine as messages 3 and 5, and its results come back through toneStateListener, which
 * hands UI work to the main thread. Repository LiveData streams for the device are observed both
 * by the machine and by the page itself. For permissions, the page computes what is missing with
 * updateRequestPermissions, requests it, and after a denial compares the rationale flags from
 * before and after the request to decide whether to post the go-to-settings step.
 */
package finddevice;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.ViewModelProvider;
import androidx.preference.Preference;
import androidx.recyclerview.widget.RecyclerView;

import btsdk.util.BtsdkUtils;
import capsule.ActionRunnable;
import com.coloros.oppopods.R;
import com.garberex.appcompat.preference.COUIPreferenceCategory;
import com.garberex.appcompat.preference.COUISwitchPreference;
import com.oplus.melody.model.repository.earphone.EarCapabilityUtils;
import com.oplus.melody.model.repository.earphone.EarphoneDTO;
import com.oplus.melody.model.repository.earphone.EarphoneRepository;
import com.oplus.melody.model.repository.earphone.SetCommandDTO;
import com.oplus.melody.ui.component.detail.zenmode.scene.DataChangeDispatcher;
import com.oplus.melody.ui.component.finddevice.preference.FindDevicePreference;
import com.oplus.melody.ui.widget.MelodyCompatToolbar;
import app.livedata.LiveDataExtensionsKt;
import app.livedata.MelodyThreads;
import diagnosis.ProductConfig;
import app.earphone.ui.ChangeDispatcher;
import findpreference.FindDeviceListener;
import app.bluetooth.gatt.UiTask;
import app.helper.MelodyPackageUtils;
import logging.LogBuilder;
import app.event.EarphoneDisplayMapper;
import app.event.ZalleDorMapper;
import app.event.EarphoneMapper;
import navigation.MelodyUiManager;
import ge.ActivityLauncher;
import playtone.PlayToneStateMachine;
import app.track.AppTrackHelper;
import app.ui.PreferenceUtils;
import util.DeviceCheck;
import util.LayoutUtils;
import util.Logger2;
import util.PermissionUtils;
import app.zaldario.WhitelistRepository;
import app.zenmode.StatusChangeListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.CompletableFuture;

public class FindDeviceFragment extends com.garberex.appcompat.preference.COUIPreferenceFragment
        implements FindDeviceListener,
        Preference.OnPreferenceChangeListener {

    private static final String TAG = "FindDeviceFragment";
    /**
     * Key of the preference category in the XML into which onCreate inserts the
     * FindDevicePreference.
     */
    public static final String FIND_DEVICE_PREFERENCE_ROOT = "earphone_list";

    /**
     * Static, so every instance shares it. onCreate appends READ_PHONE_STATE and, when
     * isDomesticMelody() is true, ACCESS_FINE_LOCATION; both the permission request and the
     * settings check read from this list.
     */
    public static final ArrayList<String> requiredPermissions = new ArrayList<>();
    /**
     * Most recent setDeviceModeAsync request for the lost-remind switch; onPreferenceChange
     * cancels it before sending a new one.
     */
    public CompletableFuture<SetCommandDTO> pendingSafeRemindFuture;
    /**
     * Stays null when the whitelist does not enable lost-remind; in that case its category is
     * removed from the screen.
     */
    public COUISwitchPreference lostRemindPreference;

    /**
     * Static and null until a denial is processed. After a denial it holds what
     * shouldShowRequestPermissionRationale returned for that permission. Both of these flags are
     * set back to null when both permissions are denied in one request.
     */
    public static Boolean locationPermissionGranted = null;
    public static Boolean phoneStatePermissionGranted = null;
    /**
     * Created in onActivityCreated with enabled set to false; onRequestPermissionsResult dismisses
     * it before looking at the results.
     */
    public ActivityLauncher runtimePermissionAlert;
    /**
     * Rationale flags captured before the request by updateRequestPermissions;
     * onRequestPermissionsResult compares them with the values read after a denial.
     */
    public boolean shouldShowLocationRationale = false;
    public boolean shouldShowPhoneStateRationale = false;
    /**
     * Dismissed and cleared in onDestroy if it is still showing.
     */
    public androidx.appcompat.app.AlertDialog alertDialog;

    public MelodyCompatToolbar toolbar = null;
    public String deviceMac = null;
    public String productId = null;
    public String deviceName = null;
    public Dialog dialog = null;
    public FindDeviceViewModel viewModel = null;
    /**
     * Taken from the view model when one is already stored there, so the same machine is reused
     * when the page is created again.
     */
    public PlayToneStateMachine toneStateMachine = null;
    /**
     * viewLocation does nothing and hasValidLocation returns false while this is null.
     */
    public LocationInfo locationInfo = null;

    /**
     * Outputs of updateRequestPermissions: the permissions still missing, and the text explaining
     * them. Both are reset at the start of every call.
     */
    public ArrayList<String> pendingPermissions = new ArrayList<>();
    public String permissionRationale = null;

    @Override
    public void onCreatePreferences(Bundle bundle, String rootKey) {
        addPreferencesFromResource(R.xml.melody_ui_find_device_preference);
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        // Reads the address again from the activity intent; a null intent keeps the value onCreate
        // already validated.
        Intent intent = getActivity().getIntent();
        if (intent != null) {
            this.deviceMac = intent.getStringExtra("device_mac_info");
        }
        this.runtimePermissionAlert = new ActivityLauncher(this, ZalleDorMapper.PERMISSION_MAPPER);
        this.runtimePermissionAlert.enabled = false;
    }

    /**
     * Installed on the state machine as mCallback in onCreate and removed in onDestroy. Both of
     * its callbacks pass their UI work to the main thread instead of touching views directly.
     */
    public final DressCallback toneStateListener =
            new DressListener(this) {
                // Logs the stop reason and connection flag, then hands the reason to a UiTask run
                // on the main thread.
                @Override
                public void onStateChanged(int stopReason, boolean isConnected) {
                    Logger2.debug(
                            TAG, "onStop type = " + stopReason + ", isConnected = " + isConnected);
                    MelodyThreads.runOnMainThread(
                            new UiTask(this, stopReason, 4));
                }

                // show records whether the in-box tip was posted. When it stays false, the generic
                // ConnectResultTask with code 2 is posted instead, so exactly one of the two tasks
                // runs. That happens when the view model or the earphone record is null, when the
                // state is not 2, or when the earbuds are not both in the box.
                @Override
                public void onPlayFailed(boolean isConnecting) {
                    boolean show = false;
                    if (viewModel != null) {
                        // Mode 6 marks the failure in findModeState but leaves inFindMode
                        // unchanged, because only modes 4 and 5 change that flag.
                        viewModel.updateFindMode(6);

                        EarphoneDTO eDTO = viewModel.getEarphoneDTO(deviceMac);
                        if (eDTO != null) {
                            Logger2.debug(
                                    TAG,
                                    "onEnterFindModeFailed getConnectionState = "
                                            + eDTO.getConnectionState());

                            // State 2 is the case the log calls connected. The in-box tip is
                            // chosen only in that state, and only when the ear status reports both
                            // earbuds in the box.
                            if (eDTO.getConnectionState() == 2) {
                                if (eDTO.getEarStatus() != null
                                        && eDTO.getEarStatus().bothInBox()) {
                                    Logger2.log(
                                            5,
                                            TAG,
                                            "onEnterFindModeFailed device is connected and both in"
                                                    + " box!");
                                    MelodyThreads.SerialExecutors.mainHandler.post(
                                            new InboxTipTask(
                                                    this, 0));
                                    show = true;
                                }
                            }
                        } else {
                            Logger2.log(
                                    6, TAG, "onEnterFindModeFailed earphoneDTO is null!");
                        }
                    } else {
                        Logger2.log(6, TAG, "onEnterFindModeFailed mFindDeviceViewModel is null!");
                    }
                    if (!show) {
                        MelodyThreads.SerialExecutors.mainHandler.post(
                                new ConnectResultTask(
                                        this, 2));
                    }
                }
            };

    /**
     * Recomputes the missing permissions and their text, passing false so
     * shouldShowLocationRationale keeps its pre-request value. ActionRunnable with code 16 is
     * posted only when there is text to show. Empty text means updateRequestPermissions found
     * nothing to ask for, for example because everything in the list is already granted.
     */
    public void checkGoSettingsDialog(ArrayList<String> list) {
        updateRequestPermissions(list, false);
        if (TextUtils.isEmpty(permissionRationale)) {
            Logger2.log(6, TAG, "checkGoSettingsDialog mRequestStatementStr is empty!");
        } else {
            MelodyThreads.SerialExecutors.mainHandler.post(new ActionRunnable(this, 16));
        }
    }

    /**
     * The update runs later on the main handler. viewModel is read when the task runs, so a null
     * view model turns the call into a no-op.
     */
    public void updateFindModeState(int newState) {
        MelodyThreads.SerialExecutors.mainHandler.post(
                () -> {
                    if (this.viewModel != null) {
                        this.viewModel.updateFindMode(newState);
                    }
                });
    }

    /**
     * Play is sent as message 3 and stop as message 5. A play request is dropped when the address
     * is empty or the machine is not idle. Otherwise it stores the address on the machine and
     * cancels any set-command future the machine still holds before sending 3. A stop request is
     * sent even when the machine is idle.
     */
    public final void playOrStopVoiceTone(boolean isPlay) {
        PreferenceUtils.logBoolean("playOrStopVoiceTone isPlay = ", isPlay, TAG);
        PlayToneStateMachine playToneStateMachine = this.toneStateMachine;
        // With no machine, for example after onCreate returned early, both play and stop are
        // ignored.
        if (playToneStateMachine == null) {
            return;
        }
        int message = isPlay ? 3 : 5;
        if (message == 3) {
            String address = this.deviceMac;
            if (TextUtils.isEmpty(address)) {
                return;
            }
            if (!playToneStateMachine.isIdle()) {
                Logger2.debug(
                        "PlayToneStateMachine",
                        "not in idle state return");
                return;
            }
            playToneStateMachine.mAddress = address;
            CompletableFuture<SetCommandDTO> completableFuture =
                    playToneStateMachine.mSetCommandFuture;
            if (completableFuture != null) {
                completableFuture.cancel(true);
            }
            playToneStateMachine.sendMessageToSelf(3);
        } else if (message == 5) {
            playToneStateMachine.sendMessageToSelf(5);
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Each failed check finishes the activity and returns before the view model, preferences
        // or observers are set up. Fields that are assigned later therefore stay null.
        Intent intent = getActivity().getIntent();
        if (intent == null) {
            Logger2.log(6, TAG, "onCreate intent is null");
            getActivity().finish();
            return;
        }
        this.deviceMac = intent.getStringExtra("device_mac_info");
        this.productId = intent.getStringExtra("product_id");
        this.deviceName = intent.getStringExtra("device_name");
        String deviceTitle = intent.getStringExtra("device_title");
        // checkBluetoothAddress returns false for null and accepts only the upper-case colon form,
        // such as "00:11:22:AA:BB:CC". A lower-case address therefore also closes the page.
        if (!BluetoothAdapter.checkBluetoothAddress(this.deviceMac)) {
            Logger2.log(6, TAG, "onCreate mAddress is empty");
            getActivity().finish();
            return;
        }
        if (TextUtils.isEmpty(this.deviceName)) {
            Logger2.log(6, TAG, "onCreate mDeviceName is empty");
            getActivity().finish();
            return;
        }
        // READ_PHONE_STATE is always required, and location only when isDomesticMelody() is true.
        // Without location, updateRequestPermissions takes its phone-state-only branch.
        requiredPermissions.add("android.permission.READ_PHONE_STATE");
        if (MelodyPackageUtils.isDomesticMelody()) {
            requiredPermissions.add("android.permission.ACCESS_FINE_LOCATION");
        }
        // Scoped to the activity, so every fragment of that activity gets the same instance, and
        // its state outlives this fragment.
        this.viewModel = new ViewModelProvider(getActivity()).get(FindDeviceViewModel.class);
        this.viewModel.deviceMac = this.deviceMac;
        this.viewModel.productId = this.productId;
        this.viewModel.deviceName = this.deviceName;
        this.viewModel.deviceTitle = deviceTitle;
        // The category must exist in the XML because it is used without a null check. The custom
        // preference gets this page both as its owner and as its FindDeviceListener.
        COUIPreferenceCategory preferenceCategory =
                (COUIPreferenceCategory) findPreference(FIND_DEVICE_PREFERENCE_ROOT);
        FindDevicePreference findDevicePreference =
                new FindDevicePreference(getActivity(), this, this.viewModel);
        findDevicePreference.listener = this;
        preferenceCategory.addPreference(findDevicePreference);
        String deviceName = this.deviceName;
        // The lost-remind switch is kept only when the whitelist entry for this device name has a
        // function config whose getDeviceLostRemind() is 1. A missing entry, a missing config or
        // any other value removes the whole category.
        boolean isShowLostRemindPreference = false;
        if (!TextUtils.isEmpty(deviceName)) {
            ProductConfig productConfig = WhitelistRepository.getInstance().getWhitelistByKey(null, deviceName);
            if (productConfig != null) {
                ProductConfig.FunctionConfig function = productConfig.getFunction();
                if (function != null) {
                    isShowLostRemindPreference = function.getDeviceLostRemind() == 1;
                }
            }
        }
        if (!isShowLostRemindPreference) {
            getPreferenceScreen().removePreferenceRecursively("key_device_lost_remind_category");
        } else {
            this.lostRemindPreference = (COUISwitchPreference) findPreference("key_device_lost_remind");
            if (this.lostRemindPreference != null) {
                this.lostRemindPreference.setOnPreferenceChangeListener(this);
            }
        }
        // Reuses a machine already stored in the view model, as after a configuration change;
        // otherwise it creates one and stores it there. Either way, its callback is then pointed
        // at this page's listener.
        this.toneStateMachine = this.viewModel.toneStateMachine;
        if (this.toneStateMachine == null) {
            this.toneStateMachine = new PlayToneStateMachine(this.deviceMac, getContext(), this.viewModel);
            this.viewModel.toneStateMachine = this.toneStateMachine;
        }
        this.toneStateMachine.mCallback = this.toneStateListener;
        PlayToneStateMachine playToneStateMachine = this.toneStateMachine;
        // The machine observes connection state, ear status and the FIND_DEVICE display mapping
        // for its own address. Each stream is deduplicated before and after mapping on the main
        // thread, and this fragment is the lifecycle owner, so the observers stop when the
        // fragment is destroyed.
        if (playToneStateMachine.mFindDeviceViewModel != null) {
            playToneStateMachine.mFindDeviceViewModel.observeConnectionState(
                            playToneStateMachine.mAddress)
                    .observe(
                            this,
                            new ChangeDispatcher(
                                    playToneStateMachine, 13));
            playToneStateMachine.mFindDeviceViewModel.observeEarStatus(
                            playToneStateMachine.mAddress)
                    .observe(
                            this,
                            new StatusChangeListener(
                                    playToneStateMachine, 6));
            Transformations.distinctUntilChanged(
                            LiveDataExtensionsKt.mapOnMainThread(
                                    Transformations.distinctUntilChanged(
                                            EarphoneRepository.getInstance()
                                                    .observeEarphone(playToneStateMachine.mAddress)),
                                    EarphoneDisplayMapper.FIND_DEVICE))
                    .observe(
                            this,
                            new DataChangeDispatcher(
                                    playToneStateMachine, 5));
        }
        setHasOptionsMenu(true);
        // Two page-level streams from the same earphone record, mapped with SPATIAL_TYPE_MAPPER
        // and FIND_DEVICE_STATE. Both use the fragment lifecycle, so they persist across view
        // recreation, unlike the ear-status observer added in onViewCreated.
        Transformations.distinctUntilChanged(
                        LiveDataExtensionsKt.mapOnMainThread(
                                Transformations.distinctUntilChanged(
                                        EarphoneRepository.getInstance()
                                                .observeEarphone(this.deviceMac)), //获取一个device的相关信息
                                EarphoneMapper
                                        .SPATIAL_TYPE_MAPPER))
                .observe(
                        this,
                        new StatusChangeListener(
                                this, 4));
        Transformations.distinctUntilChanged(
                        LiveDataExtensionsKt.mapOnMainThread(
                                Transformations.distinctUntilChanged(
                                        EarphoneRepository.getInstance().observeEarphone(this.deviceMac)),
                                ZalleDorMapper
                                        .FIND_DEVICE_STATE))
                .observe(
                        this,
                        new DataChangeDispatcher(
                                this, 4));
    }

    @Override // androidx.preference.Preference.OnPreferenceChangeListener
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Only the lost-remind key sends anything, and every key returns true. The switch
        // therefore shows the new value at once and is reverted only if the request fails.
        if (preference.getKey().equals("key_device_lost_remind")) {
            Logger2.info(TAG, "set safe remind switch enable");
            boolean booleanValue = ((Boolean) newValue).booleanValue();
            // Cancelling an earlier request completes it exceptionally. That runs its own
            // exceptionally branch, which sets the switch to the opposite of the older value.
            CompletableFuture<SetCommandDTO> completableFuture = this.pendingSafeRemindFuture;
            if (completableFuture != null) {
                completableFuture.cancel(true);
            }
            // Mode 22 is sent with the new switch state for this device; SafeRemindResultCallback
            // receives the reply.
            CompletableFuture<SetCommandDTO> deviceModeAsync =
                    EarphoneRepository.getInstance()
                            .setDeviceModeAsync(
                                    this.deviceMac,
                                    22,
                                    booleanValue);
            this.pendingSafeRemindFuture = deviceModeAsync;
            deviceModeAsync
                    .thenAccept(new SafeRemindResultCallback(this, booleanValue))
                    .exceptionally(
                            throwable -> {
                                // A failed or cancelled request leaves the switch as it was.
                                Logger2.log(5, TAG, "set safe remind failed", (Throwable) throwable);
                                MelodyThreads.runOnMainThread(() -> {
                                    if (this.lostRemindPreference != null) {
                                        this.lostRemindPreference.setChecked(!booleanValue);
                                    }
                                });
                                return null;
                            });
        }
        return true;
    }

    /**
     * Fills pendingPermissions and permissionRationale with the permissions from the list that are
     * not yet granted, and refreshes the matching rationale flags. The location flag is refreshed
     * only when updateLocationRationale is true; the phone-state flag is refreshed whenever that
     * permission is missing. Example: the list [READ_PHONE_STATE, ACCESS_FINE_LOCATION] with phone
     * granted and location missing yields pending [ACCESS_FINE_LOCATION] and the location-only
     * text.
     */
    public final void updateRequestPermissions(ArrayList<String> permissions, boolean updateLocationRationale) {
        this.permissionRationale = null;
        this.pendingPermissions.clear();
        // A null or empty list returns with both outputs already cleared.
        if (BtsdkUtils.isEmptyOrNull(permissions)) {
            return;
        }
        // With both permissions in the list there are four cases. If both are granted, the method
        // returns with nothing pending; each of the other three picks the text naming exactly what
        // is missing.
        if (permissions.contains("android.permission.READ_PHONE_STATE")
                && permissions.contains("android.permission.ACCESS_FINE_LOCATION")) {
            if (PermissionUtils.hasPermission("android.permission.READ_PHONE_STATE")
                    && PermissionUtils.hasPermission("android.permission.ACCESS_FINE_LOCATION")) {
                return;
            }
            if (PermissionUtils.hasPermission("android.permission.READ_PHONE_STATE")
                    && !PermissionUtils.hasPermission("android.permission.ACCESS_FINE_LOCATION")) {
                this.pendingPermissions.add("android.permission.ACCESS_FINE_LOCATION");
                this.permissionRationale =
                        requireContext().getString(
                                R.string.melody_common_request_location_for_finddevice,
                                DeviceCheck.getAppName(requireContext()));
                if (updateLocationRationale) {
                    // The rationale is asked only while the fragment has a host; without one the
                    // flag becomes false.
                    this.shouldShowLocationRationale =
                            this.getHost() != null
                                    && this.shouldShowRequestPermissionRationale(
                                            "android.permission.ACCESS_FINE_LOCATION");
                }
            } else if (!PermissionUtils.hasPermission("android.permission.READ_PHONE_STATE")
                    && PermissionUtils.hasPermission("android.permission.ACCESS_FINE_LOCATION")) {
                this.shouldShowPhoneStateRationale =
                        this.getHost() != null
                                && this.shouldShowRequestPermissionRationale(
                                        "android.permission.READ_PHONE_STATE");
                this.pendingPermissions.add("android.permission.READ_PHONE_STATE");
                this.permissionRationale =
                        requireContext().getString(
                                R.string.melody_common_request_readphonestate_for_finddevice,
                                DeviceCheck.getAppName(requireContext()));
            } else {
                // Reached only when neither permission is granted, because the two branches above
                // cover the mixed cases.
                if (updateLocationRationale) {
                    this.shouldShowLocationRationale =
                            this.getHost() != null
                                    && this.shouldShowRequestPermissionRationale(
                                            "android.permission.ACCESS_FINE_LOCATION");
                }
                this.shouldShowPhoneStateRationale =
                        this.getHost() != null
                                && this.shouldShowRequestPermissionRationale(
                                        "android.permission.READ_PHONE_STATE");
                this.pendingPermissions.add("android.permission.READ_PHONE_STATE");
                this.pendingPermissions.add("android.permission.ACCESS_FINE_LOCATION");
                this.permissionRationale =
                        requireContext().getString(
                                R.string.melody_common_request_readphonestate_and_location_for_finddevice,
                                DeviceCheck.getAppName(requireContext()));
            }
        } else if (permissions.contains("android.permission.READ_PHONE_STATE")) {
            // Here the list has phone state without location. If phone state is already granted,
            // nothing is added and the text stays null.
            if (!PermissionUtils.hasPermission("android.permission.READ_PHONE_STATE")) {
                this.shouldShowPhoneStateRationale =
                        this.getHost() != null
                                && this.shouldShowRequestPermissionRationale(
                                        "android.permission.READ_PHONE_STATE");
                Logger2.debug(TAG, LogBuilder.of(
                                "updateIntentRequestPermissionsAndRequestStatement "
                                        + "rationale only READ_PHONE_STATE = ").append(this.shouldShowPhoneStateRationale).toString());
                this.pendingPermissions.add("android.permission.READ_PHONE_STATE");
                this.permissionRationale =
                        requireContext().getString(
                                R.string.melody_common_request_readphonestate_for_finddevice,
                                DeviceCheck.getAppName(requireContext()));
            }
        } else if (permissions.contains("android.permission.ACCESS_FINE_LOCATION")
                && !PermissionUtils.hasPermission("android.permission.ACCESS_FINE_LOCATION")) {
            // Reached when the list has location without phone state and location is missing; a
            // granted location leaves both outputs empty.
            if (updateLocationRationale) {
                this.shouldShowLocationRationale =
                        this.getHost() != null
                                && this.shouldShowRequestPermissionRationale(
                                        "android.permission.ACCESS_FINE_LOCATION");
            }
            Logger2.debug(TAG, LogBuilder.of(
                            "updateIntentRequestPermissionsAndRequestStatement "
                                    + "rationale only ACCESS_FINE = "
                    ).append(this.shouldShowLocationRationale).toString());
            this.pendingPermissions.add("android.permission.ACCESS_FINE_LOCATION");
            this.permissionRationale =
                    requireContext().getString(
                            R.string.melody_common_request_location_for_finddevice,
                            DeviceCheck.getAppName(requireContext()));
        }
        Logger2.debug(TAG, (LogBuilder.of(
                                "updateIntentRequestPermissionsAndRequestStatement "
                                        + "rationale ACCESS_FINE_LOCATION = ")
                        .append(this.shouldShowLocationRationale)
                        .append(", READ_PHONE_STATE = ")).append(this.shouldShowPhoneStateRationale).toString());
    }

    /**
     * Opens the map route with the device identity and the stored coordinates, passed as strings
     * (31.2 becomes "31.2"). It then records a find-earbuds tracking event of type 2 with the
     * firmware version of the current earphone record. Any exception is logged and swallowed, so a
     * failed navigation also skips the tracking event.
     */
    public final void viewLocation() {
        if (this.locationInfo == null) {
            return;
        }
        try {
            MelodyUiManager.Navigator navigator =
                    MelodyUiManager.getInstance()
                            .buildRoute("/home/detail/find_device/map");
            navigator.withArgument("device_mac_info", this.deviceMac);
            navigator.withArgument("device_name", this.deviceName);
            navigator.withArgument("device_title", this.viewModel.deviceTitle);
            navigator.withArgument(
                    "latitude",
                    String.valueOf(this.locationInfo.getLatitude()));
            navigator.withArgument(
                    "longitude",
                    String.valueOf(this.locationInfo.getLongitude()));
            navigator.withArgument(
                    "locationAddress", this.locationInfo.getLocationAddress());
            navigator.withArgument(
                    "countryName",
                    this.locationInfo.getCountryName());
            navigator.navigate(this);
            FindDeviceViewModel findDeviceViewModel = this.viewModel;
            AppTrackHelper.trackFunFindEarbuds(
                    findDeviceViewModel.productId,
                    findDeviceViewModel.deviceMac,
                    EarCapabilityUtils.getFirmwareVersion(
                            findDeviceViewModel.getEarphoneDTO(this.deviceMac)),
                    2);
        } catch (Exception e) {
            Logger2.log(6, TAG, "viewLocation", e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = super.onCreateView(layoutInflater, viewGroup, bundle);
        RecyclerView recyclerView = getListView();
        if (recyclerView != null) {
            recyclerView.setNestedScrollingEnabled(true);
        }
        this.toolbar = (MelodyCompatToolbar) view.findViewById(R.id.tool_bar);
        // In magic-window or large-screen mode, both horizontal margins of the list container get
        // the same dimension. The cast requires the container's parent to be a CoordinatorLayout.
        if (LayoutUtils.isMagicWindow(requireActivity()) || LayoutUtils.isLargeScreen(requireActivity())) {
            CoordinatorLayout.LayoutParams layoutParams =
                    (CoordinatorLayout.LayoutParams)
                            ((FrameLayout) view.findViewById(android.R.id.list_container))
                                    .getLayoutParams();
            // getDimension returns pixels as a float, and the cast truncates it, so 24.7 becomes
            // 24.
            int dimension =
                    (int)
                            getResources().getDimension(
                                    R.dimen.melody_ui_finddevice_layout_margin_left_in_magic);
            layoutParams.setMarginStart(dimension);
            layoutParams.setMarginEnd(dimension);
        }
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A dialog still showing is dismissed, and the machine is forced out of play, before the
        // callback is cleared.
        if (this.dialog != null && this.dialog.isShowing()) {
            this.dialog.dismiss();
            this.toneStateMachine.forceToPlay(false);
        }
        // The machine lives in the activity-scoped view model, so its callback is cleared to stop
        // it calling back into this destroyed page.
        if (this.toneStateMachine != null) {
            this.toneStateMachine.mCallback = null;
        }
        this.dialog = null;
        if (this.alertDialog != null && this.alertDialog.isShowing()) {
            this.alertDialog.dismiss();
        }
        this.alertDialog = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Home finishes the activity. Returning false for every item leaves other handlers free to
        // process it too.
        if (menuItem != null && menuItem.getItemId() == android.R.id.home) {
            Logger2.debug(TAG, "onOptionsItemSelected home");
            getActivity().finish();
        }
        return false;
    }

    /**
     * Acts only on request code 1001. A denied permission leads to the go-to-settings check only
     * when its rationale flag was false before the request and is still false afterwards; in
     * Android this usually means the system will no longer show the permission dialog. If either
     * flag is true, the method simply returns.
     */
    @Override
    public void onRequestPermissionsResult(
            int requestCode, String[] permissions, int[] grantResults) {
        if (Logger2.DEBUG) {
            StringBuilder builder =
                    new StringBuilder().append("onRequestPermissionsResult requestCode = ").append(requestCode).append(" permissions = ");
            builder.append(Arrays.toString(permissions));
            builder.append(" grantResults= ");
            builder.append(Arrays.toString(grantResults));
            builder.append(" mRuntimePermissionAlert = ");
            builder.append(this.runtimePermissionAlert);
            Logger2.debug(TAG, builder.toString());
        }
        // Results that arrive after the page has left its activity are ignored.
        if (getActivity() == null) {
            return;
        }
        this.runtimePermissionAlert.dismiss();
        // Empty arrays, as Android delivers for an interrupted request, end here.
        if (permissions == null
                || permissions.length == 0
                || grantResults.length == 0
                || this.runtimePermissionAlert == null) {
            return;
        }

        boolean preRationale = false;
        boolean postRationale = false;
        if (requestCode == 1001) {
            // One-permission request: a grant (0) returns without action. A denial (-1,
            // PERMISSION_DENIED) reads the post-denial rationale for whichever permission it was.
            if (permissions.length == 1) {
                if (grantResults[0] == -1) {
                    if ("android.permission.READ_PHONE_STATE".equals(permissions[0])) {
                        phoneStatePermissionGranted =
                                Boolean.valueOf(
                                        this.getHost() != null
                                                && this.shouldShowRequestPermissionRationale(
                                                        "android.permission.READ_PHONE_STATE"));
                        preRationale = this.shouldShowPhoneStateRationale;
                        postRationale = phoneStatePermissionGranted;
                    } else if ("android.permission.ACCESS_FINE_LOCATION".equals(permissions[0])) {
                        locationPermissionGranted =
                                Boolean.valueOf(
                                        this.getHost() != null
                                                && this.shouldShowRequestPermissionRationale(
                                                        "android.permission.ACCESS_FINE_LOCATION"));
                        preRationale = this.shouldShowLocationRationale;
                        postRationale = locationPermissionGranted;
                    }
                    LogBuilder.appendAndLog(
                            new StringBuilder().append(("onRequestPermissionsResult rationale only postShouldShowRationale"
                                            + " = ")).append(postRationale).append(", permission = "),
                            permissions[0], TAG);
                    // Example: before false and after false means neither check allows asking
                    // again in-app, so the settings check runs with the full required list.
                    if (preRationale || postRationale) {
                        return;
                    }
                    checkGoSettingsDialog(requiredPermissions);
                    return;
                }
                return;
            }

            // Two-permission request: both post-denial flags are refreshed first.
            // updateRequestPermissions puts phone state first and location second in this request.
            phoneStatePermissionGranted =
                    Boolean.valueOf(
                            this.getHost() != null
                                    && this.shouldShowRequestPermissionRationale("android.permission.READ_PHONE_STATE"));
            locationPermissionGranted =
                    Boolean.valueOf(
                            this.getHost() != null
                                    && this.shouldShowRequestPermissionRationale(
                                            "android.permission.ACCESS_FINE_LOCATION"));
            Logger2.debug(
                    TAG,
                    LogBuilder.of(
                                    "onRequestPermissionsResult ACCESS_FINE_LOCATION rationale = ")
                            .append(this.shouldShowLocationRationale)
                            .append(", ")
                            .append(locationPermissionGranted)
                            .toString());
            Logger2.debug(
                    TAG,
                    "onRequestPermissionsResult READ_PHONE_STATE rationale = "
                            + this.shouldShowPhoneStateRationale
                            + ", "
                            + phoneStatePermissionGranted);
            // If both are denied, the static flags are reset to null and the method stops without
            // the settings check. If both are granted, it also stops.
            if (grantResults[0] == -1 && grantResults[1] == -1) {
                phoneStatePermissionGranted = null;
                locationPermissionGranted = null;
                return;
            }
            if (grantResults[0] != -1 && grantResults[1] != -1) {
                return;
            }
            // Index of the permission that was denied
            int index = 1;
            // Example: results [0, -1] keep index 1, while [-1, 0] switch it to 0. The compared
            // rationale pair therefore belongs to the one denied permission.
            if (grantResults[1] != -1) {
                index = 0;
            }
            if ("android.permission.READ_PHONE_STATE".equals(permissions[index])) {
                preRationale = this.shouldShowPhoneStateRationale;
                postRationale = phoneStatePermissionGranted;
            } else if ("android.permission.ACCESS_FINE_LOCATION".equals(permissions[index])) {
                preRationale = this.shouldShowLocationRationale;
                postRationale = locationPermissionGranted;
            }
            if (preRationale || postRationale) {
                return;
            }
            checkGoSettingsDialog(requiredPermissions);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        androidx.appcompat.app.AppCompatActivity activity = (androidx.appcompat.app.AppCompatActivity) getActivity();
        if (activity == null) {
            return;
        }
        MelodyCompatToolbar melodyCompatToolbar = toolbar;
        if (melodyCompatToolbar == null) {
            return;
        }
        // The toolbar found in onCreateView becomes the action bar, with the find-device title and
        // an up arrow that onOptionsItemSelected handles as home.
        activity.setSupportActionBar(melodyCompatToolbar);
        activity.getSupportActionBar().setTitle(R.string.melody_ui_find_device_title);
        activity.getSupportActionBar().setDisplayShowTitleEnabled(true);
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // This ear-status observer uses the view lifecycle, so it is removed with the view and
        // added again when the view is recreated.
        if (viewModel != null) {
            viewModel.observeEarStatus(deviceMac)
                    .observe(getViewLifecycleOwner(), new ChangeDispatcher(this, 11));
        }
    }

    /**
     * Asks for the permissions the find flow still misses (request code 1001); the result is
     * handled in onRequestPermissionsResult.
     */
    @Override
    public void requestPermissionsIfNeeded() {
        // Passing true captures the location rationale before the dialog appears, for comparison
        // in onRequestPermissionsResult. Nothing is requested when nothing is missing.
        updateRequestPermissions(requiredPermissions, true);
        if (!this.pendingPermissions.isEmpty()) {
            requestPermissions(this.pendingPermissions.toArray(new String[0]), 1001);
        }
    }

    /**
     * The page's end of the tone state machine (toneStateListener): results arrive on the
     * machine's thread and are posted to the main thread with this listener and its page.
     */
    public abstract static class DressListener implements DressCallback {
        public final FindDeviceFragment fragment;

        public DressListener(FindDeviceFragment fragment) {
            this.fragment = fragment;
        }
    }

    /**
     * A location counts only with a non-zero latitude and longitude, a non-empty address, and
     * isDomesticMelody() true. For example, latitude 0.0 with longitude 120.5 is rejected, and so
     * is any location when isDomesticMelody() is false.
     */
    public static boolean hasValidLocation(FindDeviceFragment findDeviceFragment) {
        return findDeviceFragment.locationInfo != null
                && findDeviceFragment.locationInfo.getLatitude() != 0.0
                && findDeviceFragment.locationInfo.getLongitude() != 0.0
                && !TextUtils.isEmpty(findDeviceFragment.locationInfo.getLocationAddress())
                && MelodyPackageUtils.isDomesticMelody();
    }
}
