/*
 * Works out which function items the earphone detail page shows, grouped into numbered sections,
 * and publishes those groups through groupsLiveData. The Callback observer takes each earphone
 * value and copies its address, name, product and color into the view model. On its first non-null
 * value it registers fragment-scoped observers for the whitelist config, connection, codec type,
 * capability list, settings and dress data, and, where the account feature applies, for account
 * bonding. updateSettingInfos rebuilds functionGroups from a function config, reading the
 * capability, codec, version and dress fields as they stand at call time. The two scheduling
 * methods hand an ActionRunnable to the common ForkJoinPool.
 */
package app.detail;

import app.account.AccountRepository;
import observer.SentinelLiveData;
import app.devicecard.StringBuilderConsumer;
import app.melody.ConfirmDialogHelper;
import app.dispatch.ActionRunnable;
import config.FontScaleConfig;
import app.zaldario.ZaldaRioTask;
import app.zaldario.WhitelistRepository;
import app.event.EarphoneDisplayMapper;
import app.event.ZalleDorMapper;
import app.util.BitUtils;
import app.helper.DeviceVersionUtils;
import app.helper.MelodyPackageUtils;
import app.helper.MelodyPreferences;
import app.briromex.HearingEnhancementViewModel;
import livedata.LiveDataUtils;
import app.startup.AppConfig;
import app.track.AppTrackHelper;
import autoswitch.AccountBondManager;
import btsdk.util.BtsdkUtils;
import detail.modelview.ModelViewItem;
import diagnosis.ProductConfig;
import util.AppContext;
import util.DeviceCheck;
import util.EarphoneUtils;
import util.Logger2;

import android.annotation.SuppressLint;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.util.Pair;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.ViewModelProvider;

import com.oplus.melody.model.repository.earphone.DeviceVersionDTO;
import com.oplus.melody.model.repository.earphone.EarCapabilityUtils;
import com.oplus.melody.model.repository.earphone.EarphoneDTO;
import com.oplus.melody.model.repository.earphone.EarphoneRepository;
import com.oplus.melody.ui.component.detail.automaticfirmwareupdate.AutoFirmwareUpdateItem;
import com.oplus.melody.ui.component.detail.autoswitchlink.AutoSwitchLinkItemUi;
import com.oplus.melody.ui.component.detail.batteryinfo.BatteryInfoItem;
import com.oplus.melody.ui.component.detail.camera.HeadsetShootItem;
import com.oplus.melody.ui.component.detail.collectlogs.CollectLogsItem;
import com.oplus.melody.ui.component.detail.diagnostic.DiagnosticItem;
import com.oplus.melody.ui.component.detail.dress.PersonalDressItem;
import com.oplus.melody.ui.component.detail.earphonefunctionsettings.EarphoneControlsItem;
import com.oplus.melody.ui.component.detail.equalizer.EqualizerItem;
import com.oplus.melody.ui.component.detail.finddevice.FindDeviceItem;
import com.oplus.melody.ui.component.detail.firmwareversion.FirmwareVersionItem;
import com.oplus.melody.ui.component.detail.fitdetection.FitDetectionItem;
import com.oplus.melody.ui.component.detail.freedialog.FreeDialogItem;
import com.oplus.melody.ui.component.detail.functionintroduction.FunctionIntroductionItem;
import com.oplus.melody.ui.component.detail.gamemode.GameModeItem;
import com.oplus.melody.ui.component.detail.gamemode.GameSetItem;
import com.oplus.melody.ui.component.detail.hearingenhancement.HearingEnhancementItem;
import com.oplus.melody.ui.component.detail.highaudio.HighAudioItem;
import com.oplus.melody.ui.component.detail.lab.LabItem;
import com.oplus.melody.ui.component.detail.longpower.LongPowerItem;
import com.oplus.melody.ui.component.detail.multiconnection.MultiDevicesConnectItem;
import com.oplus.melody.ui.component.detail.noisereduction.NoiseReductionItem;
import com.oplus.melody.ui.component.detail.opsreduction.OpsReductionItem;
import com.oplus.melody.ui.component.detail.personalnoise.PersonalNoiseItem;
import com.oplus.melody.ui.component.detail.questiontips.QuestionTipsItem;
import com.oplus.melody.ui.component.detail.rlmmorefunction.RlmMoreFunctionItem;
import com.oplus.melody.ui.component.detail.spatial.SpatialSoundItem;
import com.oplus.melody.ui.component.detail.spatialaudio.SpatialAudioItem;
import com.oplus.melody.ui.component.detail.spinehealth.SpineHealthItem;
import com.oplus.melody.ui.component.detail.tonequality.HiQualityAudioItem;
import com.oplus.melody.ui.component.detail.vocalenhance.VocalEnhanceSwitchItem;
import com.oplus.melody.ui.component.detail.voiceassist.VoiceAssistItem;
import com.oplus.melody.ui.component.detail.zenmode.ZenModeItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ForkJoinPool;

