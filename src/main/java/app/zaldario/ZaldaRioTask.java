/*
 * Packs three callbacks into one object that holds three untyped references and an int selector.
 * As an androidx Function, apply either builds a whitelist from a diagnosis config (kind 0) or
 * turns a product config into a ZaldaRioVO whose control list is picked by the connected device's
 * version number. As a completion callback, onComplete applies a personal theme over an open SPP
 * link or first starts an SPP connection, then records a tracking event. As a result callback,
 * onResult walks a list of control entries and configures the fragment's preference rows, select
 * lists and noise-control dialog. Each entry point casts owner, payload and extra to its own
 * expected types, so the constructor arguments must match the callback that will run.
 */
package app.zaldario;

import android.content.Context;
import android.text.TextUtils;

import androidx.preference.Preference;

import com.coloros.oppopods.R;
import com.oplus.melody.model.repository.earphone.DeviceVersionDTO;
import com.oplus.melody.model.repository.earphone.EarphoneDTO;
import com.oplus.melody.model.repository.earphone.KeyFunctionInfoDTO;
import com.oplus.melody.model.repository.earphone.NoiseReductionInfoDTO;
import com.oplus.melody.model.repository.obtatix.ObtaTixDTO;
import com.oplus.melody.ui.component.control.dialog.MultiSelectVO;
import com.oplus.melody.ui.component.control.preference.ColorSingleSelectPreference;
import com.oplus.melody.ui.component.control.preference.CustomMultiSelectPreference;

import btsdk.util.BtsdkUtils;
import app.util.ByteArrays;
import app.track.AppTrackHelper;
import diagnosis.BeanCopier;
import diagnosis.DiagnosisConfig;
import diagnosis.ProductConfig;
import ui.dialog.DialogClickListener;
import app.dispatch4.ResultConsumer;
import download.DownloadRepository;
import app.listener.BaseZaldaRioFragment;
import app.listener.ZaldaRioVO;
import app.listener.ZaldaRioViewModel;
import app.listener.PreferenceClickListener;
import app.listener.VersionDescComparator;
import earphone.control.ControlFunctionUtils;
import gestureguide.PinchTwiceGuide;
import renmezo.filter.FilterFunctionParser;
import renmezo.filter.RenmeZoFilterHelper;
import renmezo.filter.RenmeZoSppConnector;
import livedata.EarphoneLiveData;
import logging.LogBuilder;
import firmware.ResultMapper;
import multiselect.BaseMultiSelectDialog;
import multiselect.ButtonClickListener;
import multiselect.MultiSelectDialog;
import multiselect.MultiSelectDialogFragment;
import navigation.MelodyUiManager;
import config.FontScaleConfig;
import obtatix.ui.ObtaTixApplyCallback;
import obtatix.ui.NcConstants;
import obtatix.ui.ObtaTixViewModel;
import pinchguide.PinchOnceGuide;
import state.CompactDialogState;
import app.livedata.MelodyThreads;
import androidx.arch.core.util.Function;
import util.AppContext;
import util.DeviceCheck;
import util.EarphoneUtils;
import util.Logger2;
import app.helper.DeviceVersionUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;

/** Shared callback object; {@code kind} selects which behaviour {@link #apply} runs. */
public final class ZaldaRioTask implements Function, RenmeZoFilterHelper.ResultCallback, RenmeZoFilterHelper.CompletionCallback {
    /**
     * Only apply reads this: 0 takes the whitelist path and any other value takes the
     * product-config path. The four-argument constructor takes it as given and the three-argument
     * one fixes it at 2. onComplete and onResult ignore it.
     */
    public final int kind;
    /**
     * Receiver of the work. It is cast to WhitelistRepository, ZaldaRioViewModel, NcConstants or
     * BaseZaldaRioFragment depending on the entry point, without a type check, so a mismatched
     * object throws ClassCastException at the cast.
     */
    public final Object owner;
    /**
     * Product id string for kind 0, device address for the other apply path, ObtaTixData for
     * onComplete, and a list of ZaldaRioVO.ControlInfo for onResult.
     */
    public final Object payload;
    /**
     * Device id string for kind 0, LiveData holding the current ZaldaRioVO for the other apply
     * path, CompactDialogState for onComplete, and the ZaldaRioVO that onResult reads key
     * functions, versions and connect state from.
     */
    public final Object extra;


    /**
     * Stores the four values as given, with no validation. Any checks happen later, inside the
     * callback that casts them.
     */
    public ZaldaRioTask(Object owner, Object payload, Object extra, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.payload = payload;
        this.extra = extra;
    }


