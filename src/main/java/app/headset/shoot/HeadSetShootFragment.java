/*
 * Shows a settings screen for a headset's click-to-take-photo switch, its binaural recording
 * switch and the HD/immersive recording-mode choice. onCreate reads the device address and product
 * id from the launching intent, creates the view model and starts observing device status. It must
 * set those fields before calling super, because super triggers onCreatePreferences, which binds
 * the preferences, looks up the whitelist entry and observes the capability list. Status and
 * capability changes arrive through StateObserver; filter results arrive through FragmentCallback.
 * Switch changes send set commands whose results SetResultConsumer or SwitchResultConsumer apply
 * on the main executor, reverting the switch on failure. The chosen recording mode is persisted
 * per address in MelodyPreferences.
 */
package app.headset.shoot;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.preference.Preference;
import androidx.recyclerview.widget.RecyclerView;

import ui.base.BluetoothPreferenceFragment;

import app.inputcontent.CallbackAdapter;

import app.click.SwitchClickListener;

import com.coloros.oppopods.R;
import com.garberex.appcompat.preference.COUIMarkPreference;
import com.garberex.appcompat.preference.COUIPreferenceCategory;
import com.garberex.appcompat.preference.COUISwitchPreference;
import com.oplus.melody.common.widget.MelodyCOUISwitchPreference;
import com.oplus.melody.leaudio.model.LeAudioRepository;
import com.oplus.melody.model.repository.earphone.EarCapabilityUtils;
import com.oplus.melody.model.repository.earphone.EarphoneDTO;
import com.oplus.melody.model.repository.earphone.EarphoneRepository;
import com.oplus.melody.model.repository.earphone.SetCommandDTO;
import com.oplus.melody.ui.component.control.preference.MelodyMarkPreference;
import com.oplus.melody.ui.widget.MelodyCompatToolbar;

import app.dispatch2.DispatchTask;

import app.event.EarphoneDisplayMapper;
import app.event.ZalleDorMapper;

import app.util.BitUtils;

import app.headset.ChangeObserver;

import app.helper.MelodyPreferences;

import renmezo.filter.RenmeZoFilterHelper;

import app.livedata.FutureWrapper;
import livedata.LiveDataUtils;
import app.livedata.MelodyThreads;

import diagnosis.ProductConfig;

import app.event.TrackEvent;

import app.tooltip.ToolTipsPopup;

import app.track.AppTrackHelper;
import app.track.ShootRecordEvent;

import app.tracking.TrackUtils;

import app.ui.PreferenceUtils;

import util.EarphoneUtils;
import util.Logger2;
import util.LayoutUtils;

import app.zaldario.WhitelistRepository;

import androidx.lifecycle.Transformations;
import androidx.lifecycle.ViewModelProvider;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ForkJoinPool;

public class HeadSetShootFragment extends BluetoothPreferenceFragment implements Preference.OnPreferenceChangeListener {
    public static final int DEFAULT_FLAG;
    /**
     * Taken from the intent extra; it keys every repository call, filter check and persisted
     * record mode on this screen.
     */
    public String address;
    public Context context;
    public List<Integer> capabilityList;
    /**
     * Shared by both switches: toggling either one cancels whatever command is still outstanding
     * before sending a new one, so only the latest toggle gets its result applied.
     */
    public CompletableFuture<SetCommandDTO> pendingSwitchFuture;
    public COUIPreferenceCategory recordCategory;
    public MelodyCompatToolbar toolbar;
    public MelodyCOUISwitchPreference binauralRecordPref;
    public COUISwitchPreference takePhotoPref;
    public COUIPreferenceCategory recordModeCategory;
    public COUIMarkPreference hdModePref;
    public MelodyMarkPreference immersiveModePref;
    /**
     * Created on the first immersive warning and reused afterwards; onDestroy dismisses it and
     * drops the reference.
     */
    public AlertDialog dialog;
    public HeadSetShootViewModel viewModel;
    public ToolTipsPopup popupWindow;
    public String productId;
    /**
     * Whitelist entry for productId. Later code calls getFunction() on it without a null check and
     * relies on onCreatePreferences finishing the activity when the entry or its function is
     * missing.
     */
    public ProductConfig deviceInfo;

    static {
        DEFAULT_FLAG = 0;
    }

