/*
 * Builds the equalizer settings screen for the earphone whose MAC address arrives in the launching
 * intent. The screen has a group of preset modes taken from the product whitelist and filtered by
 * firmware version, a group of custom EQs loaded from EqRepository, and bass-engine and game-EQ
 * switches. onCreate finds the preferences, checks the intent, fills both groups through
 * refreshModeList and refreshCustomEqList, and subscribes the LiveData observers; onCreateView and
 * onViewCreated then wire up the toolbar and bottom navigation. Taps go through
 * onPreferenceTreeClick, the two listener fields and onPreferenceChange, which select an EQ, open
 * EqAdjustDialog or send a device command, each first passing a game-sound mutex dialog when that
 * applies. The shared editMode field decides whether clicks select an EQ or mark rows for
 * deletion.
 */
package app.earphone;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceGroup;
import androidx.preference.TwoStatePreference;
import androidx.recyclerview.widget.RecyclerView;

import com.garberex.appcompat.edittext.COUIEditText;
import com.garberex.appcompat.preference.COUIPreferenceCategory;
import com.garberex.appcompat.preference.COUISwitchPreference;
import com.oplus.melody.model.repository.earphone.EarCapabilityUtils;
import com.oplus.melody.model.repository.earphone.EarphoneRepository;
import com.oplus.melody.model.repository.earphone.SetCommandDTO;
import com.oplus.melody.ui.component.detail.equalizer.AddCustomEqPreference;
import com.oplus.melody.ui.component.detail.equalizer.CustomEqPreference;
import com.oplus.melody.ui.widget.MelodyBassEngineSeekBarPreference;
import com.oplus.melody.ui.widget.MelodyCompatCheckBox;
import com.oplus.melody.ui.widget.MelodyCompatNavigationView;
import com.oplus.melody.ui.widget.MelodyCompatToolbar;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;
import java.util.function.Function;

import com.garberex.appcompat.dialog.app.AlertDialogBuilder;
import capsule.ActionRunnable;
import app.common.NameNumberFunction;
import app.zaldario.WhitelistRepository;
import app.event.EarphoneDisplayMapper;
import app.event.ZalleDorMapper;
import app.event.EarphoneMapper;
import app.gamesound.GameSetViewModel;
import app.gamesound.GameSoundMutexHelper;
import app.livedata.LiveDataExtensionsKt;
import app.livedata.MelodyThreads;
import app.melody.eq.BassEngineState;
import app.melody.eq.EqData;
import app.melody.eq.EqRepository;
import app.track.AppTrackHelper;
import app.ui.PreferenceUtils;
import livedata.LiveDataUtils;
import livedata.EarphoneLiveData;
import androidx.lifecycle.ViewModelProvider;
import btsdk.util.BtsdkUtils;
import diagnosis.ProductConfig;
import theme.DarkModeUtils;
import multiselect.DismissListener;
import obtatix.ui.ObtaTixClickListener;
import logging.LogBuilder;
import ui.base.BluetoothPreferenceFragment;
import util.AppContext;
import util.DeviceCheck;
import util.IntentUtils;
import util.LayoutUtils;
import util.Logger2;
import util.NamePrefixPredicate;

public class CustomEqFragment extends BluetoothPreferenceFragment implements Preference.OnPreferenceChangeListener {
    public static final String TAG = "CustomEqFragment";
    /** Band center frequencies in Hz. */
    public static final int[] FREQUENCIES = {62, 250, 1000, 4000, 8000, 16000};
    /**
     * Holds the list container view, which exitEditMode resets to zero padding.
     */
    public View customCategory;
    /**
     * The delete item in the bottom navigation. It is enabled in edit mode only while at least one
     * custom row is checked.
     */
    public MenuItem deleteMenuItem;
    /**
     * Taken from the select_all action view in onCreateOptionsMenu, so it stays null until the
     * menu is inflated. onPreferenceTreeClick sets its state to 0 when not every row is checked
     * and to 2 when all are.
     */
    public MelodyCompatCheckBox selectAllCheckBox;
    /**
     * At most one adjust dialog is open at a time: each opener checks isShowing first, and row
     * clicks are refused while it is open.
     */
    public EqAdjustDialog eqAdjustDialog;
    public AlertDialog alertDialog;
    public MelodyCompatNavigationView navigationView;
    public String productId;
    public String macAddress;
    public String deviceName;
    /**
     * Preset modes from getAvailableEqModes. When this is null, refreshModeList returns early and
     * taps on the mode group send no device command.
     */
    public ArrayList<ProductConfig.EqModeInfo> eqModes;
    /**
     * Set from the repository's equalizer mode type through DetailFragment.findSelectedIndex, with
     * 0 as the default. refreshModeList passes it to getModeName to find the checked preset, and
     * onDestroy reports it.
     */
    public int selectedModeIndex;
    public int toolbarTitleHeight;
    public int bottomNavHeight;
    /**
     * The custom EQ shown in the adjust dialog. onBandChanged writes band values straight into its
     * dB array.
     */
    public EqData currentEq;
    /**
     * Custom EQs for this device. Their order in the list decides which custom row shows which
     * entry.
     */
    public List<EqData> eqList;
    public String treblePlusTitle;
    /**
     * -1 means no entry, including while a new custom EQ is being added. Otherwise it is the eqId
     * of the chosen custom EQ or the index of the chosen preset.
     */
    public int selectedEqId;
    /**
     * The debounced save for the adjust dialog. Each band change cancels it and posts a new one.
     */
    public SaveEqRunnable pendingSaveTask;
    public EarphoneLookup bassEngineViewModel;
    public EarphoneViewModel gameEqViewModel;
    public GameSetViewModel gameSoundViewModel;
    public COUIPreferenceCategory modeCategory;
    public COUIPreferenceCategory availableEqLayout;
    public AddCustomEqPreference addCustomPref;
    public COUISwitchPreference bassEngineSwitch;
    public COUIPreferenceCategory bassEngineCategory;
    public COUIPreferenceCategory gameEqCategory;
    public COUISwitchPreference gameEqSwitch;
    public MelodyBassEngineSeekBarPreference bassEngineSeekBar;
    public TextView toolbarTitle;
    public MelodyCompatToolbar toolbar = null;
    /**
     * 1 is normal selection mode and 2 is multi-select delete mode. Only enterEditMode and
     * exitEditMode change it.
     */
    public int editMode = 1;
    /**
     * False only for the moment onPreferenceTreeClick sets the select-all state in code.
     */
    public boolean selectAllListening = true;
    public List<EqData> eqListBuffer = new ArrayList<>();
    /**
     * The latest device command. Every sender cancels the previous future before storing its own,
     * so only one request is tracked at a time.
     */
    public CompletableFuture<SetCommandDTO> pendingRequest = null;
    /**
     * Defaults to 3 and is replaced in onCreate by the whitelist's custom EQ limit when a function
     * config exists.
     */
    public int customEqMax = 3;
    /**
     * isGameSoundValid needs both this flag and isGameSoundEnabled. Both start false, so no mutex
     * dialog can appear until something sets them.
     */
    public boolean isGameSoundSupported = false;
    public boolean isGameSoundEnabled = false;
    /**
     * Passed as it stands to every GameSoundMutexHelper.showMutexDialog call.
     */
    public boolean isGameSoundPending = false;
    public AlertDialog editNameDialog = null;
    public boolean isDialogShowing = false;
    public boolean isEditingName = false;
    public Integer pendingValue = null;
    public Runnable pendingTask = null;
    public Runnable delayedTask = null;