    /**
     * For kind 0, returns whatever createWhitelist returns for the config's white list. For any
     * other kind, returns null when result is null. Otherwise it returns a ZaldaRioVO built from
     * the LiveData's current value, with identity fields taken from the config and a control list
     * chosen by device version when possible.
     */
    @Override 
    public Object apply(Object result) {
        EarphoneDTO earphone;
        switch (kind) {
            case 0:
                WhitelistRepository repository = (WhitelistRepository) owner;
  String productId = (String) payload;
               String deviceId = (String) extra;
                DiagnosisConfig config = (DiagnosisConfig) result;
                // A null repository throws NullPointerException here, before createWhitelist runs.
                // The config is not checked, so a null result fails at getWhiteList instead.
                Objects.requireNonNull(repository);
                return repository.createWhitelist(config.getWhiteList(), productId, deviceId);
            default:
                // Handles every kind other than 0, including the 2 set by the three-argument
                // constructor, which stores the LiveData in extra and the address in payload to
                // match these casts.
                ZaldaRioViewModel viewModel = (ZaldaRioViewModel) owner;
                androidx.lifecycle.LiveData liveData = (androidx.lifecycle.LiveData) extra;
                String address = (String) payload;
                ProductConfig productConfig = (ProductConfig) result;
                // Only the view model is checked; a null LiveData throws when its value is read
                // below, and that read only happens when the config is non-null.
                Objects.requireNonNull(viewModel);
                // list stays null unless the version search finds a match, and zaldaRioVO stays
                // null when productConfig is null, which is the value returned in that case.
                List<ProductConfig.ControlItem> list = null;
                ZaldaRioVO zaldaRioVO = null;
                if (productConfig != null) {
                    // The result starts from BeanCopier.copyOf of the LiveData's current value,
                    // with id, brand, name and type then taken from the config. Fields not set
                    // below keep whatever copyOf produced.
                    ZaldaRioVO copy = BeanCopier.copyOf((ZaldaRioVO) liveData.getValue(), ZaldaRioVO.class);
                    copy.setId(productConfig.getId());
                    copy.setBrand(productConfig.getBrand());
                    copy.setName(productConfig.getName());
                    copy.setType(productConfig.getType());
                    // With no function section, the control list on the result is left as copyOf
                    // produced it.
                    ProductConfig.FunctionConfig function = productConfig.getFunction();
                    if (function != null) {
                        List<ProductConfig.ControlItem> control = function.getControl();
                        List<ProductConfig.VersionControl> controlList = function.getControlList();
                        // The version-specific lists are consulted only when present and
                        // non-empty; otherwise the plain control list from the config is used.
                        if (controlList != null && controlList.size() > 0) {
                            EarphoneDTO earphoneDTO = viewModel.getEarphone(address);
                            List<DeviceVersionDTO> deviceVersionList = null;
                            if (earphoneDTO == null) {
                                earphone = null;
                            } else {
                                earphone = earphoneDTO;
                            }
                            // With no earphone for this address, deviceVersionList stays null and
                            // is still passed to getDeviceVersionNum.
                            if (earphone != null) {
                                deviceVersionList = earphone.getDeviceVersionList();
                            }
                            int deviceVersionNum = DeviceVersionUtils.getDeviceVersionNum(deviceVersionList);
                            // A result of -1 skips the version search entirely, so the plain
                            // control list is used.
                            if (deviceVersionNum != -1) {
                                // Newest control set the device version supports
                                controlList.sort(VersionDescComparator.INSTANCE);
                                // Picks the first entry, in sorted order, whose version is at most
                                // the device's number. Example: sorted versions 30, 20, 10 with
                                // device number 25: i=0 fails (25 < 30), i=1 matches and its
                                // control list is taken. With device number 5 nothing matches and
                                // list stays null. List.sort reorders the config's own list in
                                // place.
                                int i = 0;
                                while (true) {
                                    if (i >= controlList.size()) {
                                        break;
                                    } else if (deviceVersionNum >= controlList.get(i).getVersion()) {
                                        list = controlList.get(i).getControl();
                                        break;
                                    } else {
                                        i++;
                                    }
                                }
                            }
                        }
                        // A matched version list replaces the plain control list; without a match
                        // the plain one stays.
                        if (list != null) {
                            control = list;
                        }
                        if (control != null) {
                            // Each config item becomes a ControlInfo via ControlInfo.of, and null
                            // results are dropped. When no control list exists at all, the result
                            // keeps the control list copyOf gave it.
                            copy.setControl((List) control.stream().map(ZaldaRioVO.ControlInfo::of).filter(Objects::nonNull).collect(Collectors.toList()));
                        }
                    }
                    zaldaRioVO = copy;
                }
                return zaldaRioVO;
        }
    }



    /**
     * Runs when the theme step finishes. It applies the ObtaTix data at once over an open SPP link
     * or starts a connection that applies it later. In both cases it then marks the click state as
     * 10 and reports a personal-theme tracking event.
     */
    @Override 
    public void onComplete() {
        NcConstants fragment = (NcConstants) owner;
        ObtaTixDTO.ObtaTixData obtaTixData = (ObtaTixDTO.ObtaTixData) payload;
        CompactDialogState clickType = (CompactDialogState) extra;
        int staticInit = NcConstants.STATIC_INIT;
        // Each of the three captured values is checked with its label before anything else runs,
        // so a missing one stops the method before any SPP or tracking call.
        BtsdkUtils.requireNonNullArg(fragment, "this$0");
        BtsdkUtils.requireNonNullArg(obtaTixData, "$data");
        BtsdkUtils.requireNonNullArg(clickType, "$clickType");
        // An open SPP link applies the dress at once. Otherwise an SPP connection is started for
        // PERSONAL_TONE, and the apply step goes to the ObtaTixApplyCallback.
        if (fragment.isSppConnected()) {
            fragment.applyObtaTix(obtaTixData);
        } else {
            // The log line gets the device address appended and is written under the detail
            // fragment's tag before connecting.
            StringBuilder builder = LogBuilder.of("m_spp_le.setThemePopAndTone.directConnectSpp, addr: ");
            ObtaTixViewModel viewModel = fragment.mViewModel;
            // With no view model, BtsdkUtils.throwUninitialized is called with the field name and
            // the branch then throws, so no connection and no tracking happen. The field is read
            // and checked again before connecting.
            if (viewModel != null) {
                LogBuilder.appendAddressAndLog(builder, viewModel.address, "ObtaTixDetailFragment", null);
                RenmeZoSppConnector renmeZoSppConnector = RenmeZoSppConnector.INSTANCE;
                ObtaTixViewModel currentViewModel = fragment.mViewModel;
                if (currentViewModel != null) {
                    // Connects for PERSONAL_TONE with two true flags. The ObtaTixApplyCallback
                    // holds the fragment and the theme data so the apply step can run once the
                    // link is up.
                    renmeZoSppConnector.connectSpp(currentViewModel.address, FilterFunctionParser.GameModeType.PERSONAL_TONE, true, true, new ObtaTixApplyCallback(fragment, obtaTixData));
                } else {
                    BtsdkUtils.throwUninitialized("mViewModel");
                    throw null;
                }
            } else {
                BtsdkUtils.throwUninitialized("mViewModel");
                throw null;
            }
        }
        // This is set after either branch returns, including right after the SPP connect call,
        // without waiting for its callback, and tracked.
        clickType.value = 10;
        // Reports product id, address, theme id and the click value just set. In the connected
        // branch this is the first read of mViewModel in the method.
        AppTrackHelper.trackPersonalTheme(fragment.mViewModel.productId, fragment.mViewModel.address, obtaTixData.getThemeId(), clickType.value);
    }