    public HeadSetShootFragment() {
        this.pendingSwitchFuture = null;
        this.toolbar = null;
        this.deviceInfo = null;
        this.popupWindow = null;
        this.dialog = null;
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // The casts below assume the XML declares each key with exactly these preference types; a
        // missing key would make the following listener call throw.
        this.addPreferencesFromResource(R.xml.melody_ui_headset_shoot_preference);
        this.takePhotoPref = (COUISwitchPreference) this.findPreference("pref_take_photo_key");
        this.takePhotoPref.setOnPreferenceChangeListener(this);
        this.recordCategory = (COUIPreferenceCategory) this.findPreference("pref_headset_record_category_key");
        this.binauralRecordPref = (MelodyCOUISwitchPreference) this.findPreference("pref_headset_binaural_record_key");
        this.binauralRecordPref.setOnPreferenceChangeListener(this);
        this.recordModeCategory = (COUIPreferenceCategory) this.findPreference("pref_headset_record_mode_category_key");
        this.hdModePref = (COUIMarkPreference) this.findPreference("pref_headset_record_hd_mode_key");
        this.hdModePref.setOnPreferenceChangeListener(this);
        this.immersiveModePref = (MelodyMarkPreference) this.findPreference("pref_headset_record_immersive_mode_key");
        this.immersiveModePref.setOnPreferenceChangeListener(this);
        MelodyMarkPreference markPreference = this.immersiveModePref;
        // 0 is View.VISIBLE, so the immersive mark always shows its icon.
        markPreference.iconVisibility = 0;
        ImageView iconView = markPreference.iconView;
        if(iconView != null) {
            iconView.setVisibility(0);
        }

        this.immersiveModePref.markClickListener = new SwitchClickListener(this, 4);
        // productId must already be set, which onCreate guarantees by assigning it before calling
        // super.onCreate.
        ProductConfig productConfig = WhitelistRepository.getInstance().getWhitelistByKey(this.productId, null);
        this.deviceInfo = productConfig;
        if(productConfig != null && productConfig.getFunction() != null) {
            // distinctUntilChanged delivers the capability list to StateObserver mode 1 only when
            // it actually differs from the previous one, so the take-photo and record sections are
            // not rebuilt on every earphone update.
            Transformations.distinctUntilChanged(LiveDataUtils.map(EarphoneRepository.getInstance().observeEarphoneByAddress(this.address), EarphoneDTO::getEarCapability)).observe(this, new StateObserver(this, 1));
            RenmeZoFilterHelper.getInstance().needFilterAsync(this.address, "soundRecord", new CallbackAdapter(this, 11));
            return;
        }

        // Without a whitelist function entry, the observers are never registered and the host
        // activity is closed.
        Logger2.info("HeadSetShootFragment", "not a normal headset");
        this.requireActivity().finish();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v3 = super.onCreateView(inflater, container, savedInstanceState);
        RecyclerView v5 = this.getListView();
        if(v5 != null) {
            // Enables nested scrolling on the list so it scrolls together with the surrounding
            // coordinator layout.
            v5.setNestedScrollingEnabled(true);
        }

        // In magic-window or large-screen layouts the list container gets equal start and end
        // margins from the same dimension resource.
        if(LayoutUtils.isMagicWindow(this.requireActivity()) || LayoutUtils.isLargeScreen(this.requireActivity())) {
            CoordinatorLayout.LayoutParams v4 = (CoordinatorLayout.LayoutParams)((FrameLayout)v3.findViewById(android.R.id.list_container)).getLayoutParams();
            v4.setMarginStart(((int)this.getResources().getDimension(R.dimen.melody_ui_finddevice_layout_margin_left_in_magic)));
            v4.setMarginEnd(((int)this.getResources().getDimension(R.dimen.melody_ui_finddevice_layout_margin_left_in_magic)));
        }

        // Captured for onViewCreated; if the layout has no tool_bar view, the action bar setup
        // there is skipped.
        this.toolbar = (MelodyCompatToolbar)v3.findViewById(R.id.tool_bar);
        return v3;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Intent v4 = this.requireActivity().getIntent();
        if(v4 == null) {
            Logger2.log(6, "HeadSetShootFragment", "onCreate intent is null");
            this.requireActivity().finish();
            // super.onCreate is still called on each early exit because a Fragment must call
            // through to super; the missing address or product id then surfaces only as the
            // finishing activity.
            super.onCreate(savedInstanceState);
            return;
        }

        this.address = v4.getStringExtra("device_mac_info");
        String v0 = v4.getStringExtra("device_name");
        this.productId = v4.getStringExtra("product_id");
        if(TextUtils.isEmpty(this.address)) {
            Logger2.log(6, "HeadSetShootFragment", "onCreate mAddress is empty");
            this.requireActivity().finish();
            super.onCreate(savedInstanceState);
            return;
        }

        if(TextUtils.isEmpty(this.productId)) {
            Logger2.log(6, "HeadSetShootFragment", "onCreate mProductId is empty");
            this.requireActivity().finish();
            super.onCreate(savedInstanceState);
            return;
        }

        // Everything below runs before super.onCreate, because that call invokes
        // onCreatePreferences, which reads productId, address and the observers' targets.
        this.context = this.getContext();
        this.viewModel = new ViewModelProvider(this.requireActivity()).get(HeadSetShootViewModel.class);
        // Each device update is wrapped in a HeadSetStatus and delivered to StateObserver mode 0,
        // which calls onStatusChanged.
        LiveDataUtils.map(PreferenceUtils.findDevice(this.address), HeadSetStatus::new).observe(this, new StateObserver(this, 0));
        if(BitUtils.isRenmeZoSupported()) {
            // The switch-status observer is attached only when the RenmeZo flag reports support.
            LeAudioRepository.getInstance().getSwitchStatusChanged().observe(this, new ChangeObserver(this, 19));
        }

        super.onCreate(savedInstanceState);
        this.setHasOptionsMenu(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AlertDialog v0 = this.dialog;
        // Both pop-ups are dismissed only if still showing, and the fields are cleared so nothing
        // is reused after destruction.
        if(v0 != null && v0.isShowing()) {
            this.dialog.dismiss();
        }

        this.dialog = null;
        ToolTipsPopup v0_1 = this.popupWindow;
        if(v0_1 != null && v0_1.isShowing()) {
            this.popupWindow.dismiss();
        }

        this.popupWindow = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home finishes the activity, yet the method still returns false, leaving the event
        // unconsumed for any other handler.
        if(item != null && item.getItemId() == android.R.id.home) {
            Logger2.debug("HeadSetShootFragment", "onOptionsItemSelected home");
            this.requireActivity().finish();
        }

        return false;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // The return value decides whether the preference keeps the new value; true is the default
        // for the switch keys.
        boolean v2 = true;
        String v8 = preference.getKey();
        StringBuilder v0 = new StringBuilder().append("onPreferenceChange key = ").append(v8).append(", newValue = ");
        v0.append(((Boolean)newValue));
        Logger2.debug("HeadSetShootFragment", v0.toString());
        switch(v8) {
            case "pref_headset_record_hd_mode_key":
            case "pref_headset_record_immersive_mode_key": {
                // The mark preferences accept only being turned on; turning one off returns false
                // so a tap on a selected mark cannot clear it.
                if(!(((Boolean)newValue))) {

                }
                else {
                    return v2;
                }

                v2 = false;
                return v2;
            }
            case "pref_take_photo_key": {
                boolean v0_2 = ((Boolean)newValue).booleanValue();
                // Cancelling the earlier future keeps a stale result from flipping either switch
                // after a newer toggle.
                CompletableFuture<SetCommandDTO> v1 = this.pendingSwitchFuture;
                if(v1 != null) {
                    v1.cancel(true);
                }

                // Sends function 13 with the new value; SetResultConsumer mode 0 runs on the main
                // executor and restores the previous state on failure.
                this.pendingSwitchFuture = EarphoneRepository.getInstance().setFunctionEnabled(this.address, 13, v0_2);
                // A null future means no result handler is attached, so the switch simply keeps
                // the new value.
                if(this.pendingSwitchFuture != null) {
                    new FutureWrapper<>(this.pendingSwitchFuture).whenCompleteAsync(new SetResultConsumer(this, v0_2, 0), MelodyThreads.SerialExecutors.mainExecutor);
                }

                break;
            }
            case "pref_headset_binaural_record_key": {
                boolean v0_3 = ((Boolean)newValue).booleanValue();
                CompletableFuture<SetCommandDTO> v1_1 = this.pendingSwitchFuture;
                if(v1_1 != null) {
                    v1_1.cancel(true);
                }

                // Same flow with function 19; on failure SwitchResultConsumer restores the
                // binaural switch.
                this.pendingSwitchFuture = EarphoneRepository.getInstance().setFunctionEnabled(this.address, 19, v0_3);
                if(this.pendingSwitchFuture != null) {
                    new FutureWrapper<>(this.pendingSwitchFuture).whenCompleteAsync(new SwitchResultConsumer(this, v0_3), MelodyThreads.SerialExecutors.mainExecutor);
                }

                // Re-runs the "soundRecord" filter so FragmentCallback mode 0 can refresh the mode
                // category and marks for the new switch value.
                RenmeZoFilterHelper.getInstance().needFilterAsync(this.address, "soundRecord", new FragmentCallback(this, newValue, 0));
                break;
            }
            default:
                break;
        }

        return v2;
    }

    @Override
    public boolean onPreferenceTreeClick(Preference preference) {
        String v0 = preference.getKey();
        Logger2.debug("HeadSetShootFragment", "onPreferenceTreeClick key = " + v0);
        // Ends as 1 after an HD click, 2 after an immersive click and 0 otherwise; the same number
        // is persisted as the record mode and sent as the tracking value.
        int v5_1 = 0;
        // HD is persisted as 1, which FragmentCallback maps back to the HD mark, as it does for 0.
        if("pref_headset_record_hd_mode_key".equals(v0)) {
            this.immersiveModePref.setChecked(false);
            MelodyPreferences.setHeadsetRecordMode(this.address, 1);
            v5_1 = 1;
        }
        else if("pref_headset_record_immersive_mode_key".equals(v0)) {
            MelodyPreferences.setHeadsetRecordMode(this.address, 2);
            // The warning is shown only when moving from HD to immersive, so hdModePref must be
            // read before it is unchecked below.
            if(this.hdModePref.isChecked()) {
                String v0_1 = "has_show_set_immersive_mode_dialog";
                if(!MelodyPreferences.getSettingsPreferences().getBoolean(v0_1, false)) {
                    AlertDialog v1 = this.dialog;
                    // The dialog is built once and then only re-shown if it is not already
                    // visible.
                    if(v1 == null) {
                        com.garberex.appcompat.dialog.app.AlertDialogBuilder v1_1 = new com.garberex.appcompat.dialog.app.AlertDialogBuilder(this.requireContext(), R.style.COUIAlertDialog_BottomWarning);
                        v1_1.setTitle(R.string.melody_common_headset_shoot_earphone_record_immersive_mode_title);
                        v1_1.setMessage(R.string.melody_common_headset_shoot_earphone_record_immersive_mode_warning);
                        v1_1.setPositiveButton(R.string.melody_ui_got_it, null);
                        this.dialog = v1_1.show();
                    }
                    else if(!v1.isShowing()) {
                        this.dialog.show();
                    }

                    // The flag is set right after showing, so the warning appears at most once per
                    // settings store.
                    MelodyPreferences.getSettingsPreferences().edit().putBoolean(v0_1, true).apply();
                }
            }

            this.hdModePref.setChecked(false);
            v5_1 = 2;
        }

        // Tracking happens only for mark clicks and only when the view model knows the earphone.
        if(v5_1 != 0) {
            EarphoneDTO v5_2 = this.viewModel.getEarphone(this.address);
            if(v5_2 != null) {
                String v0_2 = v5_2.getProductId();
                String v2 = v5_2.getMacAddress();
                String v5_3 = EarCapabilityUtils.getFirmwareVersion(v5_2);
                AppTrackHelper.trackFunClick(v0_2, v2, v5_3, 15, String.valueOf(v5_1));
            }
        }

        return super.onPreferenceTreeClick(preference);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        AppCompatActivity v3 = (AppCompatActivity)this.getActivity();
        // Without an AppCompatActivity host or a toolbar from onCreateView, the action bar is left
        // untouched.
        if(v3 == null) {
            return;
        }

        if(this.toolbar == null) {
            return;
        }

        // The toolbar becomes the action bar with the headset camera title and an up arrow, whose
        // click onOptionsItemSelected handles.
        v3.setSupportActionBar(this.toolbar);
        v3.getSupportActionBar().setTitle(R.string.melody_common_headset_camera_title);
        v3.getSupportActionBar().setDisplayShowTitleEnabled(true);
        v3.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    public final void onStatusChanged(HeadSetStatus status) {
        Logger2.info("HeadSetShootFragment", "onStatusChanged connected=" + status.isDeviceConnected() + " pic=" + status.isTakePhotoOpened() + " record=" + status.isSoundRecordOpened());
        Preference v0 = this.takePhotoPref;
        if(v0 != null) {
            // The take-photo switch follows the device's connection and photo state directly.
            v0.setEnabled(status.isDeviceConnected());
            this.takePhotoPref.setChecked(status.isTakePhotoOpened());
        }

        v0 = this.binauralRecordPref;
        if(v0 != null) {
            // The binaural switch's checked and clickable state is decided after the filter check,
            // in FragmentCallback mode 1; only its enabled state is set here.
            v0.setEnabled(status.isDeviceConnected());
            RenmeZoFilterHelper.getInstance().needFilterAsync(this.address, "soundRecord", new FragmentCallback(this, status, 1));
        }

        EarphoneDTO v4 = this.viewModel.getEarphone(this.address);
        if(v4 != null) {
            String v0_1 = v4.getProductId();
            String v1 = v4.getMacAddress();
            String v4_1 = EarCapabilityUtils.getFirmwareVersion(v4);
            // The flags become 1 or 0 for the event; for example, photo on and recording off gives
            // (1, 0).
            int takePhotoOpened = status.isTakePhotoOpened() ? 1 : 0;
            int soundRecordOpened = status.isSoundRecordOpened() ? 1 : 0;
            // The shoot event is dispatched on the common ForkJoinPool only with a non-empty
            // product id that passes the address check; otherwise a warning is logged instead.
            if(!TextUtils.isEmpty(v0_1) && TrackUtils.isValidEarphoneAddress(v0_1, v1)) {
                ShootRecordEvent event = new ShootRecordEvent(takePhotoOpened, soundRecordOpened, v0_1, v1, v4_1);
                TrackEvent trackEvent = new TrackEvent("melody_fun_shoot", "10610001", null, 4);
                ForkJoinPool.commonPool().execute(new DispatchTask(event, trackEvent, 25));
            }
            else {
                Logger2.log(5, "AppTrackHelper", "trackFunShoot, someone is null, earbudsId: " + v0_1);
            }
        }
    }

    /**
     * Returns whether the mode category is visible after the update, or false if the category is
     * missing. It is visible only when isLeaDisabled is false, both phone flag and whitelist allow
     * immersive, and recordSwitchValue is true. For example, (true, false) with both supported
     * gives visible and true.
     */
    public final boolean updateRecordModeVisibility(boolean recordSwitchValue, boolean isLeaDisabled) {
        // Returns false when the category is missing, which callers treat as hidden and skip
        // restoring the marks.
        if(this.recordModeCategory == null) {
            Logger2.log(6, "HeadSetShootFragment", "updateRecordModeCategoryVisibleState mRecordCategoryModePreference is null!");
            return false;
        }

        Logger2.debug("HeadSetShootFragment", "updateRecordModeCategoryVisibleState recordSwitchValue = " + recordSwitchValue + ", isLeaDisabled = " + isLeaDisabled);
        boolean v1 = true;
        // A true filter result hides the category regardless of the switch value.
        if(isLeaDisabled) {
            Logger2.debug("HeadSetShootFragment", "updateRecordModeCategoryVisibleState lea is open");
            this.recordModeCategory.setVisible(false);
        }
        else {
            boolean v2 = BitUtils.immersiveRecordSupported;
            // Dereferences deviceInfo and its function without null checks, relying on
            // onCreatePreferences having finished the activity when either is missing.
            boolean v5 = EarphoneUtils.isSupported(this.deviceInfo.getFunction().getImmersiveRecord());
            Logger2.debug("HeadSetShootFragment", "updateRecordModeCategoryVisibleState isImmersiveRecordPhoneSupport = " + v2 + ", isImmersiveRecordInWhitelist = " + v5);
            if(!v2 || !v5) {
                this.recordModeCategory.setVisible(false);
            }
            else if(recordSwitchValue) {
                this.recordModeCategory.setVisible(true);
            }
            else {
                this.recordModeCategory.setVisible(false);
            }
        }

        // The result is read back from the preference rather than tracked locally, so it always
        // matches what was just applied.
        if(!this.recordModeCategory.isVisible()) {
            v1 = false;
        }

        return v1;
    }
}