    /**
     * Attached to every CustomEqPreference row in both groups. Returning false vetoes the
     * check-state change.
     */
    public Preference.OnPreferenceChangeListener eqChangeListener = new Preference.OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            StringBuilder sb = LogBuilder.of("mEqPreferenceChangeListener isGameSoundValid():");
            Logger2.debug(TAG, sb.append(isGameSoundValid()).append(" mMode:").append(editMode)
                    .append(" newValue:").append(newValue).toString());
            if (gameSoundViewModel != null && preference instanceof TwoStatePreference) {
                TwoStatePreference toCheck = (TwoStatePreference) preference;
                // Only checking a row (newValue true) in normal mode is gated; unchecking, or any
                // change while game sound is not valid, returns true at the end.
                if (editMode == 1 && isGameSoundValid() && (Boolean) newValue) {
                    if (GameSoundMutexHelper.isMutexEnabled(macAddress)) {
                        GameSoundMutexHelper.showMutexDialog(requireContext(), gameSoundViewModel, macAddress, isGameSoundPending, 1,
                                new GameSoundMutexHelper.MutexDialogListener() {
                                    @Override
                                    public void onCancel() {
                                        String str = productId;
                                        String str2 = macAddress;
                                        String safeFirmwareVersion = EarCapabilityUtils.getFirmwareVersion(EarphoneRepository.getInstance().getEarphoneByAddress(macAddress));
                                        // Integer.toHexString(1) is "1", so the tracked detail is
                                        // "10" when the user cancels and "11" when the user
                                        // confirms. 51 is the event id shared by every mutex
                                        // dialog here.
                                        AppTrackHelper.trackFunClick(str, str2, safeFirmwareVersion, 51, Integer.toHexString(1) + "0");
                                    }

                                    @Override
                                    public void onConfirm() {
                                        Logger2.debug(TAG, "clickEqPreference safeCloseGameSound ok");
                                        // The original change was vetoed by returning false, so
                                        // onConfirm updates the selection and then applies the
                                        // check itself.
                                        updateEqSelection(preference);
                                        toCheck.setChecked((Boolean) newValue);
                                        String str = productId;
                                        String str2 = macAddress;
                                        String safeFirmwareVersion = EarCapabilityUtils.getFirmwareVersion(EarphoneRepository.getInstance().getEarphoneByAddress(macAddress));
                                        AppTrackHelper.trackFunClick(str, str2, safeFirmwareVersion, 51, Integer.toHexString(1) + "1");
                                    }
                                });
                        // Keeps the old checked state while the dialog waits for the user's
                        // answer.
                        return false;
                    }
                }
            }
            return true;
        }
    };

    /**
     * The widget click listener on custom EQ rows. It reads the row from the view's tag and
     * ignores clicks whose tag is not a CustomEqPreference.
     */
    public View.OnClickListener eqClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Object tag = view.getTag();
            if (tag instanceof CustomEqPreference) {
                CustomEqPreference preference = (CustomEqPreference) tag;
                // Uses the same mutex gate as eqChangeListener. With no gameSoundViewModel, or
                // when game sound is not valid, the row is selected at once at the end.
                if (gameSoundViewModel != null && isGameSoundValid()) {
                    if (GameSoundMutexHelper.isMutexEnabled(macAddress)) {
                        GameSoundMutexHelper.showMutexDialog(requireContext(), gameSoundViewModel, macAddress, isGameSoundPending, 1,
                                new GameSoundMutexHelper.MutexDialogListener() {
                                    @Override
                                    public void onCancel() {
                                        String str = productId;
                                        String str2 = macAddress;
                                        String safeFirmwareVersion = EarCapabilityUtils.getFirmwareVersion(EarphoneRepository.getInstance().getEarphoneByAddress(macAddress));
                                        AppTrackHelper.trackFunClick(str, str2, safeFirmwareVersion, 51, Integer.toHexString(1) + "0");
                                    }

                                    @Override
                                    public void onConfirm() {
                                        Logger2.debug(TAG, "clickEqPreferenceWidget safeCloseGameSound ok");
                                        CustomEqFragment.selectEqPreference(CustomEqFragment.this, preference);
                                        String str = productId;
                                        String str2 = macAddress;
                                        String safeFirmwareVersion = EarCapabilityUtils.getFirmwareVersion(EarphoneRepository.getInstance().getEarphoneByAddress(macAddress));
                                        AppTrackHelper.trackFunClick(str, str2, safeFirmwareVersion, 51, Integer.toHexString(1) + "1");
                                    }
                                });
                        return;
                    }
                }
                CustomEqFragment.selectEqPreference(CustomEqFragment.this, preference);
            }
        }
    };

    /**
     * Static so the anonymous click listener can call it. It does nothing when the row is already
     * checked. Otherwise it checks the row and unchecks every other row in both groups; when the
     * row carries EqData it records the id and selects that EQ in the repository. Unlike
     * updateEqSelection, it opens no adjust dialog and sends no preset command.
     */
    public static void selectEqPreference(CustomEqFragment customEqFragment, CustomEqPreference customEqPreference) {
        if (!customEqPreference.isChecked()) {
            int i = 0;
            customEqPreference.setChecked(true);
            // Every child of the mode group is cast to CheckBoxPreference, so that group must hold
            // only checkbox rows.
            for (int i10 = 0; i10 < customEqFragment.modeCategory.getPreferenceCount(); i10++) {
                Preference pref = customEqFragment.modeCategory.getPreference(i10);
                if (customEqPreference != pref) {
                    ((CheckBoxPreference) pref).setChecked(false);
                }
            }
            // The custom group also holds the add entry, so only CheckBoxPreference children are
            // unchecked here.
            while (i < customEqFragment.availableEqLayout.getPreferenceCount()) {
                Preference pref = customEqFragment.availableEqLayout.getPreference(i);
                if ((pref instanceof CheckBoxPreference) && customEqPreference != pref) {
                    ((CheckBoxPreference) pref).setChecked(false);
                }
                i++;
            }
            Object obj = customEqPreference.eqData;
            if (obj instanceof EqData) {
                EqData eqData = (EqData) obj;
                customEqFragment.selectedEqId = eqData.getEqId();
                // Uses flag 2, as SaveEqRunnable does for an existing entry; onApply uses 1 when
                // it creates a new custom EQ.
                EqRepository.getInstance().setEqInfo(customEqFragment.macAddress, eqData, 2);
            }
        }
    }

    /**
     * Opens the bottom-sheet rename dialog prefilled with the given name. The save button gets a
     * null listener through the builder and its real handler after show(), which replaces
     * AlertDialog's own click handling, so the dialog closes only if that handler dismisses it.
     */
    public static void showEditNameDialog(CustomEqFragment customEqFragment, String str) {
        AlertDialogBuilder builder = new AlertDialogBuilder(customEqFragment.getActivity(), com.coloros.oppopods.R.style.COUIAlertDialog_BottomAssignment);
        builder.setView(com.coloros.oppopods.R.layout.melody_ui_custom_equalizer_edit_name);
        builder.setTitle(com.coloros.oppopods.R.string.melody_ui_equalizer_custom_edit_name_title);
        builder.setNegativeButton(com.coloros.oppopods.R.string.melody_ui_common_cancel, new EqDialogClickListener(customEqFragment, 1));
        builder.setPositiveButton(com.coloros.oppopods.R.string.melody_ui_save, null);
        // The field is assigned before the findViewById calls below, because the dialog's views
        // exist only once it is shown.
        AlertDialog dialog = customEqFragment.editNameDialog = builder.show();
        // Cleared by the DismissListener set on the next line.
        customEqFragment.isEditingName = true;
        dialog.setOnDismissListener(new DismissListener(customEqFragment, 4));
        COUIEditText cOUIEditText = (COUIEditText) customEqFragment.editNameDialog.findViewById(com.coloros.oppopods.R.id.edit_custom_equalizer_name);
        Button button = (Button) customEqFragment.editNameDialog.findViewById(android.R.id.button1);
        // If the layout has no positive button, the save action is never wired up.
        if (button != null) {
            button.setOnClickListener(new ObtaTixClickListener(customEqFragment, cOUIEditText, 1));
        }
        int themeColor = DarkModeUtils.getAttrColor(customEqFragment.getContext(), com.coloros.oppopods.R.attr.couiColorPrimary);
        if (cOUIEditText != null) {
            // The input is limited by a MaxLengthFilter given 1024.
            cOUIEditText.setFilters(new InputFilter[]{new MaxLengthFilter(1024)});
            // The watcher is added before setText, so it also runs for the prefilled name and can
            // set the save button's state from the start.
            cOUIEditText.addTextChangedListener(new EditNameTextWatcher(customEqFragment, cOUIEditText, button, themeColor));
            cOUIEditText.setText(str);
            cOUIEditText.setSelection(cOUIEditText.getSelectionEnd());
            cOUIEditText.postDelayed(new ActionRunnable(cOUIEditText, 11), 100L);
        }
    }

    @Override
    public void onCreatePreferences(Bundle bundle, String rootKey) {
        // Inflates the XML whose keys onCreate looks up; those lookups fail unless this runs
        // first.
        addPreferencesFromResource(com.coloros.oppopods.R.xml.melody_ui_equalizer_preference);
    }

    /**
     * Called from onPreferenceTreeClick in normal mode and from a confirmed mutex dialog. It
     * unchecks every other row and then branches on the tapped row's parent group: a custom row is
     * selected and opened for adjustment, while a preset row is sent to the earphone as a mode
     * index.
     */
    public final void updateEqSelection(Preference preference) {
        for (int i = 0; i < this.modeCategory.getPreferenceCount(); i++) {
            Preference pref = this.modeCategory.getPreference(i);
            if (preference != pref) {
                ((CheckBoxPreference) pref).setChecked(false);
            }
        }
        for (int i = 0; i < this.availableEqLayout.getPreferenceCount(); i++) {
            Preference pref = this.availableEqLayout.getPreference(i);
            if (pref instanceof CheckBoxPreference && preference != pref) {
                ((CheckBoxPreference) pref).setChecked(false);
            }
        }
        if (preference.getParent() == this.availableEqLayout) {
            Object obj = ((CustomEqPreference) preference).eqData;
            if (obj instanceof EqData) {
                EqData eqData = (EqData) obj;
                this.selectedEqId = eqData.getEqId();
                EqRepository.getInstance().setEqInfo(this.macAddress, eqData, 2);
                Dialog dialog = this.eqAdjustDialog;
                // Prevents a second adjust dialog from stacking, and avoids building one without
                // an activity.
                if ((dialog == null || !dialog.isShowing()) && getActivity() != null) {
                    this.currentEq = eqData;
                    // Six bands matching FREQUENCIES, within +6 to -6, the same range onApply
                    // stores for new entries. Starting values come from this EQ's dB array.
                    this.eqAdjustDialog = new EqAdjustDialog(getActivity(), this.currentEq.getName(), 6, -6, FREQUENCIES, this.currentEq.getDbValue(), new EqAdjustListenerImpl(this));
                    this.eqAdjustDialog.show();
                    this.isDialogShowing = true;
                    this.eqAdjustDialog.setOnDismissListener(new EqDialogDismissListener(this, 1));
                }
            }
        } else if (preference.getParent() == this.modeCategory && this.eqModes != null) {
            // The index comes from the row's displayed title, so preset titles must match the
            // names findModeIndex resolves.
            int index = DetailFragment.findModeIndex(getActivity(), this.eqModes, preference.getTitle().toString(), this.deviceName);
            this.selectedEqId = index;
            CompletableFuture<SetCommandDTO> completableFuture = this.pendingRequest;
            if (completableFuture != null) {
                // Cancels the previous command so a fast run of taps leaves only the last one
                // tracked.
                completableFuture.cancel(true);
            }
            this.pendingRequest = EarphoneRepository.getInstance().setDeviceValueAsync(this.macAddress, index);
        }
    }

    /**
     * The order matters: preference lookups come first because every later step and both refresh
     * methods use these fields, and the intent and MAC checks come before any repository use. If
     * either check fails, the activity is closed.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getActivity() == null) {
            Logger2.log(6, TAG, "onCreate getActivity null");
            return;
        }
        setHasOptionsMenu(true);
        this.modeCategory = (COUIPreferenceCategory) findPreference("key_equalizer_list");
        this.availableEqLayout = (COUIPreferenceCategory) findPreference("key_equalizer_list_custom");
        this.addCustomPref = (AddCustomEqPreference) findPreference("key_equalizer_add_custom");
        this.bassEngineSwitch = (COUISwitchPreference) findPreference("key_bass_engine_switch");
        this.bassEngineCategory = (COUIPreferenceCategory) findPreference("key_bass_engine_category");
        this.bassEngineSeekBar = (MelodyBassEngineSeekBarPreference) findPreference("key_bass_engine_seek_bar");
        this.gameEqCategory = (COUIPreferenceCategory) findPreference("key_game_equalizer_category");
        this.gameEqSwitch = (COUISwitchPreference) findPreference("key_game_equalizer_switch");

        Intent intent = getActivity().getIntent();
        if (intent == null) {
            Logger2.log(6, TAG, "onCreate intent is null");
            finishActivity();
            return;
        }
        // Starts with no selected EQ until a tap or the repository sets one.
        this.selectedEqId = -1;
        treblePlusTitle = getString(com.coloros.oppopods.R.string.melody_ui_equalizer_treble_plus);
        productId = IntentUtils.getStringExtra(intent, "product_id");
        macAddress = IntentUtils.getStringExtra(intent, "device_mac_info");
        deviceName = IntentUtils.getStringExtra(intent, "device_name");
        // BluetoothAdapter.checkBluetoothAddress returns false for null and for anything other
        // than six colon-separated uppercase hex pairs.
        if (!BluetoothAdapter.checkBluetoothAddress(macAddress)) {
            StringBuilder builder = LogBuilder.of("onCreate mMacAddress is invalid, addr: ");
            Logger2.log(6, TAG, builder.append(Logger2.maskAddress(macAddress)).toString());
            finishActivity();
            return;
        }
        // The game-sound view model is created only on game-sound devices whose whitelist lists
        // game sound. Otherwise gameSoundViewModel stays null, and every mutex gate in this class
        // is skipped because each one first checks it for null.
        if (DeviceCheck.isGameSoundDevice(getActivity()) || DeviceCheck.isGameSoundPadDevice(getActivity())) {
            ProductConfig whitelist = WhitelistRepository.getInstance().getWhitelistByKey(productId, deviceName);
            if (whitelist != null && whitelist.getFunction() != null && !BtsdkUtils.isEmptyOrNull(whitelist.getFunction().getGameSoundList())) {
                gameSoundViewModel = new ViewModelProvider(this).get(GameSetViewModel.class);
                gameSoundViewModel.observeLowLatency(macAddress).observe(this, new RecommendEqObserver(this, 0));
                gameSoundViewModel.observeGameSoundInfo(macAddress).observe(this, new CustomEqDataObserver(this, 0));
                gameSoundViewModel.observePendingStatus(macAddress).observe(this, new EqStateObserver(this, 0));
            }
        }

        ProductConfig whitelist = WhitelistRepository.getInstance().getWhitelistByKey(productId, deviceName);
        ProductConfig.FunctionConfig function;
        // Falls back to 3 when there is no whitelist entry or function config.
        int customEqMax;
        if (whitelist != null && (function = whitelist.getFunction()) != null) {
            customEqMax = function.getCustomEqMax();
        } else {
            customEqMax = 3;
        }
        this.customEqMax = customEqMax;
        this.eqModes = getAvailableEqModes();
        // The default of 0 applies when the repository's mode type is not found among eqModes.
        this.selectedModeIndex = DetailFragment.findSelectedIndex(this.eqModes, EqRepository.getInstance().getEqualizerModeType(macAddress), 0);
        // Must run after eqModes and selectedModeIndex are set, because it reads both.
        refreshModeList();
        LiveDataUtils.toEarphoneLiveData(LiveDataExtensionsKt.mapOnMainThread(PreferenceUtils.findDevice(macAddress), EarphoneDisplayMapper.RECOMMEND_STATE)).observe(this, new RecommendEqObserver(this, 1));
        this.eqList = EqRepository.getInstance().getEqInfoList(macAddress);
        // Builds the custom rows from the eqList loaded just above.
        refreshCustomEqList();
        ProductConfig whitelist2 = WhitelistRepository.getInstance().getWhitelistByKey(productId, deviceName);
        // The bass engine section is shown only when the whitelist flag equals 1, the earphone is
        // known, and its capability reports bass engine support.
        if (whitelist2 != null && whitelist2.getFunction() != null && whitelist2.getFunction().getBassEngineSupport() == 1
                && EarphoneRepository.getInstance().getEarphoneByAddress(macAddress) != null
                && EarCapabilityUtils.supportsBassEngine(EarphoneRepository.getInstance().getEarphoneByAddress(macAddress).getEarCapability())) {
            this.bassEngineCategory.setVisible(true);
            this.bassEngineSwitch.setOnPreferenceChangeListener(this);
            // Created only in this branch. setBassEngineEnable reads it, and that method is
            // reachable only through bassEngineSwitch, whose listener is also set only here.
            this.bassEngineViewModel = new ViewModelProvider(this).get(EarphoneLookup.class);
            EqRepository.getInstance().requestEqDetail(macAddress);
            String address = macAddress;
            // This observer and the bass-engine value observer use the activity's lifecycle, not
            // the fragment's.
            LiveDataUtils.toEarphoneLiveData(LiveDataExtensionsKt.mapOnMainThread(LiveDataUtils.toEarphoneLiveData(EarphoneRepository.getInstance().observeEarphone(address)), EarphoneStatus::new))
                    .observe(requireActivity(), new CustomEqDataObserver(this, 2));
            String bassAddress = macAddress;
            EarphoneLiveData<BassEngineState> bassEngineValue = EqRepository.getInstance().getBassEngineValueLiveData(bassAddress);
            LiveDataUtils.toEarphoneLiveData(bassEngineValue).observe(requireActivity(), new EqStateObserver(this, 1));
            this.bassEngineSeekBar.bassEngineListener = new BassEngineCheckListener(this);
        } else {
            // Hides the whole section, so the switch never receives this fragment as its listener.
            this.bassEngineCategory.setVisible(false);
        }
        EqRepository.getInstance().observeEqInfo(macAddress).observe(this, new CustomEqDataObserver(this, 1));
        ProductConfig whitelist3 = WhitelistRepository.getInstance().getWhitelistByKey(productId, deviceName);
        // Shows the game EQ section only when the whitelist lists game EQ packages. Otherwise its
        // visibility stays as the XML defines it.
        if (whitelist3 != null && !BtsdkUtils.isEmptyOrNull(whitelist3.getFunction().getGameEqPkgList())) {
            this.gameEqCategory.setVisible(true);
        }
        // The listener is attached even when the section is not shown.
        this.gameEqSwitch.setOnPreferenceChangeListener(this);
        this.gameEqViewModel = new ViewModelProvider(this).get(EarphoneViewModel.class);
        String address = macAddress;
        LiveDataUtils.toEarphoneLiveData(LiveDataExtensionsKt.mapOnMainThread(LiveDataUtils.toEarphoneLiveData(EarphoneRepository.getInstance().observeEarphone(address)), EarphoneMapper.CALIBRATION_MAPPER))
                .observe(requireActivity(), new CustomEqDataObserver(this, 3));
    }

    /**
     * Closes the host activity, or only logs when the fragment is detached.
     */
    public final void finishActivity() {
        if (getActivity() == null) {
            Logger2.log(6, TAG, "finish error");
            return;
        }
        getActivity().finish();
    }

    /**
     * The fragment is the change listener only for the bass engine and game EQ switches. Any other
     * key falls through and returns true. Returning false from the bass engine path keeps the
     * switch unchanged while the mutex dialog is open.
     */
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        String key = preference.getKey();
        if (!key.equals("key_game_equalizer_switch")) {
            if (key.equals("key_bass_engine_switch")) {
                if (this.gameSoundViewModel != null && isGameSoundValid()) {
                    String address = this.macAddress;
                    // Mutex with game sound only applies to these host packages.
                    boolean mutexEnabled;
                    // Unlike the other gates, which call isMutexEnabled, this one reads
                    // GameSoundMutexHelper.mutexStatus only when the app runs under one of two
                    // host package names.
                    if ("com.heytap.headset".equals(AppContext.context.getPackageName())
                            || "com.oneplus.twspods".equals(AppContext.context.getPackageName())) {
                        Boolean enabled = GameSoundMutexHelper.mutexStatus.get(address);
                        // An address with no entry in the map counts as not mutex-enabled.
                        mutexEnabled = enabled != null ? enabled : false;
                    } else {
                        mutexEnabled = false;
                    }
                    if (mutexEnabled) {
                        GameSoundMutexHelper.showMutexDialog(requireContext(), gameSoundViewModel, macAddress, isGameSoundPending, 3,
                                new GameSoundMutexHelper.MutexDialogListener() {
                                    @Override
                                    public void onCancel() {
                                        String trackPkg = productId;
                                        String trackMac = macAddress;
                                        String trackFw = EarCapabilityUtils.getFirmwareVersion(EarphoneRepository.getInstance().getEarphoneByAddress(macAddress));
                                        AppTrackHelper.trackFunClick(trackPkg, trackMac, trackFw, 51, Integer.toHexString(3) + "0");
                                    }

                                    @Override
                                    public void onConfirm() {
                                        Logger2.debug(TAG, "setBassEngineEnable safeCloseGameSound ok");
                                        // Sends the new state only after the user agrees to close
                                        // game sound.
                                        setBassEngineEnable(macAddress, (Boolean) newValue);
                                        String trackPkg = productId;
                                        String trackMac = macAddress;
                                        String trackFw = EarCapabilityUtils.getFirmwareVersion(EarphoneRepository.getInstance().getEarphoneByAddress(macAddress));
                                        AppTrackHelper.trackFunClick(trackPkg, trackMac, trackFw, 51, Integer.toHexString(3) + "1");
                                    }
                                });
                        return false;
                    }
                }
                // Reached when there is no game-sound model, when game sound is not valid, or when
                // the mutex is off.
                setBassEngineEnable(this.macAddress, (Boolean) newValue);
            }
        } else {
            String address = this.macAddress;
            boolean enable = (Boolean) newValue;
            CompletableFuture<SetCommandDTO> completableFuture = this.pendingRequest;
            if (completableFuture != null) {
                completableFuture.cancel(true);
            }
            // The future is stored before the callbacks are attached, so the next toggle can
            // cancel it.
            CompletableFuture<SetCommandDTO> future = EarphoneRepository.getInstance().setFunctionEnabled(address, 33, enable);
            this.pendingRequest = future;
            future.thenAccept(new GameEqSetResultConsumer(this, enable)).exceptionally(new GameEqErrorHandler(this));
        }
        return true;
    }

    /**
     * Returns the whitelist's equalizer mode list with modes that need newer firmware removed.
     * With no config or function config the result is an empty list; it can be null when the
     * function config has none. The cast assumes that list is an ArrayList at runtime.
     */
    public ArrayList<ProductConfig.EqModeInfo> getAvailableEqModes() {
        ArrayList<ProductConfig.EqModeInfo> eqModeInfoList = new ArrayList<>();
        ProductConfig config = WhitelistRepository.getInstance().getWhitelistByKey(this.productId, this.deviceName);
        if (config != null) {
            ProductConfig.FunctionConfig functionConfig = config.getFunction();
            if (functionConfig != null) {
                eqModeInfoList = (ArrayList<ProductConfig.EqModeInfo>) functionConfig.getEqualizerMode();
            }
        }

        // 根据固件版本过滤支持的音效模式。
        if (eqModeInfoList != null && EarphoneRepository.getInstance().getEarphoneByAddress(macAddress) != null) {
            // Firmware version rules: with three dotted parts, the first two numbers are used; if
            // either is 0 the other is taken, otherwise the smaller. For example, "12.3.1" gives
            // 3, "0.15.2" gives 15 and "7.0.4" gives 7. With any other part count the first part
            // is parsed, so "20" gives 20 and "4.1" gives 4. A null firmware version leaves 0.
            int version = 0;
            try {
                String firmwareVersion = EarCapabilityUtils.getFirmwareVersion(EarphoneRepository.getInstance().getEarphoneByAddress(macAddress));
                String[] parts = null;
                if (firmwareVersion != null) {
                    parts = firmwareVersion.split("\\.");
                }
                if (parts != null) {
                    if (parts.length == 3) {
                        int firstNum = Integer.parseInt(parts[0]);
                        int secondNum = Integer.parseInt(parts[1]);
                        if (firstNum == 0 || secondNum == 0) {
                            version = (firstNum == 0) ? secondNum : firstNum;
                        } else {
                            version = Math.min(firstNum, secondNum);
                        }
                    } else {
                        version = Integer.parseInt(parts[0]);
                    }
                }
                Logger2.info(TAG, "earphone version " + version);

                // With version 0, every mode that has a non-zero minimum is removed.
                for (Iterator<ProductConfig.EqModeInfo> it = eqModeInfoList.iterator(); it.hasNext(); ) {
                    ProductConfig.EqModeInfo modeInfo = it.next();
                    // A minimum of 0 means the mode has no firmware limit. For example, a minimum
                    // of 5 with version 3 is removed, while a minimum of 3 with version 3 is kept.
                    if (modeInfo.getMinFirmVersion() != 0 && modeInfo.getMinFirmVersion() > version) {
                        // Removing through the iterator avoids ConcurrentModificationException
                        // during the loop.
                        it.remove();
                    }
                }
            } catch (Exception e) {
                // A part that is not a number, such as "1a.2.3", throws before the loop, so the
                // list comes back unfiltered.
                Logger2.log(6, TAG, "parse version info", e);
            }
        }
        return eqModeInfoList;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        // Inflates with the activity's MenuInflater, not the one passed in. Because onViewCreated
        // installs the toolbar as the support action bar, these items appear in toolbar.getMenu(),
        // which is where enterEditMode and exitEditMode look for them.
        requireActivity().getMenuInflater().inflate(com.coloros.oppopods.R.menu.melody_ui_equalizer_menu, menu);
        // select_all stays hidden until enterEditMode shows it.
        menu.findItem(com.coloros.oppopods.R.id.select_all).setVisible(false);
        MenuItem findItem = menu.findItem(com.coloros.oppopods.R.id.select_all);
        this.selectAllCheckBox = (MelodyCompatCheckBox) findItem.getActionView().findViewById(com.oplus.anim.R.id.checkbox);
        // The select-all checkbox gets a BassEngineCheckListener built on this fragment, the same
        // listener class the bass engine seek bar uses.
        this.selectAllCheckBox.setOnStateChangeListener(new BassEngineCheckListener(this));
    }

    /**
     * True only when game sound is both supported and enabled. Both flags start false.
     */
    public final boolean isGameSoundValid() {
        return this.isGameSoundSupported && this.isGameSoundEnabled;
    }

    /**
     * Builds the preference list view and adds this screen's toolbar and bottom delete navigation.
     * The fields it sets are read by the edit-mode methods and by onViewCreated, so it must run
     * before them.
     */
    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = super.onCreateView(layoutInflater, viewGroup, bundle);
        RecyclerView recyclerView = getListView();
        if (recyclerView != null) {
            recyclerView.setNestedScrollingEnabled(true);
        }
        this.toolbar = view.findViewById(com.coloros.oppopods.R.id.tool_bar);
        // On tablet or foldable layouts the list gets equal start and end margins. This assumes
        // list_container is a FrameLayout inside a CoordinatorLayout.
        if (LayoutUtils.isTabletLayout(requireActivity()) || LayoutUtils.isFoldableLayout(requireActivity())) {
            ViewGroup listViewContainer = view.findViewById(android.R.id.list_container);
            CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) ((FrameLayout) listViewContainer).getLayoutParams();
            int margin = (int) getResources().getDimension(com.coloros.oppopods.R.dimen.melody_ui_finddevice_layout_margin_left_in_magic);
            params.setMarginStart(margin);
            params.setMarginEnd(margin);
        }
        this.toolbarTitleHeight = getResources().getDimensionPixelOffset(com.coloros.oppopods.R.dimen.melody_ui_toolbar_title_medium_height);
        this.bottomNavHeight = getResources().getDimensionPixelOffset(com.coloros.oppopods.R.dimen.melody_ui_bottom_tool_navigation_height);
        this.customCategory = view.findViewById(android.R.id.list_container);
        this.toolbarTitle = view.findViewById(com.coloros.oppopods.R.id.toolbar_title);
        MelodyCompatNavigationView bottomNav = view.findViewById(com.coloros.oppopods.R.id.navigation_tool);
        this.navigationView = bottomNav;
        this.deleteMenuItem = bottomNav.getMenu().findItem(com.coloros.oppopods.R.id.navigation_delete);
        // 8 is View.GONE. The title and bottom navigation stay hidden until enterEditMode makes
        // them visible with 0, View.VISIBLE.
        this.toolbarTitle.setText("");
        this.toolbarTitle.setVisibility(8);
        this.navigationView.setVisibility(8);
        // The delete item's click handling is set up once here; deleteMenuItem.setEnabled controls
        // whether it can fire.
        this.deleteMenuItem.setOnMenuItemClickListener(new EqDeleteMenuListener(this));
        return view;
    }

    /**
     * Sends function 29 with the new state, cancelling any earlier command first. A cancelled
     * earlier future completes its own chain with a CancellationException, so its exceptionally
     * handler logs it.
     */
    public final void setBassEngineEnable(String address, boolean enable) {
        CompletableFuture<SetCommandDTO> completableFuture = this.pendingRequest;
        if (completableFuture != null) {
            completableFuture.cancel(true);
        }
        CompletableFuture<SetCommandDTO> future = EarphoneRepository.getInstance().setFunctionEnabled(address, 29, enable);
        this.pendingRequest = future;
        future.thenAccept(new Consumer<SetCommandDTO>() {
            @Override
            public void accept(SetCommandDTO result) {
                // Status 0 counts as success, and only then is event 35 tracked, with detail "1"
                // for on and "0" for off.
                if (result.getSetCommandStatus() == 0) {
                    Logger2.info(TAG, "set setBassEngineCommand succeed ");
                    String trackPkg = productId;
                    String trackMac = macAddress;
                    String trackFw = EarCapabilityUtils.getFirmwareVersion(bassEngineViewModel.getEarphone(trackMac));
                    AppTrackHelper.trackFunClick(trackPkg, trackMac, trackFw, 35, String.valueOf(enable ? 1 : 0));
                } else {
                    Logger2.info(TAG, "set setBassEngineCommand failed ");
                }
            }
        }).exceptionally(new Function<Throwable, Void>() {
            @Override
            public Void apply(Throwable throwable) {
                Logger2.log(6, TAG, "set setBassEngineEnable", throwable);
                // Returning null turns the failure into a completed Void, so no exception
                // propagates further.
                return null;
            }
        });
    }

    /**
     * Reports the final equalizer choice for analytics when the fragment is destroyed. For
     * example, selectedModeIndex 4 reports 4, while 0 or any negative value reports 99. The count
     * sent is the number of custom EQs, or 0 when eqList is null.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        List<EqData> list = this.eqList;
        int size = list != null ? list.size() : 0;
        int modeType = this.selectedModeIndex;
        // 99 marks a custom EQ as the active mode.
        int reportedMode = modeType > 0 ? modeType : 99;
        String dbValues;
        // Only when selectedModeIndex is 0 and custom EQs exist is the first entry marked selected
        // looked up, and its dB array is sent as text such as "[3, 0, -2, 0, 1, 6]".
        if (modeType == 0 && size > 0) {
            for (int i = 0; i < this.eqList.size(); i++) {
                if (this.eqList.get(i).getIsSelected() == 1) {
                    dbValues = Arrays.toString(this.eqList.get(i).getDbValue());
                    AppTrackHelper.trackFunEqualizer(productId, macAddress, EarCapabilityUtils.getFirmwareVersion(EarphoneRepository.getInstance().getEarphoneByAddress(macAddress)), reportedMode, size, dbValues);
                    // Returns early so exactly one report is sent.
                    return;
                }
            }
        }
        // An empty dB string is sent when a preset is active, when there are no custom EQs, or
        // when no custom EQ is marked selected.
        dbValues = "";
        AppTrackHelper.trackFunEqualizer(productId, macAddress, EarCapabilityUtils.getFirmwareVersion(EarphoneRepository.getInstance().getEarphoneByAddress(macAddress)), reportedMode, size, dbValues);
    }

    /**
     * Opens the adjust dialog for a new custom EQ with a default name made of the title prefix
     * plus the next number. For example, if the highest matching name is the prefix plus "7", the
     * new name ends in "8". BigInteger keeps very long digit runs such as "99999999999" from
     * overflowing, giving "100000000000". With no matching name the suffix is "1".
     */
    public final void showAddEqDialog() {
        String prefix = getString(com.coloros.oppopods.R.string.melody_ui_equalizer_custom_title);
        List<EqData> eqList = this.eqList;
        Optional<EqData> maxBy;
        String suffix;
        if (eqList != null && (maxBy = eqList.stream().filter(new NamePrefixPredicate(prefix, 1))
                .max(Comparator.comparing(new NameNumberFunction(prefix, 10)))).isPresent()) {
            // Parses the text after the prefix, which only works if the predicate admits names
            // whose suffix is a number.
            suffix = new BigInteger(maxBy.get().getName().substring(prefix.length())).add(BigInteger.ONE).toString();
        } else {
            suffix = "1";
        }
        String constructedName = LogBuilder.concat(prefix, suffix);
        // The new entry has no id yet.
        this.selectedEqId = -1;
        // Null starting values leave the dialog to choose its initial band levels.
        this.eqAdjustDialog = new EqAdjustDialog(getActivity(), constructedName, 6, -6, FREQUENCIES, null, new EqAdjustDialog.EqAdjustListener() {
            @Override
            public void onBandChanged(int i10, int i11) {
                // Each slider move writes into currentEq's dB array, cancels the pending save and
                // posts a new one 300 ms later on the main handler, so a quick drag produces a
                // single save 300 ms after the last move. The length check guards against a band
                // index past the array's end.
                EqData eqData = CustomEqFragment.this.currentEq;
                if (eqData != null && eqData.getDbValue() != null && CustomEqFragment.this.currentEq.getDbValue().length > i10) {
                    CustomEqFragment.this.currentEq.getDbValue()[i10] = i11;
                    SaveEqRunnable saveEqRunnable = CustomEqFragment.this.pendingSaveTask;
                    if (saveEqRunnable != null) {
                        MelodyThreads.SerialExecutors.mainHandler.removeCallbacks(saveEqRunnable);
                    }
                    CustomEqFragment customEqFragment = CustomEqFragment.this;
                    customEqFragment.pendingSaveTask = new SaveEqRunnable(customEqFragment.macAddress, customEqFragment.currentEq);
                    MelodyThreads.SerialExecutors.mainHandler.postDelayed(CustomEqFragment.this.pendingSaveTask, 300L);
                }
            }

            @Override
            public void onApply(String name, int[] values) {
                // The custom group holds one add entry as well as the custom rows, hence the + 1.
                // With customEqMax 3, a group of the add entry plus two customs has 3 children,
                // which is less than 4, so the new EQ is created.
                if (CustomEqFragment.this.availableEqLayout.getPreferenceCount() < CustomEqFragment.this.customEqMax + 1) {
                    EqData customEq = new EqData();
                    customEq.setName(name);
                    // The stored length is the name's UTF-8 byte count, not its character count.
                    // For example, "é" counts as 2 bytes and a three-character CJK name as 9.
                    customEq.setNameLength(name.getBytes(StandardCharsets.UTF_8).length);
                    customEq.setMaxValue(6);
                    customEq.setMinValue(-6);
                    customEq.setFrequency(FREQUENCIES);
                    customEq.setDbValue(values);
                    // Flag 1 asks the repository to create the entry, unlike the 2 used for
                    // existing entries.
                    EqRepository.getInstance().setEqInfo(CustomEqFragment.this.macAddress, customEq, 1);
                }
                // Re-reads the group size after the request and hides the add entry once the limit
                // is reached.
                if (CustomEqFragment.this.availableEqLayout.getPreferenceCount() >= CustomEqFragment.this.customEqMax + 1) {
                    CustomEqFragment.this.addCustomPref.setVisible(false);
                    CustomEqFragment.this.updateLastCustomItem();
                }
            }

            @Override
            public void onSave(String name) {
                // Opens the rename dialog with the name currently shown in the dialog.
                CustomEqFragment.showEditNameDialog(CustomEqFragment.this, name);
            }
        });
        this.eqAdjustDialog.show();
        // isDialogShowing is set only after show(), next to the dismiss listener that follows.
        this.isDialogShowing = true;
        this.eqAdjustDialog.setOnDismissListener(new EqDialogDismissListener(this, 0));
    }

    /** The toolbar's edit item starts the multi-select mode in which custom entries are deleted. */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Other items, including home/up, are handled by the superclass.
        if (item.getItemId() == com.coloros.oppopods.R.id.edit) {
            enterEditMode();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Multi-select mode, the reverse of exitEditMode: no entry is checked, the custom entries
     * lose their edit widget, the other groups are disabled and the bottom delete item shows
     * (enabled once an entry is checked, see onPreferenceTreeClick).
     */
    public final void enterEditMode() {
        // It returns before the view exists, or before the menu holds both items. In both cases
        // editMode stays unchanged.
        if (this.toolbar == null) {
            return;
        }
        MenuItem editMenuItem = this.toolbar.getMenu().findItem(com.coloros.oppopods.R.id.edit);
        MenuItem selectAllMenuItem = this.toolbar.getMenu().findItem(com.coloros.oppopods.R.id.select_all);
        if (editMenuItem == null || selectAllMenuItem == null) {
            return;
        }
        this.editMode = 2;
        editMenuItem.setVisible(false);
        selectAllMenuItem.setVisible(true);
        this.toolbarTitle.setText(getString(com.coloros.oppopods.R.string.melody_ui_equalizer_custom_edit_select_title));
        this.toolbarTitle.setVisibility(0);
        this.modeCategory.setEnabled(false);
        this.bassEngineCategory.setEnabled(false);
        this.gameEqCategory.setEnabled(false);
        this.navigationView.setVisibility(0);
        this.deleteMenuItem.setEnabled(false);
        // The add entry stays a child of the group while hidden, which is why the select-all count
        // in onPreferenceTreeClick subtracts one.
        this.addCustomPref.setVisible(false);
        for (int i = 0; i < this.availableEqLayout.getPreferenceCount(); i++) {
            if (this.availableEqLayout.getPreference(i) instanceof CustomEqPreference) {
                CustomEqPreference customEqPreference = (CustomEqPreference) this.availableEqLayout.getPreference(i);
                // The listener is detached before unchecking so eqChangeListener does not run. It
                // stays detached during edit mode, and exitEditMode reattaches it.
                customEqPreference.setOnPreferenceChangeListener(null);
                customEqPreference.setChecked(false);
                customEqPreference.setEditMode(false);
            }
        }
    }

    /**
     * Restores normal mode: the edit and select-all items swap back, the device title returns, the
     * other groups are re-enabled, and each custom row gets its widget and its checked state from
     * EqData.isSelected. It needs selectAllCheckBox, so the options menu must already be inflated.
     */
    public final void exitEditMode() {
        if (this.toolbar == null) {
            return;
        }
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        if (activity == null) {
            return;
        }
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar == null) {
            return;
        }
        MenuItem editMenuItem = this.toolbar.getMenu().findItem(com.coloros.oppopods.R.id.edit);
        if (editMenuItem == null) {
            return;
        }
        MenuItem selectAllMenuItem = this.toolbar.getMenu().findItem(com.coloros.oppopods.R.id.select_all);
        if (selectAllMenuItem == null) {
            return;
        }
        this.editMode = 1;
        editMenuItem.setVisible(true);
        selectAllMenuItem.setVisible(false);
        // Resets the select-all box to 0, meaning nothing selected, so the next edit session
        // starts clear.
        this.selectAllCheckBox.setState(0);
        actionBar.setTitle(DetailFragment.getToolbarTitle(activity, this.deviceName));
        actionBar.setHomeAsUpIndicator(com.coloros.oppopods.R.drawable.coui_back_arrow);
        this.toolbarTitle.setVisibility(8);
        this.toolbarTitle.setText("");
        this.customCategory.setPadding(0, 0, 0, 0);
        this.modeCategory.setEnabled(true);
        this.bassEngineCategory.setEnabled(true);
        this.gameEqCategory.setEnabled(true);
        this.navigationView.setVisibility(8);
        for (int i2 = 0; i2 < this.availableEqLayout.getPreferenceCount(); i2++) {
            if (this.availableEqLayout.getPreference(i2) instanceof CustomEqPreference) {
                CustomEqPreference customEqPreference = (CustomEqPreference) this.availableEqLayout.getPreference(i2);
                customEqPreference.setEditMode(true);
                customEqPreference.setWidgetClickListener(this.eqClickListener);
                customEqPreference.showClickableWidget = false;
                customEqPreference.refreshEditState();
                Object obj = customEqPreference.eqData;
                if (obj instanceof EqData) {
                    // The check state is restored with the listener detached so no selection
                    // command is sent.
                    customEqPreference.setOnPreferenceChangeListener(null);
                    EqData eqData = (EqData) obj;
                    customEqPreference.setSelectedFlag(eqData.getIsSelected() == 1);
                    customEqPreference.setChecked(eqData.getIsSelected() == 1);
                    customEqPreference.setOnPreferenceChangeListener(this.eqChangeListener);
                }
            }
        }
        // For example, with customEqMax 3 and two custom rows plus the add entry (3 children), 3
        // is less than 4, so the add entry is shown again.
        if (this.availableEqLayout.getPreferenceCount() < this.customEqMax + 1) {
            this.addCustomPref.setVisible(true);
            updateLastCustomItem();
        }
    }

    /**
     * Matches the custom rows to eqList by position. Each existing CustomEqPreference takes the
     * next entry, surplus custom rows are removed, other children such as the add entry are
     * skipped, and missing rows are appended. For example, three rows and one entry leave one row,
     * while one row and three entries update it and append two more.
     */
    public final void refreshCustomEqList() {
        if (this.eqList == null || getActivity() == null) {
            return;
        }
        int customPrefIndex = 0;
        int eqIndex = 0;
        while (true) {
            int count = this.availableEqLayout.getPreferenceCount();
            if (customPrefIndex >= count) {
                break;
            }
            if (this.availableEqLayout.getPreference(customPrefIndex) instanceof CustomEqPreference) {
                if (eqIndex < this.eqList.size()) {
                    EqData eqData = this.eqList.get(eqIndex);
                    CustomEqPreference customEqPreference = (CustomEqPreference) this.availableEqLayout.getPreference(customPrefIndex);
                    customEqPreference.setTitle(eqData.getName());
                    customEqPreference.eqData = eqData;
                    // In edit mode the checked state is left alone so rows already marked for
                    // deletion keep their marks.
                    if (this.editMode == 1) {
                        customEqPreference.setOnPreferenceChangeListener(null);
                        customEqPreference.setChecked(eqData.getIsSelected() == 1);
                        customEqPreference.setOnPreferenceChangeListener(this.eqChangeListener);
                    }
                    eqIndex++;
                } else {
                    PreferenceGroup group = this.availableEqLayout;
                    group.removePreference(group.getPreference(customPrefIndex));
                    // The removal shifts the next child into this index, so the loop continues
                    // without advancing.
                    continue;
                }
            }
            customPrefIndex++;
        }
        while (eqIndex < this.eqList.size()) {
            EqData eqData2 = this.eqList.get(eqIndex);
            CustomEqPreference customEqPreference2 = new CustomEqPreference(getActivity());
            customEqPreference2.setEditMode(true);
            customEqPreference2.setTitle(eqData2.getName());
            customEqPreference2.eqData = eqData2;
            if (this.editMode == 1) {
                // Rows appended during edit mode start unchecked.
                customEqPreference2.setChecked(eqData2.getIsSelected() == 1);
            }
            customEqPreference2.setWidgetClickListener(this.eqClickListener);
            customEqPreference2.setOnPreferenceChangeListener(this.eqChangeListener);
            this.availableEqLayout.addPreference(customEqPreference2);
            eqIndex++;
        }
        // At the limit the add entry hides. Below it, the entry reappears only in normal mode,
        // because edit mode keeps it hidden.
        if (this.eqList.size() >= this.customEqMax) {
            this.addCustomPref.setVisible(false);
            updateLastCustomItem();
        } else if (this.editMode == 1) {
            this.addCustomPref.setVisible(true);
        }
    }

    public final void updateLastCustomItem() {
        // The add-custom entry is the last child, so the last custom EQ sits one before it.
        int lastIndex = this.availableEqLayout.getPreferenceCount() - 2;
        // With fewer than two children, only the add entry or nothing, there is no custom row to
        // mark. For example, 4 children mark index 2. The cast requires that child to be a
        // CustomEqPreference.
        if (lastIndex >= 0) {
            ((CustomEqPreference) this.availableEqLayout.getPreference(lastIndex)).showAsLastItem();
        }
    }

    /**
     * mode is the whitelist tag code for a preset. 0 clears the tag. 1 sets the exclusive tag only
     * when the title equals the treble-plus title, otherwise leaving any earlier tag on the row
     * unchanged. 2 always sets the exclusive tag. 3 shows the text "3". Any other code changes
     * nothing.
     */
    public final void setPreferenceTag(CustomEqPreference customEqPreference, CharSequence title, int mode) {
        switch (mode) {
            case 0:
                customEqPreference.tag = "";
                customEqPreference.updateTagView();
                return;
            case 1:
                if (TextUtils.equals(title, this.treblePlusTitle)) {
                    customEqPreference.tag = getString(com.coloros.oppopods.R.string.melody_ui_equalizer_exclusive_tag);
                    customEqPreference.updateTagView();
                    return;
                }
                return;
            case 2:
                customEqPreference.tag = getString(com.coloros.oppopods.R.string.melody_ui_equalizer_exclusive_tag);
                customEqPreference.updateTagView();
                return;
            case 3:
                customEqPreference.tag = String.valueOf(mode);
                customEqPreference.updateTagView();
                return;
            default:
                return;
        }
    }

    /**
     * Builds a (display name, tag) pair for each preset whose getModeName result is not null, so
     * modes without a name are dropped. It then matches the pairs to the mode rows by position,
     * reusing, removing or appending rows, and checks the row whose title equals the selected
     * mode's name.
     */
    public final void refreshModeList() {
        if (this.eqModes == null || getActivity() == null) {
            return;
        }
        FragmentActivity activity = getActivity();
        ArrayList<ProductConfig.EqModeInfo> modes = this.eqModes;
        String name = this.deviceName;
        ArrayList<Pair<String, Integer>> filteredEqInfos = new ArrayList<>();
        if (activity != null && modes != null) {
            for (ProductConfig.EqModeInfo info : modes) {
                String modeName = DetailFragment.getModeName(activity, info.getModeType(), name);
                if (modeName != null) {
                    filteredEqInfos.add(new Pair<>(modeName, Integer.valueOf(info.getTag())));
                }
            }
        }
        // Selection is matched by display name, so two presets with the same name would both be
        // checked.
        String selectedModeName = DetailFragment.getModeName(getActivity(), this.selectedModeIndex, this.deviceName);
        int nameIndex = 0;
        for (int categoryIndex = 0; categoryIndex < this.modeCategory.getPreferenceCount(); categoryIndex++) {
            if (nameIndex < filteredEqInfos.size()) {
                CharSequence eqMode = (CharSequence) ((Pair<?, ?>) filteredEqInfos.get(nameIndex)).first;
                int eqCode = ((Integer) ((Pair<?, ?>) filteredEqInfos.get(nameIndex)).second).intValue();
                CustomEqPreference customEqPreference = (CustomEqPreference) this.modeCategory.getPreference(categoryIndex);
                customEqPreference.setTitle(eqMode);
                setPreferenceTag(customEqPreference, eqMode, eqCode);
                // Titles and check states are updated with the listener detached, so
                // eqChangeListener does not run and no mutex dialog appears.
                customEqPreference.setOnPreferenceChangeListener(null);
                customEqPreference.setChecked(TextUtils.equals(eqMode, selectedModeName));
                customEqPreference.setOnPreferenceChangeListener(this.eqChangeListener);
                nameIndex++;
            } else {
                PreferenceGroup group = this.modeCategory;
                group.removePreference(group.getPreference(categoryIndex));
            }
        }
        while (nameIndex < filteredEqInfos.size()) {
            CharSequence eqMode2 = (CharSequence) ((Pair<?, ?>) filteredEqInfos.get(nameIndex)).first;
            int eqCode2 = ((Integer) ((Pair<?, ?>) filteredEqInfos.get(nameIndex)).second).intValue();
            CustomEqPreference customEqPreference2 = new CustomEqPreference(getActivity());
            customEqPreference2.setTitle(eqMode2);
            setPreferenceTag(customEqPreference2, eqMode2, eqCode2);
            if (TextUtils.equals(eqMode2, selectedModeName)) {
                customEqPreference2.setChecked(true);
            }
            customEqPreference2.setOnPreferenceChangeListener(this.eqChangeListener);
            this.modeCategory.addPreference(customEqPreference2);
            nameIndex++;
        }
    }

    /**
     * For the add entry: it checks the activity, ignores the tap while a dialog is open, applies
     * the mutex gate, and then opens the add dialog. For checkbox rows: normal mode selects the
     * row unless game sound is valid, and edit mode recounts the checked custom rows to update
     * select-all, the title and the delete item.
     */
    @Override
    public boolean onPreferenceTreeClick(Preference preference) {
        if (preference instanceof AddCustomEqPreference) {
            if (getActivity() == null) {
                Logger2.log(6, TAG, "onPreferenceTreeClick getActivity null");
                return false;
            }
            Dialog dialog = this.eqAdjustDialog;
            if (dialog != null && dialog.isShowing()) {
                return false;
            }
            if (gameSoundViewModel != null && isGameSoundValid()) {
                if (GameSoundMutexHelper.isMutexEnabled(macAddress)) {
                    GameSoundMutexHelper.showMutexDialog(requireContext(), gameSoundViewModel, macAddress, isGameSoundPending, 1,
                            new GameSoundMutexHelper.MutexDialogListener() {
                                @Override
                                public void onCancel() {
                                    String str = productId;
                                    String str2 = macAddress;
                                    String safeFirmwareVersion = EarCapabilityUtils.getFirmwareVersion(EarphoneRepository.getInstance().getEarphoneByAddress(macAddress));
                                    AppTrackHelper.trackFunClick(str, str2, safeFirmwareVersion, 51, Integer.toHexString(1) + "0");
                                }

                                @Override
                                public void onConfirm() {
                                    Logger2.debug(TAG, "showAddEqDialog safeCloseGameSound ok");
                                    showAddEqDialog();
                                    String str = productId;
                                    String str2 = macAddress;
                                    String safeFirmwareVersion = EarCapabilityUtils.getFirmwareVersion(EarphoneRepository.getInstance().getEarphoneByAddress(macAddress));
                                    AppTrackHelper.trackFunClick(str, str2, safeFirmwareVersion, 51, Integer.toHexString(1) + "1");
                                }
                            });
                    return false;
                }
            }
            showAddEqDialog();
        } else if (preference instanceof CheckBoxPreference) {
            Dialog dialog = this.eqAdjustDialog;
            // Androidx preferences toggle the row before this method runs, so the click is undone
            // while the adjust dialog is open.
            if (dialog != null && dialog.isShowing()) {
                ((CheckBoxPreference) preference).setChecked(false);
                Logger2.debug(TAG, "mEqAdjustDialog isShowing click return");
                return false;
            }
            if (this.editMode == 1) {
                // The row's own change already went through eqChangeListener, so selection is
                // skipped here while game sound is active.
                if (isGameSoundValid()) {
                    Logger2.debug(TAG, "isGameSoundValid return");
                    return false;
                }
                updateEqSelection(preference);
            } else if (this.editMode == 2) {
                int selectedCount = 0;
                for (int i = 0; i < this.availableEqLayout.getPreferenceCount(); i++) {
                    Preference childPref = this.availableEqLayout.getPreference(i);
                    if (childPref instanceof CheckBoxPreference && ((CheckBoxPreference) childPref).isChecked()) {
                        selectedCount++;
                    }
                }
                // The add entry is a child even while hidden, so the comparison uses children
                // minus one. For example, with three custom rows plus the add entry (4 children),
                // three checked sets state 2 and two checked sets state 0.
                if (selectedCount == this.availableEqLayout.getPreferenceCount() - 1 && this.selectAllCheckBox.getState() != 2) {
                    this.selectAllListening = false;
                    this.selectAllCheckBox.setState(2);
                    this.selectAllListening = true;
                } else if (selectedCount < this.availableEqLayout.getPreferenceCount() - 1 && this.selectAllCheckBox.getState() != 0) {
                    this.selectAllListening = false;
                    this.selectAllCheckBox.setState(0);
                    this.selectAllListening = true;
                }
                if (selectedCount == 0) {
                    this.toolbarTitle.setText(getString(com.coloros.oppopods.R.string.melody_ui_equalizer_custom_edit_select_title));
                } else {
                    // The title shows the plural form for the count, for example two selected
                    // items.
                    this.toolbarTitle.setText(getResources().getQuantityString(com.coloros.oppopods.R.plurals.melody_ui_hearing_enhancement_choose_item_num_new, selectedCount, Integer.valueOf(selectedCount)));
                }
                this.deleteMenuItem.setEnabled(selectedCount > 0);
            }
        }
        return super.onPreferenceTreeClick(preference);
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        // Needs the toolbar found in onCreateView. Installing it as the support action bar is what
        // routes the options menu into toolbar.getMenu().
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        if (activity == null) {
            return;
        }
        MelodyCompatToolbar toolbar = this.toolbar;
        if (toolbar != null) {
            activity.setSupportActionBar(toolbar);
            ActionBar actionBar = activity.getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setTitle(DetailFragment.getToolbarTitle(activity, deviceName));
            }
        }
    }

    /** Saves the adjusted custom EQ to the device. */
    public static class SaveEqRunnable implements Runnable {
        /**
         * Keeps the address and the EqData object captured when the save is posted.
         */
        public String address;
        /**
         * This field holds the same EqData object that onBandChanged edits, so the save sends
         * whatever values the array holds when it runs.
         */
        public EqData eqData;

        public SaveEqRunnable(String address, EqData eqData) {
            this.address = address;
            this.eqData = eqData;
        }

        @Override
        public void run() {
            // Flag 2 updates the existing entry, the same flag used when selecting one.
            EqRepository.getInstance().setEqInfo(address, eqData, 2);
        }
    }
}
