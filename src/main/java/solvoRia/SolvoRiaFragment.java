/*
 * Shows the wear-detection settings screen for one earphone: a smart-pause switch and, unless the
 * device is restricted or limited, a channel-switch switch. onCreate reads the address, name and
 * product id from the launching intent, shares them through an activity-scoped SolvoRiaViewModel,
 * and subscribes to earphone and LE audio state. onPreferenceChange saves the channel switch
 * locally, sends the smart-pause state to the earphone as an asynchronous command, and reports
 * both switch states as a tracking event. The view methods add side margins to the list on wide
 * layouts and install the toolbar as the action bar.
 */
package solvoRia;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.preference.Preference;
import androidx.preference.TwoStatePreference;
import androidx.recyclerview.widget.RecyclerView;

import com.coloros.oppopods.R;
import com.garberex.appcompat.preference.COUISwitchPreference;
import com.oplus.melody.common.widget.MelodyCOUISwitchPreference;
import com.oplus.melody.leaudio.model.LeAudioRepository;
import com.oplus.melody.model.repository.earphone.EarCapabilityUtils;
import com.oplus.melody.model.repository.earphone.EarphoneRepository;
import com.oplus.melody.model.repository.earphone.SetCommandDTO;
import com.oplus.melody.ui.widget.MelodyCompatToolbar;

import app.earphone.ui.ChangeDispatcher;
import app.event.EarphoneMapper;
import app.event.MelodyEventObserver;
import app.headset.shoot.SetResultConsumer;
import app.inputcontent.CallbackAdapter;
import app.ui.preference.PreferenceUpdateTask;
import app.livedata.FutureWrapper;
import livedata.LiveDataUtils;
import app.livedata.MelodyThreads;
import renmezo.filter.RenmeZoFilterHelper;
import app.util.BitUtils;
import app.event.TrackEvent;
import app.tracking.TrackUtils;
import ui.base.BluetoothPreferenceFragment;
import util.AppContext;
import util.DeviceCheck;
import util.Logger2;
import util.LayoutUtils;
import util.SolvoRiaHelper;

import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.Transformations;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ForkJoinPool;