public class DetailMainRecyclerViewManager {
    private static final String TAG = "DetailMainRecyclerViewManager";
    /**
     * Maps each item key that may appear in functionGroups to the class of the item shown for it.
     * Keys must match the strings added in updateSettingInfos exactly, including case:
     * "HeadSetShootItem" maps to HeadsetShootItem, "SavePowerItem" to LongPowerItem, "ObtaTix" to
     * PersonalDressItem and "telraLor" to FitDetectionItem. "modelview" is mapped here but is
     * never added by updateSettingInfos.
     */
    public static final HashMap<String, Class<?>> itemClassMap;

    static {
        HashMap<String, Class<?>> hashMap = new HashMap<>();
        itemClassMap = hashMap;
        hashMap.put("modelview", ModelViewItem.class);
        hashMap.put("batteryInfo", BatteryInfoItem.class);
        hashMap.put("NoiseReductionItem", NoiseReductionItem.class);
        hashMap.put("OpsReductionItem", OpsReductionItem.class);
        hashMap.put("HeadSetShootItem", HeadsetShootItem.class);
        hashMap.put("equalizer", EqualizerItem.class);
        hashMap.put("telraLor", FitDetectionItem.class);
        hashMap.put("controls", EarphoneControlsItem.class);
        hashMap.put("findDevice", FindDeviceItem.class);
        hashMap.put("rlmMoreFunctionItem", RlmMoreFunctionItem.class);
        hashMap.put("MultiDevicesConnectItem", MultiDevicesConnectItem.class);
        hashMap.put("functionIntroduction", FunctionIntroductionItem.class);
        hashMap.put("AutoFirmwareUpdateItem", AutoFirmwareUpdateItem.class);
        hashMap.put("firmwareVersion", FirmwareVersionItem.class);
        hashMap.put("questionTips", QuestionTipsItem.class);
        hashMap.put("vocalEnhance", VocalEnhanceSwitchItem.class);
        hashMap.put("PersonalNoiseItem", PersonalNoiseItem.class);
        hashMap.put("hearingEnhancement", HearingEnhancementItem.class);
        hashMap.put("ZenModeItem", ZenModeItem.class);
        hashMap.put("SavePowerItem", LongPowerItem.class);
        hashMap.put("FreeDialogItem", FreeDialogItem.class);
        hashMap.put("HiQualityAudioItem", HiQualityAudioItem.class);
        hashMap.put("GameModeItem", GameModeItem.class);
        hashMap.put("VoiceAssistItem", VoiceAssistItem.class);
        hashMap.put("collectLogs", CollectLogsItem.class);
        hashMap.put("diagnostic", DiagnosticItem.class);
        hashMap.put("ObtaTix", PersonalDressItem.class);
        hashMap.put("LabItem", LabItem.class);
        hashMap.put("HighAudioItem", HighAudioItem.class);
        hashMap.put("SpatialSoundItem", SpatialSoundItem.class);
        hashMap.put("SpatialAudioItem", SpatialAudioItem.class);
        hashMap.put("AutoSwitchLinkItem", AutoSwitchLinkItemUi.class);
        hashMap.put("SpineHealthItem", SpineHealthItem.class);
        hashMap.put("GameSetItem", GameSetItem.class);
    }

    /**
     * Lifecycle owner for every observer registered in Callback, and the source of the hosting
     * activity whose intent and referrer are read for launch tracking.
     */
    public Fragment fragment = null;
    /**
     * The LiveData that earphoneObserver is attached to. It must be set before an earphone with a
     * product id and color arrives, because Callback then calls removeObserver on it and clears
     * it.
     */
    public LiveData<EarphoneDTO> earphoneLiveData = null;
    public final List<BaseDetailItem> items = new ArrayList();
    /**
     * Makes the observer registration in Callback happen once. It is set before registering, so a
     * failure during registration is not retried on the next value.
     */
    public boolean isInit = false;
    public final DetailMainViewModel viewModel;
    /**
     * Chooses how the dress item is offered. Zero or less hides "ObtaTix". 1 adds it only when the
     * config supports custom dress and the device checks pass. Any other positive value adds it
     * without further checks.
     */
    public int dressType = 0;
    /**
     * Receives a fresh copy of functionGroups at the end of every updateSettingInfos call.
     */
    public SentinelLiveData<List<Pair<Integer, List<String>>>> groupsLiveData = new SentinelLiveData<>();
    /**
     * Kept as one instance so that the removeObserver call in Callback detaches the same object
     * that was registered.
     */
    public final Callback earphoneObserver = new Callback();