    /**
     * Configures the function-control screen from the control entries. For each entry, the first
     * switch reveals categories and fixed gesture rows, the second picks the single-select or
     * multi-select preference that shows the action, and that preference is then filled. Flags
     * gathered across all entries decide the super-long-press tip afterwards, and the source type
     * may initialise the triple-click state. isRenmeZo true drops game-mode choices and rewrites a
     * selected function 17 to 0.
     */
    @Override 
    public void onResult(boolean isRenmeZo) {
        BaseZaldaRioFragment baseZaldaRioFragment = (BaseZaldaRioFragment) owner;
        List list = (List) payload;
        ZaldaRioVO zaldaRioVO = (ZaldaRioVO) extra;
        int staticInit = BaseZaldaRioFragment.STATIC_INIT;
        // Only the fragment is checked; a null payload list throws when the loop starts, and a
        // null extra throws on its first read inside the loop.
        Objects.requireNonNull(baseZaldaRioFragment);
        // Both flags accumulate over every entry and are only read after the loop, so they may be
        // set by different entries.
        boolean adjustVolumeSupported = false;
        boolean hasLongPressAction = false;
        for (ZaldaRioVO.ControlInfo controlInfo : (List<ZaldaRioVO.ControlInfo>) list) {
            // These are read again for every entry. noiseReductionModes is the fragment's own
            // list, and the mode filtering further down removes items from it in place, so later
            // entries and later calls see the shorter list.
            List<KeyFunctionInfoDTO> keyFunctions = zaldaRioVO.getKeyFunctions();
            List<ProductConfig.NoiseReductionMode> noiseReductionModes = baseZaldaRioFragment.noiseReductionModes;
            List<DeviceVersionDTO> deviceVersionList = zaldaRioVO.getDeviceVersionList();
            NoiseReductionInfoDTO noiseReductionInfoVO = zaldaRioVO.getNoiseReductionInfoVO();
            int connectState = zaldaRioVO.getConnectState();
            // Both switches and all preference binding sit inside this null guard.
            if (controlInfo != null) {
                // Reveals screen sections by raw action code. Some codes (6, 11, 19, 20, 22, 25,
                // 26, 27) also map to a preference in the second switch, so they are handled
                // twice.
                switch (controlInfo.getAction()) {
                    case 6:
                    case 11:
                    case 19:
                    case 20:
                    case 22:
                    case 25:
                    case 26:
                    case 27:
                        baseZaldaRioFragment.longPressCategory.setVisible(true);
                        break;
                    case 7:
                        baseZaldaRioFragment.gestureCategory.setVisible(true);
                        baseZaldaRioFragment.slideUpPreference.setVisible(true);
                        baseZaldaRioFragment.slideUpPreference.setJump(null);
                        // Ear side 0 gives the left title with volume summary and 1 gives the
                        // right title with previous-song summary. Any other side, for example 2,
                        // matches neither branch, so only visibility and the cleared jump are
                        // applied.
                        if (baseZaldaRioFragment.getEarSide() != 0) {
                            if (baseZaldaRioFragment.getEarSide() == 1) {
                                baseZaldaRioFragment.slideUpPreference.setTitle(R.string.melody_ui_earphone_function_control_slide_up_right);
                                baseZaldaRioFragment.slideUpPreference.setSummary(R.string.melody_ui_earphone_function_control_last_song);
                                break;
                            }
                        } else {
                            baseZaldaRioFragment.slideUpPreference.setTitle(R.string.melody_ui_earphone_function_control_slide_up_left);
                            baseZaldaRioFragment.slideUpPreference.setSummary(R.string.melody_ui_earphone_function_control_increace_volume);
                            break;
                        }
                        break;
                    case 8:
                        baseZaldaRioFragment.gestureCategory.setVisible(true);
                        baseZaldaRioFragment.slideDownPreference.setVisible(true);
                        baseZaldaRioFragment.slideDownPreference.setJump(null);
                        // Same choice as slide up: side 0 gives left and volume-down, side 1 gives
                        // right and next song, and other sides leave title and summary as they
                        // were.
                        if (baseZaldaRioFragment.getEarSide() != 0) {
                            if (baseZaldaRioFragment.getEarSide() == 1) {
                                baseZaldaRioFragment.slideDownPreference.setTitle(R.string.melody_ui_earphone_function_control_slide_down_right);
                                baseZaldaRioFragment.slideDownPreference.setSummary(R.string.melody_ui_earphone_function_control_next_song);
                                break;
                            }
                        } else {
                            baseZaldaRioFragment.slideDownPreference.setTitle(R.string.melody_ui_earphone_function_control_slide_down_left);
                            baseZaldaRioFragment.slideDownPreference.setSummary(R.string.melody_ui_earphone_function_control_decreace_volume);
                            break;
                        }
                        break;
                    // Actions 12 and 13 share pressTipPreference and differ only in summary, so
                    // when both appear the later entry in the list decides the summary.
                    case 12:
                        baseZaldaRioFragment.gestureCategory.setVisible(true);
                        baseZaldaRioFragment.pressTipPreference.setVisible(true);
                        baseZaldaRioFragment.pressTipPreference.setJump(null);
                        baseZaldaRioFragment.pressTipPreference.setSummary(R.string.melody_ui_press_double_ear_tip);
                        break;
                    case 13:
                        baseZaldaRioFragment.gestureCategory.setVisible(true);
                        baseZaldaRioFragment.pressTipPreference.setVisible(true);
                        baseZaldaRioFragment.pressTipPreference.setJump(null);
                        baseZaldaRioFragment.pressTipPreference.setSummary(R.string.melody_ui_earphone_pair_mode_tip5);
                        break;
                    // The pinch rows get fixed title and summary plus a guide click listener; the
                    // same pattern is used for action 15 with the twice-variant.
                    case 14:
                        baseZaldaRioFragment.gestureCategory.setVisible(true);
                        baseZaldaRioFragment.pinchOncePreference.setVisible(true);
                        baseZaldaRioFragment.pinchOncePreference.setJump(null);
                        baseZaldaRioFragment.pinchOncePreference.setSummary(R.string.melody_ui_earphone_function_control_play_pause);
                        baseZaldaRioFragment.pinchOncePreference.setTitle(R.string.melody_ui_function_guide_pinch_once_title);
                        baseZaldaRioFragment.pinchOncePreference.setOnPreferenceClickListener(PinchOnceGuide.CLICK_LISTENER);
                        break;
                    case 15:
                        baseZaldaRioFragment.gestureCategory.setVisible(true);
                        baseZaldaRioFragment.pinchTwicePreference.setVisible(true);
                        baseZaldaRioFragment.pinchTwicePreference.setJump(null);
                        baseZaldaRioFragment.pinchTwicePreference.setSummary(R.string.melody_ui_earphone_function_control_next_song);
                        baseZaldaRioFragment.pinchTwicePreference.setTitle(R.string.melody_ui_function_guide_pinch_twice_title);
                        baseZaldaRioFragment.pinchTwicePreference.setOnPreferenceClickListener(PinchTwiceGuide.CLICK_LISTENER);
                        break;
                    case 21: {
                        // Looks up the whitelist config by product id and name. The row stays as
                        // it is and downloads start only when the config has a function section
                        // whose welle-vel support is enabled; otherwise the row is hidden.
                        ProductConfig productConfig = WhitelistRepository.getInstance().getWhitelistByKey(baseZaldaRioFragment.productId, baseZaldaRioFragment.productName);
                        if (productConfig != null) {
                            ProductConfig.FunctionConfig function = productConfig.getFunction();
                            if (function != null && EarphoneUtils.isEnabled(function.getWelleVelSupport())) {
                                // colorId falls back to -1 when it does not parse as an integer,
                                // and that -1 is passed to both downloads.
                                int colorId = FontScaleConfig.parseInt(baseZaldaRioFragment.colorId, -1);
                                // allOf completes once both the control download and the resource
                                // fetch (type 4) finish. whenCompleteAsync runs the ResultConsumer
                                // on the main serial executor whether either future failed or not.
                                CompletableFuture.allOf(DownloadRepository.getInstance().downloadControl(baseZaldaRioFragment.productId, colorId), DownloadRepository.getInstance().fetchResource(baseZaldaRioFragment.productId, colorId, 4)).whenCompleteAsync(new ResultConsumer(baseZaldaRioFragment, 4), MelodyThreads.SerialExecutors.mainExecutor);
                                break;
                            }
                        }
                        baseZaldaRioFragment.welleVelPreference.setVisible(false);
                        break;
                    }
                    case 24:
                        // Both feature rows take their visibility from isActionSupported(24), so
                        // one call can hide them as well as show them.
                        baseZaldaRioFragment.featurePreference.setVisible(baseZaldaRioFragment.isActionSupported(24));
                        baseZaldaRioFragment.featureTipPreference.setVisible(baseZaldaRioFragment.isActionSupported(24));
                        break;
                    default:
                        break;
                }
                // Preference that shows this action
                Preference preference;
                // Maps the action to one of seven preferences; pairs such as 1 and 16 share the
                // click row. Codes not listed (7, 8, 12 to 15, 21, 24 and others) give null and
                // skip the function-list binding.
                switch (controlInfo.getAction()) {
                    case 1:
                    case 16:
                        preference = baseZaldaRioFragment.clickPreference;
                        break;
                    case 2:
                    case 17:
                        preference = baseZaldaRioFragment.doubleClickPreference;
                        break;
                    case 3:
                    case 18:
                        preference = baseZaldaRioFragment.tripleClickPreference;
                        break;
                    case 4:
                    case 19:
                        preference = baseZaldaRioFragment.holdPreference;
                        break;
                    case 5:
                        preference = baseZaldaRioFragment.longPressPreference;
                        break;
                    case 6:
                    case 22:
                    case 26:
                        preference = baseZaldaRioFragment.superLongPressPreference;
                        break;
                    case 11:
                    case 20:
                    case 25:
                    case 27:
                        preference = baseZaldaRioFragment.noiseControlPreference;
                        break;
                    default:
                        preference = null;
                        break;
                }
                if (preference != null) {
                    // support is a bit mask of functions; the loop keeps each flag from
                    // FUNCTION_FLAGS whose bit is set.
                    int support = controlInfo.getSupport();
                    boolean isSupported = MelodyUiManager.getInstance().isSupported();
                    Logger2.debug("DeviceControlPreferenceUtils", "getEntriesFunctions， support = " + support);
                    ArrayList functionNames = new ArrayList();
                    int[] flags = ControlFunctionUtils.FUNCTION_FLAGS;
                    int length = flags.length;
                    for (int i = 0; i < length; i++) {
                        int flag = flags[i];
                        // Flag 2 is left out when DeviceCheck's device test on the app context
                        // returns true, and flag 8192 is left out when isRenmeZo is true, whatever
                        // the mask says.
                        if (flag == 2 && DeviceCheck.isOplusDevice(AppContext.context)) {
                            Logger2.info("DeviceControlPreferenceUtils", "getEntriesFunctions oplus not support free music");
                        } else if (flag == 8192 && isRenmeZo) {
                            Logger2.info("DeviceControlPreferenceUtils", "getEntriesFunctions le audio not support game mode");
                        } else {
                            CharSequence functionName = null;
                            // The mask 1048575 keeps the low 20 bits of support. Example: support
                            // 1048600 becomes 24, so flags 8 and 16 pass and flag 2 does not. A
                            // set bit whose label lookup returns null still adds nothing.
                            if (((flag & 1048575) & support) != 0) {
                                functionName = ControlFunctionUtils.getFunctionString(AppContext.context, flag, isSupported);
                            }
                            if (functionName != null) {
                                functionNames.add(functionName);
                            }
                        }
                    }
                    // Order follows FUNCTION_FLAGS, and this one array becomes both entries and
                    // entry values of the single-select row.
                    CharSequence[] functions = (CharSequence[]) functionNames.toArray(new CharSequence[functionNames.size()]);
                    Context applicationContext = baseZaldaRioFragment.getActivity().getApplicationContext();
                    CharSequence[] summaries = null;
                    // toArray never yields null, so summaries is built whenever the application
                    // context exists. It is index-parallel to functions, with null for any label
                    // that has no summary.
                    if (!(applicationContext == null || functions == null)) {
                        summaries = new CharSequence[functions.length];
                        for (int i = 0; i < functions.length; i++) {
                            CharSequence functionName = functions[i];
                            // Compares the shown label with five known labels and takes the
                            // summary paired with the match; any other label gets null.
                            summaries[i] = TextUtils.equals(functionName, applicationContext.getString(R.string.melody_ui_earphone_function_listening_music)) ? applicationContext.getString(R.string.melody_ui_earphone_function_listening_music_summary) : TextUtils.equals(functionName, applicationContext.getString(R.string.melody_common_earphone_function_control_collect_music)) ? applicationContext.getString(R.string.melody_ui_earphone_function_collect_music_summary) : TextUtils.equals(functionName, applicationContext.getString(R.string.melody_ui_earphone_function_control_adjust_volume)) ? applicationContext.getString(R.string.melody_ui_function_adjust_volume_summary) : TextUtils.equals(functionName, applicationContext.getString(R.string.melody_ui_earphone_function_control_switch_song)) ? applicationContext.getString(R.string.melody_ui_function_switch_song_summary) : TextUtils.equals(functionName, applicationContext.getString(R.string.melody_ui_earphone_function_control_switch_device)) ? applicationContext.getString(R.string.melody_ui_function_super_long_press_dialog_summary) : null;
                        }
                    }
                    if (preference instanceof ColorSingleSelectPreference) {
                        ColorSingleSelectPreference colorSingleSelectPreference = (ColorSingleSelectPreference) preference;
                        colorSingleSelectPreference.setVisible(true);
                        // Ear side 1 looks for device type 2; every other side looks for device
                        // type 1. Device type 4 matches either side.
                        int deviceType = baseZaldaRioFragment.getEarSide() == 1 ? 2 : 1;
                        KeyFunctionInfoDTO keyFunctionInfoDTO = null;
                        if (keyFunctions != null && !keyFunctions.isEmpty()) {
                            Iterator<KeyFunctionInfoDTO> iterator = keyFunctions.iterator();
                            while (iterator.hasNext()) {
                                KeyFunctionInfoDTO next = iterator.next();
                                // The first key function whose device type fits and whose button
                                // action equals toButtonAction of this control action is used;
                                // later matches are ignored.
                                if (next != null && (next.getDeviceType() == deviceType || next.getDeviceType() == 4) && BaseZaldaRioFragment.toButtonAction(controlInfo.getAction()) == next.getButtonAction()) {
                                    if (next.getFunction() == 17 && isRenmeZo) {
                                        Logger2.info("BaseZaldaRioFragment", "setSingleSelectPreference le audio not support game mode, changed to none");
                                        // This rewrites the matched DTO that zaldaRioVO holds,
                                        // not a local copy. Function 17 therefore stays 0 for any
                                        // later reader of keyFunctions once LE audio has been
                                        // seen.
                                        next.setFunction(0);
                                    }
                                    // keyFunctionInfoDTO stays null when the list is null, empty
                                    // or has no match, which later blocks setting the current
                                    // value.
                                    keyFunctionInfoDTO = next;
                                    break;
                                }
                            }
                        }
                        // The row title comes from the ear name for this entry and the action
                        // after normalizeFunction for the product.
                        ControlFunctionUtils.bindButtonTitle(baseZaldaRioFragment.getActivity().getApplicationContext(), colorSingleSelectPreference, baseZaldaRioFragment.getEarName(controlInfo.getShowEar()), ControlFunctionUtils.normalizeFunction(baseZaldaRioFragment.productId, controlInfo.getAction()));
                        // Entries and values are the same labels, so a stored selection is the
                        // display string itself, as setValue below relies on.
                        colorSingleSelectPreference.setEntries(functions);
                        colorSingleSelectPreference.setEntryValues(functions);
                        colorSingleSelectPreference.entrySummaries = summaries;
                        colorSingleSelectPreference.selectedValue = controlInfo;
                        // The current function is shown only for a matched key function and
                        // connect state 2. Otherwise value and summary keep whatever the row held
                        // before.
                        if (keyFunctionInfoDTO != null && connectState == 2) {
                            Context currentContext = baseZaldaRioFragment.getActivity().getApplicationContext();
                            // The device's function code is turned into a flag for this product
                            // name and then into a label; a null label leaves value and summary as
                            // they were.
                            int functionFlag = ControlFunctionUtils.toFunctionFlag(keyFunctionInfoDTO.getFunction(), baseZaldaRioFragment.productName);
                            if (currentContext != null) {
                                CharSequence functionString = ControlFunctionUtils.getFunctionString(currentContext, functionFlag, MelodyUiManager.getInstance().isSupported());
                                if (functionString != null) {
                                    colorSingleSelectPreference.setValue(functionString.toString());
                                    colorSingleSelectPreference.setSummary(functionString.toString());
                                }
                            }
                        }
                    } else if (preference instanceof CustomMultiSelectPreference) {
                        // The raw action code is stored as themeIndex on the dialog fragment
                        // before the row is made visible.
                        baseZaldaRioFragment.noiseControlPreference.multiSelectDialog.themeIndex = controlInfo.getAction();
                        baseZaldaRioFragment.noiseControlPreference.setVisible(true);
                        MultiSelectDialogFragment cancelFragment = baseZaldaRioFragment.noiseControlPreference.multiSelectDialog;
                        // Each dialog setting in this branch is written to selectData and, when a
                        // dialog object already exists, also directly to that dialog.
                        cancelFragment.selectData.setNegativeResId(R.string.melody_ui_common_cancel);
                        BaseMultiSelectDialog cancelDialog = cancelFragment.dialog;
                        if (cancelDialog != null) {
                            cancelDialog.negativeListener = new ButtonClickListener(cancelDialog, 0);
                        }
                        MultiSelectDialogFragment confirmFragment = baseZaldaRioFragment.noiseControlPreference.multiSelectDialog;
                        confirmFragment.selectData.setPositiveResId(R.string.melody_ui_common_confirm);
                        BaseMultiSelectDialog confirmDialog = confirmFragment.dialog;
                        if (confirmDialog != null) {
                            confirmDialog.positiveListener = new DialogClickListener(confirmDialog, 2);
                        }
                        // Keeps a mode when it is non-null and either not decided by the ear
                        // device or the device info supports its protocol index. Example: a
                        // device-decided mode with null noiseReductionInfoVO is removed. Removal
                        // acts on the fragment's list.
                        if (!BtsdkUtils.isEmptyOrNull(noiseReductionModes)) {
                            Iterator modeIterator = noiseReductionModes.iterator();
                            while (modeIterator.hasNext()) {
                                ProductConfig.NoiseReductionMode noiseReductionMode = (ProductConfig.NoiseReductionMode) modeIterator.next();
                                boolean supported = noiseReductionMode != null && (!noiseReductionMode.getDecideByEarDevice() || (noiseReductionInfoVO != null && noiseReductionInfoVO.isSupportNoiseReductionModeValue(noiseReductionMode.getProtocolIndex())));
                                if (!supported) {
                                    modeIterator.remove();
                                }
                            }
                        }
                        // The entry is stored as the selected value before the isAdded check, so
                        // it is updated in both cases.
                        baseZaldaRioFragment.noiseControlPreference.selectedValue = controlInfo;
                        // All mode, count, entry and summary setup below runs only when isAdded()
                        // returns false. Otherwise only the action, visibility, buttons and mode
                        // filtering above are applied.
                        if (!baseZaldaRioFragment.noiseControlPreference.multiSelectDialog.isAdded()) {
                            // Clicks on the row go to a PreferenceClickListener built with the
                            // fragment and 0.
                            baseZaldaRioFragment.noiseControlPreference.setOnPreferenceClickListener(new PreferenceClickListener(baseZaldaRioFragment, 0));
                            baseZaldaRioFragment.noiseControlPreference.multiSelectDialog.selectData.setProductId(baseZaldaRioFragment.productId);
                            // Choose mode defaults to 1; only the one exact product name compared
                            // below can raise it to 2.
                            int chooseMode = 1;
                            if ("OPPO Enco X".equals(baseZaldaRioFragment.productName)) {
                                String latestRunningVersion = DeviceVersionUtils.getLatestRunningVersion(deviceVersionList);
                                Logger2.debug("BaseZaldaRioFragment", "getChooseMode: version:" + latestRunningVersion);
                                if (!TextUtils.equals("-1", latestRunningVersion)) {
                                    // chooseMode becomes 2 when the latest running version is at
                                    // least "130" or is the "-1" marker. Older versions leave it at 1.
                                    if (ByteArrays.compareVersions("130", latestRunningVersion) <= 0) {
                                        chooseMode = 2;
                                    }
                                } else {
                                    chooseMode = 2;
                                }
                            }
                            MultiSelectDialogFragment modeFragment = baseZaldaRioFragment.noiseControlPreference.multiSelectDialog;
                            modeFragment.selectData.setChooseMode(chooseMode);
                            MultiSelectDialog modeDialog = modeFragment.dialog;
                            if (modeDialog != null) {
                                modeDialog.setChooseMode(chooseMode);
                            }
                            // A positive minimum from the entry wins. Otherwise the minimum is 2
                            // for products that requiresTwoSelections accepts and 1 for the rest.
                            // Example: minimum 0 on a product it rejects gives 1.
                            if (controlInfo.getMinSelectCount() > 0) {
                                int minSelectCount = controlInfo.getMinSelectCount();
                                MultiSelectDialogFragment countFragment = baseZaldaRioFragment.noiseControlPreference.multiSelectDialog;
                                countFragment.selectData.setMinimumChooseCount(minSelectCount);
                                MultiSelectDialog countDialog = countFragment.dialog;
                                if (countDialog != null) {
                                    countDialog.minimumChooseCount = minSelectCount;
                                }
                            } else {
                                int minSelectCount = BaseZaldaRioFragment.requiresTwoSelections(baseZaldaRioFragment.productId) ? 2 : 1;
                                MultiSelectDialogFragment countFragment = baseZaldaRioFragment.noiseControlPreference.multiSelectDialog;
                                countFragment.selectData.setMinimumChooseCount(minSelectCount);
                                MultiSelectDialog countDialog = countFragment.dialog;
                                if (countDialog != null) {
                                    countDialog.minimumChooseCount = minSelectCount;
                                }
                            }
                            // Title binding here uses getContext(), while the single-select path
                            // uses the activity's application context.
                            ControlFunctionUtils.bindButtonTitle(baseZaldaRioFragment.getContext(), baseZaldaRioFragment.noiseControlPreference, baseZaldaRioFragment.getEarName(controlInfo.getShowEar()), ControlFunctionUtils.normalizeFunction(baseZaldaRioFragment.productId, controlInfo.getAction()));
                            // With a null mode list, entries, values and summaries are all left
                            // unchanged on the dialog. With a null context the entries become an
                            // empty array.
                            if (noiseReductionModes != null) {
                                Context entriesContext = baseZaldaRioFragment.getContext();
                                String entriesProductId = baseZaldaRioFragment.productId;
                                ArrayList titles = new ArrayList();
                                CharSequence[] entries = new CharSequence[0];
                                if (entriesContext != null) {
                                    Iterator<ProductConfig.NoiseReductionMode> titleIterator = noiseReductionModes.iterator();
                                    while (titleIterator.hasNext()) {
                                        ProductConfig.NoiseReductionMode mode = titleIterator.next();
                                        if (mode != null) {
                                            String noiseReductionTitle = ControlFunctionUtils.getNoiseReductionTitle(entriesContext, mode.getModeType(), entriesProductId);
                                            if (noiseReductionTitle != null) {
                                                // For the product id that matchesHash accepts with
                                                // 396308, a repeated title is added only once and
                                                // the first place is kept. For other products
                                                // repeats stay.
                                                if (BtsdkUtils.matchesHash(396308, entriesProductId)) {
                                                    if (!titles.contains(noiseReductionTitle)) {
                                                        titles.add(noiseReductionTitle);
                                                    }
                                                } else {
                                                    titles.add(noiseReductionTitle);
                                                }
                                            }
                                        }
                                    }
                                    entries = (CharSequence[]) titles.toArray(new CharSequence[titles.size()]);
                                }
                                MultiSelectDialogFragment entriesFragment = baseZaldaRioFragment.noiseControlPreference.multiSelectDialog;
                                // The same titles serve as entries and entry values, so chosen
                                // values are display strings, matching the titles put into the
                                // chosen set below.
                                entriesFragment.selectData.setEntries(entriesFragment.toStringList(entries));
                                BaseMultiSelectDialog entriesDialog = entriesFragment.dialog;
                                if (entriesDialog != null) {
                                    entriesDialog.entries = entries;
                                }
                                MultiSelectDialogFragment valuesFragment = baseZaldaRioFragment.noiseControlPreference.multiSelectDialog;
                                valuesFragment.selectData.setEntryValues(valuesFragment.toStringList(entries));
                                BaseMultiSelectDialog valuesDialog = valuesFragment.dialog;
                                if (valuesDialog != null) {
                                    valuesDialog.entryValues = entries;
                                }
                                CustomMultiSelectPreference customMultiSelectPreference = baseZaldaRioFragment.noiseControlPreference;
                                Context summariesContext = baseZaldaRioFragment.getContext();
                                String summariesProductId = baseZaldaRioFragment.productId;
                                ArrayList modeSummaries = new ArrayList();
                                // Summaries are filtered apart from entries: null summaries are
                                // dropped, and the same product dedupes them. Index i of each list
                                // lines up only when both lists drop the same modes.
                                CharSequence[] entrySummaries = new CharSequence[0];
                                if (summariesContext != null) {
                                    Iterator<ProductConfig.NoiseReductionMode> summaryIterator = noiseReductionModes.iterator();
                                    while (summaryIterator.hasNext()) {
                                        ProductConfig.NoiseReductionMode mode = summaryIterator.next();
                                        int modeType = mode.getModeType();
                                        boolean isHashProduct = BtsdkUtils.matchesHash(396308, summariesProductId);
                                        int weakTipsId = R.string.melody_ui_function_noise_reduction_weak_mode_tips;
                                        int transparentTipsId = R.string.melody_ui_function_noise_transparent_mode_tips;
                                        String modeSummary;
                                        // For the hashed product, types 1, 2 and 3, 4 or 7 have
                                        // tips. Under an English default language (code starting
                                        // with "en") types 2 and 3, 4, 7 switch to alternate
                                        // strings. Example: type 4 in English gives the weak-mode
                                        // tip variant. Other types give null.
                                        if (isHashProduct) {
                                            String language = Locale.getDefault().getLanguage();
                                            boolean isEnglish = !TextUtils.isEmpty(language) && language.startsWith("en");
                                            if (modeType == 1) {
                                                modeSummary = summariesContext.getString(R.string.melody_ui_noise_normal_mode_tips_ops);
                                            } else if (modeType == 2) {
                                                if (isEnglish) {
                                                    transparentTipsId = R.string.melody_ui_noise_transparent_mode_tips_175;
                                                }
                                                modeSummary = summariesContext.getString(transparentTipsId);
                                            } else if (modeType == 3 || modeType == 4 || modeType == 7) {
                                                if (isEnglish) {
                                                    weakTipsId = R.string.melody_ui_noise_reduction_weak_mode_tips_175;
                                                }
                                                modeSummary = summariesContext.getString(weakTipsId);
                                            } else {
                                                modeSummary = null;
                                            }
                                        } else {
                                            // For other products, types 1 to 6 each have their own
                                            // tip string; 7 and any other type give null and are
                                            // dropped.
                                            switch (modeType) {
                                                case 1:
                                                    modeSummary = summariesContext.getString(R.string.melody_ui_function_noise_normal_mode_tips);
                                                    break;
                                                case 2:
                                                    modeSummary = summariesContext.getString(R.string.melody_ui_function_noise_transparent_mode_tips);
                                                    break;
                                                case 3:
                                                    modeSummary = summariesContext.getString(R.string.melody_ui_function_noise_reduction_weak_mode_tips);
                                                    break;
                                                case 4:
                                                    modeSummary = summariesContext.getString(R.string.melody_ui_function_noise_reduction_strong_mode_tips);
                                                    break;
                                                case 5:
                                                    modeSummary = summariesContext.getString(R.string.melody_ui_function_noise_reduction_open_summary);
                                                    break;
                                                case 6:
                                                    modeSummary = summariesContext.getString(R.string.melody_ui_function_transparent_voice_summary);
                                                    break;
                                                default:
                                                    modeSummary = null;
                                                    break;
                                            }
                                        }
                                        if (modeSummary != null) {
                                            if (BtsdkUtils.matchesHash(396308, summariesProductId)) {
                                                if (!modeSummaries.contains(modeSummary)) {
                                                    modeSummaries.add(modeSummary);
                                                }
                                            } else {
                                                modeSummaries.add(modeSummary);
                                            }
                                        }
                                    }
                                    entrySummaries = (CharSequence[]) modeSummaries.toArray(new CharSequence[modeSummaries.size()]);
                                }
                                MultiSelectDialogFragment summariesFragment = customMultiSelectPreference.multiSelectDialog;
                                summariesFragment.selectData.setEntrySummaries(summariesFragment.toStringList(entrySummaries));
                                BaseMultiSelectDialog summariesDialog = summariesFragment.dialog;
                                if (summariesDialog != null) {
                                    summariesDialog.entrySummaries = entrySummaries;
                                }
                            }
                            // The action decides both the summary text and the tip string below.
                            int action = controlInfo.getAction();
                            // The chosen-value summary and tips are set only when device info
                            // exists and reports mode info; otherwise the row keeps its previous
                            // chosen values.
                            if (noiseReductionInfoVO != null && noiseReductionInfoVO.isNoiseReductionModeInfo() && baseZaldaRioFragment.noiseControlPreference != null) {
                                StringBuilder selectedBuilder = new StringBuilder();
                                Set hashSet = new HashSet();
                                if (noiseReductionModes != null && !noiseReductionModes.isEmpty()) {
                                    Context selectedContext = baseZaldaRioFragment.getContext();
                                    String selectedProductId = baseZaldaRioFragment.productId;
                                    ArrayList selectedTitles = new ArrayList();
                                    Iterator selectedIterator = noiseReductionModes.iterator();
                                    while (true) {
                                        if (!selectedIterator.hasNext()) {
                                            break;
                                        }
                                        ProductConfig.NoiseReductionMode noiseReductionMode = (ProductConfig.NoiseReductionMode) selectedIterator.next();
                                        // Chosen titles are the modes the device supports, taken
                                        // from the already filtered list, with the same duplicate
                                        // handling for the hashed product.
                                        if (noiseReductionMode != null && noiseReductionInfoVO.isSupportNoiseReductionModeValue(noiseReductionMode.getProtocolIndex())) {
                                            String noiseReductionTitle = ControlFunctionUtils.getNoiseReductionTitle(selectedContext, noiseReductionMode.getModeType(), selectedProductId);
                                            if (BtsdkUtils.matchesHash(396308, selectedProductId)) {
                                                if (!selectedTitles.contains(noiseReductionTitle)) {
                                                    selectedTitles.add(noiseReductionTitle);
                                                }
                                            } else {
                                                selectedTitles.add(noiseReductionTitle);
                                            }
                                        }
                                    }
                                    // The chosen set and the joined text come from the same
                                    // titles.
                                    hashSet.addAll(selectedTitles);
                                    Iterator joinIterator = selectedTitles.iterator();
                                    while (joinIterator.hasNext()) {
                                        selectedBuilder.append((String) joinIterator.next());
                                        selectedBuilder.append("/");
                                    }
                                }
                                // Titles are joined with "/" and the trailing slash is trimmed.
                                // Example: titles A and B give "A/B/", then "A/B". An empty list
                                // gives "".
                                String selectedSummary = selectedBuilder.toString();
                                if (selectedSummary.endsWith("/")) {
                                    selectedSummary = selectedSummary.substring(0, selectedSummary.length() - 1);
                                }
                                CustomMultiSelectPreference noiseControlPreference = baseZaldaRioFragment.noiseControlPreference;
                                Context summaryContext = baseZaldaRioFragment.getContext();
                                String title = baseZaldaRioFragment.noiseControlPreference.getTitle().toString();
                                // Action 27 always takes the second long-press summary. Otherwise
                                // a null context gives null, and the row title is matched against
                                // two labels to pick their summaries, falling back to the plain
                                // long-press summary.
                                String string = 27 == action ? summaryContext.getString(R.string.melody_ui_function_long_press_summary2) : summaryContext == null ? null : TextUtils.equals(title, summaryContext.getString(R.string.melody_ui_earphone_function_control_long_press_ops)) ? summaryContext.getString(R.string.melody_ui_function_long_press_summary_ops) : TextUtils.equals(title, summaryContext.getString(R.string.melody_ui_function_middle_button_long_press)) ? summaryContext.getString(R.string.melody_ui_function_middle_button_long_press_summary) : summaryContext.getString(R.string.melody_ui_function_long_press_summary);
                                noiseControlPreference.setSummaryText(string);
                                baseZaldaRioFragment.noiseControlPreference.setAssignmentValue(selectedSummary);
                                baseZaldaRioFragment.noiseControlPreference.setChosenValues(hashSet);
                                MultiSelectDialog selectedDialog = baseZaldaRioFragment.noiseControlPreference.multiSelectDialog.dialog;
                                // The count is the size of the dialog's pending values, 0 when
                                // those are null and -1 when no dialog exists.
                                // getNoiseReductionTips receives it together with the action.
                                int selectedCount;
                                if (selectedDialog != null) {
                                    Set<String> selectedValues = selectedDialog.pendingValues;
                                    selectedCount = selectedValues == null ? 0 : selectedValues.size();
                                } else {
                                    selectedCount = -1;
                                }
                                String noiseReductionTips = ControlFunctionUtils.getNoiseReductionTips(baseZaldaRioFragment.getContext(), selectedCount, action);
                                MultiSelectDialogFragment tipsFragment = baseZaldaRioFragment.noiseControlPreference.multiSelectDialog;
                                tipsFragment.selectData.setTipValue(noiseReductionTips);
                                MultiSelectVO multiSelectVO = tipsFragment.selectData;
                                // The tip is stored on selectData with caching turned on.
                                multiSelectVO.setCacheTips(true);
                                BaseMultiSelectDialog tipsDialog = tipsFragment.dialog;
                                // An existing dialog gets the new tip as summary text and, when
                                // its AlertDialog exists, as the shown message.
                                if (tipsDialog != null) {
                                    tipsDialog.summaryText = noiseReductionTips;
                                    androidx.appcompat.app.AlertDialog alertDialog = tipsDialog.alertDialog;
                                    if (alertDialog != null) {
                                        alertDialog.setMessage(noiseReductionTips);
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Runs for every entry, after the preference setup, to update the two flags read after
            // the loop.
            int action2 = controlInfo.getAction();
            int support2 = controlInfo.getSupport();
            if (action2 == 11 || action2 == 20 || action2 == 27) {
                hasLongPressAction = true;
            }
            // Actions 6 and 22 set the volume flag when bit 8 or bit 16 is within the low 20 bits
            // of support. Example: action 22 with support 24 sets it; support 2 does not.
            if ((action2 == 6 || action2 == 22) && (((support2 & 1048575) & 8) != 0 || ((support2 & 1048575) & 16) != 0)) {
                adjustVolumeSupported = true;
            }
        }
        // Both flags must be set, possibly by different entries. Example: one entry with action 20
        // and another with action 6 and support 8 give the tip. Otherwise the tip field is left
        // untouched, not cleared.
        if (hasLongPressAction && adjustVolumeSupported) {
            ColorSingleSelectPreference superLongPressPreference = baseZaldaRioFragment.superLongPressPreference;
            superLongPressPreference.tip = superLongPressPreference.getContext().getString(R.string.melody_ui_control_super_long_click_adjust_volume_tip);
        }
        int sourceType = baseZaldaRioFragment.sourceType;
        // For source types 3 and 18 with a visible triple-click row, an unset checked state
        // becomes FALSE and the row is refreshed. An existing value is left as it is.
        if ((sourceType == 3 || sourceType == 18) && baseZaldaRioFragment.tripleClickPreference.isVisible()) {
            ColorSingleSelectPreference tripleClickPreference = baseZaldaRioFragment.tripleClickPreference;
            if (tripleClickPreference.checkedState == null) {
                tripleClickPreference.checkedState = Boolean.FALSE;
                tripleClickPreference.notifyChanged();
            }
        }
    }

    /**
     * Fixes kind at 2 so apply takes the product-config path. The LiveData goes to extra and the
     * address to payload, matching the casts there.
     */
    public ZaldaRioTask(ZaldaRioViewModel viewModel, androidx.lifecycle.LiveData liveData, String address) {
        this.kind = 2;
        this.owner = viewModel;
        this.extra = liveData;
        this.payload = address;
    }
}