public class SolvoRiaFragment extends BluetoothPreferenceFragment implements Preference.OnPreferenceChangeListener {
    public static final int DEFAULT_VALUE = 0;
    /**
     * Set from getContext() in onCreate and used when saving the channel-switch value.
     */
    public Context context;
    /**
     * Scoped to the activity, so other fragments of the same activity get this instance; it stays
     * null if onCreate returned early.
     */
    public SolvoRiaViewModel viewModel;
    public String macAddress;
    public String deviceName;
    public COUISwitchPreference smartPausePreference;
    /**
     * Set to null when the switch is removed on restricted or limited devices, so later uses in
     * onCreate and onPreferenceChange check for null.
     */
    public MelodyCOUISwitchPreference channelSwitchPreference;
    public MelodyCompatToolbar toolbar = null;
    /**
     * Holds the newest smart-pause command; a later change cancels it before sending another.
     */
    public CompletableFuture<SetCommandDTO> pendingFuture = null;

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(R.xml.melody_ui_wear_detection_preference);
        this.smartPausePreference = (COUISwitchPreference) findPreference("smart_pause_start_key");
        this.channelSwitchPreference = (MelodyCOUISwitchPreference) findPreference("switch_channel_key");
        this.smartPausePreference.setOnPreferenceChangeListener(this);
        this.channelSwitchPreference.setOnPreferenceChangeListener(this);
        // The channel switch is enabled only if smart pause is checked when the screen is built;
        // this is set only here.
        this.channelSwitchPreference.setEnabled(this.smartPausePreference.isChecked());
        // If macAddress is not known yet when the preferences are built, the switch starts
        // unchecked; onCreate applies the stored value again once the address is set.
        if (!TextUtils.isEmpty(this.macAddress)) {
            this.channelSwitchPreference.setChecked(SolvoRiaHelper.isChannelSwitchChecked(this.macAddress));
        } else {
            this.channelSwitchPreference.setChecked(false);
        }
        // On restricted or limited devices the channel switch is taken off the screen and the
        // field cleared, leaving only smart pause.
        if (DeviceCheck.isRestrictedDevice(AppContext.context) || DeviceCheck.isLimitedDevice(AppContext.context)) {
            getPreferenceScreen().removePreferenceRecursively(this.channelSwitchPreference.getKey());
            this.channelSwitchPreference = null;
        }
    }

    /**
     * Receives each new wear-status snapshot and hands it to a PreferenceUpdateTask, which runs
     * after the asynchronous filter check on the channelSwitch key for this device.
     */
    public final void onWearStatusChanged(SolvoRiaVO solvoRiaVO) {
        Logger2.debug("SolvoRiaFragment", "onWearStatusChanged solvoRiaVO = " + solvoRiaVO, null);
        RenmeZoFilterHelper.getInstance().needFilterAsync(this.macAddress, "channelSwitch", new PreferenceUpdateTask(this, solvoRiaVO, 1));
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Intent intent = getActivity().getIntent();
        // Without an intent, an address or a name, the screen has no device to work on, so the
        // activity is closed and the rest of setup, including the view model, is skipped.
        if (intent == null) {
            Logger2.log(6, "SolvoRiaFragment", "onCreate intent is null");
            getActivity().finish();
            return;
        }
        this.macAddress = intent.getStringExtra("device_mac_info");
        this.deviceName = intent.getStringExtra("device_name");
        if (TextUtils.isEmpty(this.macAddress)) {
            Logger2.log(6, "SolvoRiaFragment", "onCreate mAddress is empty");
            getActivity().finish();
            return;
        }
        if (TextUtils.isEmpty(this.deviceName)) {
            Logger2.log(6, "SolvoRiaFragment", "onCreate mDeviceName is empty");
            getActivity().finish();
            return;
        }
        this.context = getContext();
        // The address and product id are copied into the view model, which onPreferenceChange
        // reads for the command and the tracking event.
        this.viewModel = new ViewModelProvider(getActivity()).get(SolvoRiaViewModel.class);
        SolvoRiaViewModel solvoRiaViewModel = this.viewModel;
        solvoRiaViewModel.macAddress = this.macAddress;
        this.viewModel.productId = intent.getStringExtra("product_id");
        String str = this.macAddress;
        // Observe the earphone state as a SolvoRiaVO
        Transformations.distinctUntilChanged(LiveDataUtils.map(Transformations.distinctUntilChanged(EarphoneRepository.getInstance().observeEarphone(str)), EarphoneMapper.ACCOUNT_MAPPER)).observe(this,  new ChangeDispatcher(this, 5));
        // Needed so onOptionsItemSelected receives the toolbar's home button.
        setHasOptionsMenu(true);
        // The stored value is applied and the filter check runs only when the channel switch was
        // not removed.
        if (this.channelSwitchPreference != null) {
            this.channelSwitchPreference.setChecked(SolvoRiaHelper.isChannelSwitchChecked(this.macAddress));
            RenmeZoFilterHelper.getInstance().needFilterAsync(this.macAddress, "channelSwitch", new CallbackAdapter(this, 16));
        }
        // LE audio switch events are observed only when BitUtils reports RenmeZo support.
        if (BitUtils.isRenmeZoSupported()) {
            LeAudioRepository.getInstance().getSwitchStatusChanged().observe(this,  new MelodyEventObserver(this, 29));
        }
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object obj) {
        String key = preference.getKey();
        int newValue;
        // Only a COUISwitchPreference turns the Boolean into 1 or 0; any other preference type
        // counts as 0.
        if (preference instanceof COUISwitchPreference) {
            newValue = ((Boolean) obj).booleanValue() ? 1 : 0;
        } else {
            newValue = 0;
        }
        String changChannelKey = SolvoRiaHelper.getChangeChannelKey(this.macAddress);
        Logger2.info("SolvoRiaFragment", "onPreferenceChange " + preference.getKey() + ", newValue: " + obj + ", changChannelKey: " + changChannelKey);
        // The listener runs before the new value is stored, so isChecked still returns the old
        // state of both switches; the state of the switch that changed is replaced with newValue
        // below.
        int smartPauseState = this.smartPausePreference.isChecked() ? 1 : 0;
        TwoStatePreference twoStatePreference = this.channelSwitchPreference;
        int channelSwitchState = twoStatePreference != null && twoStatePreference.isChecked() ? 1 : 0;
        // The channel switch is only saved locally; no earphone command is sent for it.
        if (key.equals("switch_channel_key")) {
            SolvoRiaHelper.saveValue(this.context, changChannelKey, (Boolean) obj);
            channelSwitchState = newValue;
        } else if (key.equals("smart_pause_start_key")) {
            // Cancels the earlier smart-pause request so that only the newest one is kept in
            // pendingFuture.
            if (this.pendingFuture != null) {
                this.pendingFuture.cancel(true);
            }
            String str = this.viewModel.macAddress;
            // The result is handed to SetResultConsumer with the requested state, on the main
            // serial executor.
            this.pendingFuture = EarphoneRepository.getInstance().setFunctionEnabled(str, 4, newValue != 0);
            CompletableFuture<SetCommandDTO> completableFuture = this.pendingFuture;
            if (completableFuture != null) {
                new FutureWrapper<>(completableFuture).whenCompleteAsync(new SetResultConsumer(this, newValue != 0, 1), MelodyThreads.SerialExecutors.mainExecutor);
            }
            // Example: with both switches on, turning smart pause off stores false for the channel
            // key and reports smart_pause_state 0 and channel_switch_state 0.
            if (newValue == 0) {
                // Turning smart pause off also turns the channel switch off
                SolvoRiaHelper.saveValue(this.context, changChannelKey, Boolean.FALSE);
                smartPauseState = newValue;
                channelSwitchState = 0;
            } else {
                smartPauseState = newValue;
            }
        }
        // Report the current switch states
        SolvoRiaViewModel solvoRiaViewModel = this.viewModel;
        String productId = solvoRiaViewModel.productId;
        String address = solvoRiaViewModel.macAddress;
        String trackValue = EarCapabilityUtils.getFirmwareVersion(EarphoneRepository.getInstance().getEarphoneByAddress(address));
        // The event is sent only for a non-empty product id that TrackUtils accepts together with
        // the address; the address is reported only as its SHA-256 hash.
        if (!TextUtils.isEmpty(productId) && TrackUtils.isValidEarphoneAddress(productId, address)) {
            TrackEvent trackEvent = new TrackEvent("melody_fun_wear", "10610001", null, 4);
            trackEvent.put("smart_pause_state", smartPauseState).put("channel_switch_state", channelSwitchState)
                    .put("earbuds_id", productId).put("earbuds_addr_id", TrackUtils.sha256(address)).put("earbuds_version", trackValue)
                    .put("device_id", TrackUtils.getDeviceModel()).put("os_version", DeviceCheck.getOsVersion()).put("app_version", DeviceCheck.getAppVersion());
            // commit runs on the common ForkJoinPool, off the calling thread.
            ForkJoinPool.commonPool().execute(trackEvent::commit);
        } else {
            Logger2.log(5, "AppTrackHelper", "trackFunWear, someone is null, earbudsId: " + productId);
        }
        // Returning true lets the preference store and show the new value.
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View onCreateView = super.onCreateView(layoutInflater, viewGroup, bundle);
        RecyclerView recyclerView = getListView();
        if (recyclerView != null) {
            // Lets the list take part in nested scrolling with its parent.
            recyclerView.setNestedScrollingEnabled(true);
        }
        // Kept for onViewCreated, which installs it as the action bar.
        this.toolbar = (MelodyCompatToolbar) onCreateView.findViewById(R.id.tool_bar);
        // In a magic window or on a wide screen the list gets equal start and end margins; the
        // cast requires the list container to sit directly in a CoordinatorLayout.
        if (LayoutUtils.isInMagicWindow(requireActivity()) || LayoutUtils.isWideScreen(requireActivity())) {
            CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) ((FrameLayout) onCreateView.findViewById(android.R.id.list_container)).getLayoutParams();
            layoutParams.setMarginStart((int) getResources().getDimension(R.dimen.melody_ui_finddevice_layout_margin_left_in_magic));
            layoutParams.setMarginEnd((int) getResources().getDimension(R.dimen.melody_ui_finddevice_layout_margin_left_in_magic));
        }
        return onCreateView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The home item comes from the up arrow that onViewCreated enables on the action bar.
        if (menuItem != null && menuItem.getItemId() == android.R.id.home) {
            Logger2.verbose("SolvoRiaFragment", "onOptionsItemSelected home");
            getActivity().finish();
        }
        return false;
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        // The toolbar is looked up in onCreateView; if it was not found, no action bar is set up
        // here.
        if (activity != null && this.toolbar != null) {
            activity.setSupportActionBar(this.toolbar);
            activity.getSupportActionBar().setTitle(R.string.melody_ui_wear_detect_title);
            activity.getSupportActionBar().setDisplayShowTitleEnabled(true);
            activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }
}