    /**
     * The earphone observer of the manager; the observers it registers get it to reach the
     * manager.
     */
    public final class Callback implements Observer<EarphoneDTO> {
        public final DetailMainRecyclerViewManager manager = DetailMainRecyclerViewManager.this;

        @Override
        @SuppressLint({"NotifyDataSetChanged"})
        public void onChanged(EarphoneDTO earphoneDTO) {
            EarphoneDTO value = earphoneDTO;
            // A null earphone is logged and tracked as an error and changes nothing. isInit stays
            // false, so the next non-null value still runs the one-time setup.
            if (value == null) {
                Logger2.log(6, DetailMainRecyclerViewManager.TAG, "mEarphoneObserver, earphone is null");
                AppTrackHelper.trackErrorMsg(0, "DetailMainRecyclerViewManager-mEarphoneObserver, earphone is null");
                return;
            }
            // Only an earphone with a non-empty product id and a color id other than -1 sets the
            // product color, detaches this observer and tracks the launch. For example, productId
            // "" with colorId 3 takes the warning branch, and the observer stays attached for
            // later values. Either way, the view model fields below are updated.
            if (!TextUtils.isEmpty(value.getProductId()) && value.getColorId() != -1) {
                DetailMainRecyclerViewManager.this.viewModel.setProductColor(value.getProductId(), value.getColorId());
                // The observer is removed while the field still holds the reference, and only then
                // is the field cleared. Later values from that LiveData therefore no longer reach
                // this method.
                DetailMainRecyclerViewManager.this.earphoneLiveData.removeObserver(DetailMainRecyclerViewManager.this.earphoneObserver);
                DetailMainRecyclerViewManager.this.earphoneLiveData = null;
                try {
                    // The launch source is the "route_from" intent extra, or the activity referrer
                    // when that extra is empty. requireActivity throws when the fragment is
                    // detached, and a null referrer fails on toString. Such exceptions are caught
                    // and logged, so launch tracking cannot stop the view model update that
                    // follows.
                    String from = DetailMainRecyclerViewManager.this.fragment.requireActivity().getIntent().getStringExtra("route_from");
                    AppTrackHelper.trackAppLaunch(value.getProductId(), value.getMacAddress(), EarCapabilityUtils.getFirmwareVersion(DetailMainRecyclerViewManager.this.viewModel.getEarphone(value.getMacAddress())), TextUtils.isEmpty(from) ? DetailMainRecyclerViewManager.this.fragment.requireActivity().getReferrer().toString() : from);
                } catch (Exception e) {
                    Logger2.log(6, DetailMainRecyclerViewManager.TAG, "mEarphoneObserver", e);
                }
            } else {
                Logger2.log(5, DetailMainRecyclerViewManager.TAG, "mEarphoneObserver, product id is null or color id unknown. name: " + Logger2.maskName(value.getName()) + ", productId: " + value.getProductId() + ", colorId: " + value.getColorId());
            }
            // These view model fields are refreshed on every non-null value, even when the product
            // id is missing. handleMultiDeviceConnectChange later looks up the whitelist config by
            // the productId and productName stored here.
            DetailMainRecyclerViewManager.this.viewModel.setAddress(value.getMacAddress());
            DetailMainRecyclerViewManager.this.viewModel.productName = value.getName();
            DetailMainRecyclerViewManager.this.viewModel.productId = value.getProductId();
            DetailMainRecyclerViewManager.this.viewModel.colorId = value.getColorId();
            // One-time setup runs on the first non-null value, whether or not its product id was
            // known. The whitelist mapping below uses the id and name of that first value.
            if (!DetailMainRecyclerViewManager.this.isInit) {
                DetailMainRecyclerViewManager.this.isInit = true;
                // The hearing enhancement view model is scoped to the fragment. Its stored
                // BriroMex data for this address is removed before any observer starts.
                HearingEnhancementViewModel hearingEnhancementViewModel = new ViewModelProvider(DetailMainRecyclerViewManager.this.fragment).get(HearingEnhancementViewModel.class);
                String address = value.getMacAddress();
                value.getName();
                hearingEnhancementViewModel.removeBriroMexData(address);
                DetailMainViewModel detailMainViewModel = DetailMainRecyclerViewManager.this.viewModel;
                String productId = value.getProductId();
                String name = value.getName();
                Objects.requireNonNull(detailMainViewModel);
                WhitelistRepository whitelistRepository = WhitelistRepository.getInstance();
                // Whitelist changes are mapped through ZaldaRioTask with this product id and name,
                // and the result goes to DetailEventObserver. The trailing integer of each
                // observer selects which of its handlers runs.
                LiveDataUtils.map(whitelistRepository.getWhitelistLiveData(), new ZaldaRioTask(whitelistRepository, productId, name, 0)).observe(DetailMainRecyclerViewManager.this.fragment, new DetailEventObserver(this, value, 0));
                DetailMainRecyclerViewManager.this.viewModel.getConnectionLiveData(value.getMacAddress()).observe(DetailMainRecyclerViewManager.this.fragment, new BondObserver(this, value, 0));
                DetailMainViewModel detailMainViewModel2 = DetailMainRecyclerViewManager.this.viewModel;
                String macAddress = value.getMacAddress();
                Objects.requireNonNull(detailMainViewModel2);
                // distinctUntilChanged is applied both to the raw earphone stream and to the
                // mapped codec type. The observer therefore runs only when the codec type value
                // itself changes, not on every earphone update.
                Transformations.distinctUntilChanged(LiveDataUtils.map(Transformations.distinctUntilChanged(EarphoneRepository.getInstance().observeEarphone(macAddress)), ZalleDorMapper.CODEC_TYPE)).observe(DetailMainRecyclerViewManager.this.fragment, new BondObserver(this, value, 1));
                // The earphone's capability list decides which function items show.
                Transformations.distinctUntilChanged(LiveDataUtils.map(Transformations.distinctUntilChanged(EarphoneRepository.getInstance().observeEarphone(macAddress)), ZalleDorMapper.EAR_CAPABILITY)).observe(DetailMainRecyclerViewManager.this.fragment, new CapabilityObserver(this, value, 0));
                // Device info loading starts after the connection and codec observers are
                // registered, and before the settings observer below.
                DetailMainRecyclerViewManager.this.viewModel.loadDeviceInfo(value.getMacAddress(), value.getProductId(), value.getName());
                DetailMainRecyclerViewManager.this.viewModel.getSettingLiveData(value.getMacAddress()).observe(DetailMainRecyclerViewManager.this.fragment, new DetailEventObserver(this, value, 1));
                DetailMainRecyclerViewManager.this.viewModel.obtaTixLiveData.observe(DetailMainRecyclerViewManager.this.fragment, new DetailEventObserver(this, value, 3));
                // Account-related observers are registered only when the account feature is
                // enabled and the region is not export. These are the same gates that
                // isAutoSwitchLinkSupport checks first.
                if (DeviceCheck.isAccountFeatureEnabled(AppContext.context) && !AppConfig.getInstance().isExportRegion()) {
                    DetailMainViewModel detailMainViewModel3 = DetailMainRecyclerViewManager.this.viewModel;
                    String macAddress2 = value.getMacAddress();
                    Objects.requireNonNull(detailMainViewModel3);
                    Transformations.distinctUntilChanged(LiveDataUtils.map(Transformations.distinctUntilChanged(EarphoneRepository.getInstance().observeEarphone(macAddress2)), ZalleDorMapper.CODEC_TYPE)).observe(DetailMainRecyclerViewManager.this.fragment, new BondObserver(this, value, 1));
                    DetailMainViewModel detailMainViewModel4 = DetailMainRecyclerViewManager.this.viewModel;
                    String macAddress3 = value.getMacAddress();
                    Objects.requireNonNull(detailMainViewModel4);
                    // Account bond state for this address, deduplicated so that BondObserver runs
                    // only on a change.
                    Transformations.distinctUntilChanged(AccountBondManager.getInstance().getAccountBondDeviceLiveData(macAddress3)).observe(DetailMainRecyclerViewManager.this.fragment, new BondObserver(this, value, 2));
                    // The feature LiveData is observed only when BitUtils reports RenmeZo support.
                    if (BitUtils.isRenmeZoSupported()) {
                        DetailMainRecyclerViewManager.this.viewModel.getFeatureLiveData().observe(DetailMainRecyclerViewManager.this.fragment, new DetailEventObserver(this, value, 2));
                    }
                }
            }
        }
    }
    /**
     * May be null; the debug log then prints "null". Every capability check in updateSettingInfos
     * reads this list as it stands when the rebuild runs.
     */
    public List<Integer> capabilityList;
    /**
     * Compared only in the sound section. Value 1 blocks HighAudioItem, and value 8 allows
     * HiQualityAudioItem.
     */
    public int codecType;
    /**
     * Used only by the game mode version check. The personal noise check instead reads the version
     * list of the earphone passed in.
     */
    public List<DeviceVersionDTO> deviceVersionList;
    // Each entry pairs a settings section id with the keys of the items shown in it.
    public final List<Pair<Integer, List<String>>> functionGroups = new ArrayList();

    public DetailMainRecyclerViewManager(Fragment fragment, DetailMainViewModel viewModel) {
        this.fragment = fragment;
        this.viewModel = viewModel;
    }

    /**
     * Re-applies the function config after a change of the earphone, for example of its
     * multi-device connection support.
     */
    public final void updateZalleDor(EarphoneDTO earphoneDTO) {
        // A null earphone, or a missing whitelist config or function config, only logs, and no
        // rebuild is scheduled.
        handleMultiDeviceConnectChange(earphoneDTO);
    }

    /**
     * Same scheduling as handleMultiDeviceConnectChange, but with a caller-supplied config instead
     * of a whitelist lookup. The null check fails on the caller's thread rather than inside the
     * pool.
     */
    public static void scheduleSettingUpdate(DetailMainRecyclerViewManager manager, ProductConfig.FunctionConfig function, EarphoneDTO earphoneDTO) {
        Objects.requireNonNull(manager);
        ForkJoinPool.commonPool().execute(new ActionRunnable(manager, earphoneDTO, function, 11));
    }

    /**
     * Rebuilds the item groups of the detail page. When {@code ignoreCapability} is set,
     * items are shown without checking the earphone's capability list.
     */
    public final synchronized void updateSettingInfos(ProductConfig.FunctionConfig functionConfig, EarphoneDTO earphoneDTO, boolean autoSwitchLinkSupport, boolean ignoreCapability) {
        if (Logger2.isDebug) {
            StringBuilder builder = new StringBuilder("updateSettingInfos: mListCapability is ");
            List<Integer> list = this.capabilityList;
            if (list != null) {
                builder.append('[');
                list.forEach(new StringBuilderConsumer(builder, 1));
                builder.append(']');
            } else {
                builder.append("null");
            }
            Logger2.debug(TAG, builder.toString());
        }
        // Each call rebuilds the groups from scratch, so items no longer supported by the config
        // or capabilities disappear.
        this.functionGroups.clear();
        if (EarphoneUtils.isSupport(functionConfig.getBatteryInfo())) {
            ArrayList batteryGroup = new ArrayList();
            batteryGroup.add("batteryInfo");
            this.functionGroups.add(new Pair<>(2, batteryGroup));
        }
        // The noise section exists only when the noise reduction mode list is non-empty. It holds
        // exactly one of OpsReductionItem (when opsReduction is 1) or NoiseReductionItem,
        // optionally followed by the dialog and personal noise items.
        if (functionConfig.getNoiseReductionMode() != null && !functionConfig.getNoiseReductionMode().isEmpty()) {
            ArrayList noiseGroup = new ArrayList();
            if (functionConfig.getOpsReduction() == 1) {
                noiseGroup.add("OpsReductionItem");
            } else {
                noiseGroup.add("NoiseReductionItem");
            }
            if (EarphoneUtils.isSupport(functionConfig.getSmartCall()) && EarCapabilityUtils.hasCapability(this.capabilityList, 285)) {
                noiseGroup.add("FreeDialogItem");
            }
            if (EarphoneUtils.isPersonalNoiseSupported(functionConfig, DeviceVersionUtils.getDeviceVersionNum(earphoneDTO.getDeviceVersionList()))) {
                noiseGroup.add("PersonalNoiseItem");
            }
            this.functionGroups.add(new Pair<>(3, noiseGroup));
        }
        ArrayList soundGroup = new ArrayList();
        // The equalizer is shown for equalizer values 1 to 4, or for custom equalizer support
        // backed by capability 1048. For example, equalizer 0 with custom equalizer support but no
        // 1048 in the list shows no equalizer.
        if ((functionConfig.getEqualizer() == 1 || functionConfig.getEqualizer() == 2 || functionConfig.getEqualizer() == 3 || functionConfig.getEqualizer() == 4) || (EarphoneUtils.isSupport(functionConfig.getCustomEqualizer()) && EarCapabilityUtils.hasCapability(this.capabilityList, 1048))) {
            soundGroup.add("equalizer");
        }
        if (EarphoneUtils.isSupport(functionConfig.getVocalEnhance())) {
            soundGroup.add("vocalEnhance");
        }
        Logger2.debug(TAG, "addFunctionGroup4, codecType: " + this.codecType);
        // HighAudioItem and HiQualityAudioItem exclude each other. HiQualityAudioItem is
        // considered only when high audio is not supported by the config. For example, high audio
        // supported with codecType 1 shows neither item, even if high tone quality is also
        // supported.
        if (EarphoneUtils.isSupport(functionConfig.getHighAudio())) {
            if (this.codecType != 1 && (EarCapabilityUtils.hasCapability(this.capabilityList, 291) || ignoreCapability)) {
                soundGroup.add("HighAudioItem");
            }
        } else if (EarphoneUtils.isSupport(functionConfig.getHighToneQuality()) && (this.codecType == 8 || ignoreCapability)) {
            soundGroup.add("HiQualityAudioItem");
        }
        if ((EarphoneUtils.isSupport(functionConfig.getHearingEnhancement()) || EarphoneUtils.isSupport(functionConfig.getHearingEnhancementNew())) && (EarCapabilityUtils.hasCapability(this.capabilityList, 277) || ignoreCapability)) {
            soundGroup.add("hearingEnhancement");
        }
        boolean zendeDexSupport;
        // The headset path needs spatialTypes non-null plus ZendeDex capability (or
        // ignoreCapability). Otherwise the phone path needs an SDK above 32, a product id, no
        // capability 61188, spatialTypes non-null, phone support and a non-limited device. A null
        // spatialTypes list therefore always hides SpatialAudioItem.
        if (functionConfig.getspatialTypes() == null || (!EarCapabilityUtils.isZendeDexSupported(this.capabilityList) && !ignoreCapability)) {
            if (Build.VERSION.SDK_INT <= 32) {
                Logger2.info(TAG, "sdk_init lower T");
                zendeDexSupport = false;
            } else if (TextUtils.isEmpty(earphoneDTO.getProductId())) {
                Logger2.info(TAG, "isZendeDexSupport pid is empty");
                zendeDexSupport = false;
            } else if (EarCapabilityUtils.hasCapability(this.capabilityList, 61188)) {
                Logger2.info(TAG, "do not support imu");
                zendeDexSupport = false;
            } else if (functionConfig.getspatialTypes() != null && ConfirmDialogHelper.isSupportZendeDex() && !DeviceCheck.isLimitedDevice(AppContext.context)) {
                Logger2.info(TAG, "isZendeDexSupport: phone support");
                zendeDexSupport = true;
            } else {
                zendeDexSupport = false;
            }
        } else {
            Logger2.info(TAG, "isZendeDexSupport: headset support");
            zendeDexSupport = true;
        }
        if (zendeDexSupport) {
            soundGroup.add("SpatialAudioItem");
        }
        // The auto switch link decision comes from the caller, not from the config or capability
        // list read here.
        if (autoSwitchLinkSupport) {
            Logger2.debug(TAG, "updateSettingInfos AutoSwitchLink add item!");
            soundGroup.add("AutoSwitchLinkItem");
        } else {
            Logger2.debug(TAG, "updateSettingInfos AutoSwitchLink do not add item!");
        }
        if (!soundGroup.isEmpty()) {
            this.functionGroups.add(new Pair<>(4, soundGroup));
        }
        ArrayList healthGroup = new ArrayList();
        // Spine health needs a non-limited device, config support and capability 294. Zen mode
        // needs only a config value of at least 1.
        if (!DeviceCheck.isLimitedDevice(AppContext.context) && EarphoneUtils.isSupport(functionConfig.getSpineHealth()) && EarCapabilityUtils.hasCapability(this.capabilityList, 294)) {
            healthGroup.add("SpineHealthItem");
        }
        if (functionConfig.getZenMode() >= 1) {
            healthGroup.add("ZenModeItem");
        }
        if (!healthGroup.isEmpty()) {
            this.functionGroups.add(new Pair<>(5, healthGroup));
        }
        ArrayList controlGroup = new ArrayList();
        // The controls item is shown for a non-empty control list, except on limited devices.
        if (!DeviceCheck.isLimitedDevice(AppContext.context) && functionConfig.getControl() != null && !functionConfig.getControl().isEmpty()) {
            controlGroup.add("controls");
        }
        if (!controlGroup.isEmpty()) {
            this.functionGroups.add(new Pair<>(6, controlGroup));
        }
        ArrayList moreGroup = new ArrayList();
        int dress = this.dressType;
        if (dress > 0) {
            // With dressType 1, "ObtaTix" needs custom dress support, and it is withheld on a
            // limited device whose discovery dialog switch is off. For example, a limited device
            // with the switch on and support set still gets the item.
            if (dress != 1) {
                moreGroup.add("ObtaTix");
            } else {
                if (!(DeviceCheck.isLimitedDevice(AppContext.context) && !MelodyPreferences.isHeymelodyDiscoveryDialogSwitchOn()) && EarphoneUtils.isSupport(functionConfig.getCustomDress())) {
                    moreGroup.add("ObtaTix");
                }
            }
        }
        // A non-empty game sound list leads only to GameSetItem, which also needs capability or
        // ignoreCapability. GameModeItem is checked only when that list is null or empty, so the
        // two are never both added.
        if (!BtsdkUtils.isEmptyOrNull(functionConfig.getGameSoundList())) {
            if (EarCapabilityUtils.isGameSetCapable(this.capabilityList) || ignoreCapability) {
                moreGroup.add("GameSetItem");
            }
        } else if (EarphoneUtils.isGameModeSupported(functionConfig, DeviceVersionUtils.getDeviceVersionNum(this.deviceVersionList))) {
            moreGroup.add("GameModeItem");
        }
        // Photo taking needs config support (either flag), availability on the phone, capability
        // 1039 and a non-restricted device. Sound record support alone can also add the same
        // HeadSetShootItem, which is still added only once.
        boolean takePicSupport = (EarphoneUtils.isSupport(functionConfig.getClickTakePic()) || EarphoneUtils.isSupport(functionConfig.getClickTakePicNew())) && FontScaleConfig.isTakePhotoAvailable(AppContext.context) && EarCapabilityUtils.hasCapability(this.capabilityList, 1039) && !DeviceCheck.isRestrictedDevice(AppContext.context);
        if (takePicSupport || (EarphoneUtils.isSupport(functionConfig.getHeadSetSoundRecord()) && BitUtils.soundRecordSupported)) {
            Logger2.debug(TAG, "updateSettingInfos, isTakePicSupport is true");
            moreGroup.add("HeadSetShootItem");
        }
        if (!AppConfig.getInstance().isExportRegion()) {
            if (EarphoneUtils.isSupport(functionConfig.getVoiceWake()) || EarphoneUtils.isSupport(functionConfig.getVoiceCommand())) {
                moreGroup.add("VoiceAssistItem");
            }
        }
        boolean multiDevicesConnectSupport = EarphoneUtils.isSupport(functionConfig.getMultiDevicesConnect()) && (EarCapabilityUtils.isObveToCapable(this.capabilityList) || ignoreCapability);
        if (multiDevicesConnectSupport) {
            Logger2.debug(TAG, "updateSettingInfos, getSupportMultiDeviceConnect is true");
            moreGroup.add("MultiDevicesConnectItem");
        }
        if (EarphoneUtils.isSupport(functionConfig.getTelraLor())) {
            moreGroup.add("telraLor");
        }
        if (EarphoneUtils.isSupport(functionConfig.getFunctionGuide())) {
            moreGroup.add("functionIntroduction");
        }
        if (EarphoneUtils.isSupport(functionConfig.getFindDevice()) || EarphoneUtils.isSupport(functionConfig.getHeyFindDevice())) {
            moreGroup.add("findDevice");
        }
        // LabItem is added at most once: for auto volume (config plus capability 28), or otherwise
        // for a limited device outside the export region whose fastDiscovery has bit 0 set. For
        // example, fastDiscovery 3 sets that bit, and 2 does not.
        boolean autoVolumeSupport = EarphoneUtils.isSupport(functionConfig.getControlAutoVolumeSupport()) && EarCapabilityUtils.hasCapability(this.capabilityList, 28);
        Logger2.debug(TAG, "auto volume support " + autoVolumeSupport);
        if (autoVolumeSupport) {
            moreGroup.add("LabItem");
        } else if (DeviceCheck.isLimitedDevice(AppContext.context) && !AppConfig.getInstance().isExportRegion() && (functionConfig.getFastDiscovery() & 1) != 0) {
            moreGroup.add("LabItem");
        }
        if (EarphoneUtils.isSupport(functionConfig.getRlmMoreFunction())) {
            moreGroup.add("rlmMoreFunctionItem");
        }
        if (!moreGroup.isEmpty()) {
            this.functionGroups.add(new Pair<>(7, moreGroup));
        }
        ArrayList systemGroup = new ArrayList();
        // AutoFirmwareUpdateItem takes precedence over firmwareVersion. firmwareVersion appears
        // only when neither auto update nor the RlmMoreFunction item is supported.
        if (EarphoneUtils.isSupport(functionConfig.getAutoFirmwareUpdate())) {
            systemGroup.add("AutoFirmwareUpdateItem");
        } else if (!EarphoneUtils.isSupport(functionConfig.getRlmMoreFunction())) {
            systemGroup.add("firmwareVersion");
        }
        if (!AppConfig.getInstance().isPall() && EarphoneUtils.isSupport(functionConfig.getCollectLogs()) && !DeviceCheck.isRestrictedDevice(AppContext.context)) {
            systemGroup.add("collectLogs");
        }
        if (!MelodyPackageUtils.isColorOs() && !AppConfig.getInstance().isPall() && EarphoneUtils.isSupport(functionConfig.getDiagnostic()) && !DeviceCheck.isLimitedDevice(AppContext.context) && !DeviceCheck.isRestrictedDevice(AppContext.context)) {
            systemGroup.add("diagnostic");
        }
        if (!systemGroup.isEmpty()) {
            this.functionGroups.add(new Pair<>(8, systemGroup));
        }
        // The tips section is decided entirely by QuestionTipsItem.hasFunction and is always the
        // last section when present.
        if (QuestionTipsItem.hasFunction(AppContext.context, functionConfig)) {
            ArrayList tipsGroup = new ArrayList();
            tipsGroup.add("questionTips");
            this.functionGroups.add(new Pair<>(9, tipsGroup));
        }
        SentinelLiveData<List<Pair<Integer, List<String>>>> sentinelLiveData = this.groupsLiveData;
        // Observers get new pairs holding new lists, so the clear and add calls of the next
        // rebuild do not change what was already published. Null pairs are skipped, and the item
        // key strings themselves are shared.
        ArrayList groupsCopy = new ArrayList();
        for (Pair<Integer, List<String>> children : this.functionGroups) {
            if (children != null) {
                groupsCopy.add(new Pair(children.first, new ArrayList(children.second)));
            }
        }
        sentinelLiveData.setValue(groupsCopy);
    }

    /**
     * Returns true only when every check passes. The checks are: non-null config and earphone,
     * account feature on, not export region, config support, non-empty address, bind-account
     * support, non-empty account key, non-empty logged-in ssoid, and a match in AccountBondManager
     * for that address, key and ssoid. The debug log masks the address and key and reports only
     * whether the ssoid is empty.
     */
    public final boolean isAutoSwitchLinkSupport(ProductConfig.FunctionConfig functionConfig, EarphoneDTO earphoneDTO) {
        if (functionConfig == null) {
            Logger2.log(6, TAG, "isAutoSwitchLinkSupport function is null!");
            return false;
        } else if (earphoneDTO == null) {
            Logger2.log(6, TAG, "isAutoSwitchLinkSupport earphone is null!");
            return false;
        } else if (!DeviceCheck.isAccountFeatureEnabled(AppContext.context) || AppConfig.getInstance().isExportRegion() || !EarphoneUtils.isSupport(functionConfig.getAutoSwitchLink())) {
            return false;
        } else {
            String macAddress = earphoneDTO.getMacAddress();
            String accountKey = earphoneDTO.getAccountKey();
            String ssoid = AccountRepository.getInstance().getSsoid();
            if (Logger2.isDebug) {
                Logger2.debug(TAG, "isAutoSwitchLinkSupport AutoSwitchLink addr = " + Logger2.maskAddress(macAddress) + ", getSupportBindAccount = " + earphoneDTO.getSupportBindAccount() + ", accountKey = " + Logger2.maskKey(accountKey) + ", ssoid isEmpty = " + TextUtils.isEmpty(ssoid));
            }
            if (!TextUtils.isEmpty(macAddress) && earphoneDTO.getSupportBindAccount() && !TextUtils.isEmpty(accountKey) && !TextUtils.isEmpty(ssoid) && AccountBondManager.getInstance().isMatchCurrentAccountBykey(macAddress, accountKey, ssoid)) {
                Logger2.debug(TAG, "isAutoSwitchLinkSupport AutoSwitchLink add item!");
                return true;
            }
            Logger2.debug(TAG, "isAutoSwitchLinkSupport AutoSwitchLink do not add item!");
            return false;
        }
    }

    public void handleMultiDeviceConnectChange(EarphoneDTO earphoneDTO) {
        if (earphoneDTO == null) {
            Logger2.log(6, TAG, "handleSupportMultiDeviceConnectChange earphone is null!");
            return;
        }
        Logger2.debug(TAG, "handleSupportMultiDeviceConnectChange getSupportMultiDeviceConnect = " + earphoneDTO.getSupportMultiDeviceConnect());
        // The lookup uses the productId and productName that Callback stored on the view model. It
        // finds a config only after Callback has handled an earphone value.
        ProductConfig configByKey = WhitelistRepository.getInstance().getWhitelistByKey(this.viewModel.productId, this.viewModel.productName);
        if (configByKey == null) {
            Logger2.log(6, TAG, "handleSupportMultiDeviceConnectChange config is null!");
            return;
        }
        ProductConfig.FunctionConfig function = configByKey.getFunction();
        if (function == null) {
            Logger2.log(6, TAG, "handleSupportMultiDeviceConnectChange function is null!");
        } else {
            ForkJoinPool.commonPool().execute(new ActionRunnable(this, earphoneDTO, function, 11));
        }
    }
}
