/*
 * Connects one ear's control rows to the earphone. onCreate reads the arguments, takes the view
 * model from the activity and reads the sourceType and noise modes from the product's whitelist
 * config. onCreatePreferences finds the rows and attaches listeners. onViewCreated observes
 * ZaldaRioVO. Each VO is kept in mLastVO, filtered by ear and passed to ZaldaRioTask through
 * RenmeZoFilterHelper. Changes go the other way: a single-select row is matched to its control
 * item and sent as a KeyFunctionInfoDTO, and the noise dialog's titles become a mode bit mask.
 */
package app.listener;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProvider;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;

import com.coloros.oppopods.R;
import com.garberex.appcompat.preference.COUIJumpPreference;
import com.oplus.melody.model.repository.earphone.EarphoneRepository;
import com.oplus.melody.model.repository.earphone.KeyFunctionInfoDTO;
import com.oplus.melody.ui.component.control.preference.ColorSingleSelectPreference;
import com.oplus.melody.ui.component.control.preference.CustomMultiSelectPreference;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import app.zaldario.WhitelistRepository;
import app.zaldario.ZaldaRioTask;
import diagnosis.ProductConfig;
import earphone.control.ControlFunctionUtils;
import navigation.MelodyUiManager;
import renmezo.filter.RenmeZoFilterHelper;
import ui.base.BluetoothPreferenceFragment;
import util.Logger2;
import util.ReceiverRegistrar;

/**
 * The gesture settings of one ear (also called BaseEarSettingFragment): which function each press
 * runs, the gesture hints, the noise-control modes of the long press, and the control guide
 * entry. ZaldaRioTask.onResult fills the rows from the product's control items; a choice here is
 * written to the earphone. Arguments: product_id, device_name, device_mac_info, product_color,
 * ear_side (0 left, 1 right, none = both).
 */
public abstract class BaseZaldaRioFragment extends BluetoothPreferenceFragment implements Preference.OnPreferenceChangeListener {
    private static final String TAG = "BaseZaldaRioFragment";
    /** Read by the shared lambda classes before they touch this class. */
    public static final int STATIC_INIT = 0;
    public static final int FLAG = 0;
    public static final int DEFAULT_INDEX = 0;
    public static final int DEFAULT_VALUE = 0;

    public String productId;
    public String productName;
    public String deviceAddress;
    public String colorId;
    /** The product type of the whitelist (some types show the triple click unchecked first). */
    public int sourceType;
    /**
     * Empty until the whitelist names modes; with no modes, applySelectedValues always sends a
     * mask of 0.
     */
    public List<ProductConfig.NoiseReductionMode> noiseReductionModes = Collections.emptyList();
    public ZaldaRioViewModel zaldaRioViewModel;
    public Dialog collectMusicDialog;

    public PreferenceCategory gestureCategory;
    public PreferenceCategory longPressCategory;
    public COUIJumpPreference slideUpPreference;
    public COUIJumpPreference slideDownPreference;
    public COUIJumpPreference pressTipPreference;
    public COUIJumpPreference pinchOncePreference;
    public COUIJumpPreference pinchTwicePreference;
    public ColorSingleSelectPreference clickPreference;
    public ColorSingleSelectPreference doubleClickPreference;
    public ColorSingleSelectPreference tripleClickPreference;
    public ColorSingleSelectPreference holdPreference;
    public ColorSingleSelectPreference longPressPreference;
    public ColorSingleSelectPreference superLongPressPreference;
    public CustomMultiSelectPreference noiseControlPreference;
    public Preference featurePreference;
    public Preference featureTipPreference;
    public Preference welleVelPreference;
    /**
     * The latest VO with a control list, not filtered by ear, so findControl and isActionSupported
     * see the items of both ears.
     */
    private ZaldaRioVO mLastVO;

    /** 0 for the ear pages, 1 for the neck-band variant. */
    public abstract int getZaldaRioType();

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(R.xml.melody_ui_ear_control_preference);
        gestureCategory = findPreference("key_gesture_category");
        longPressCategory = findPreference("key_long_press_category");
        slideUpPreference = findPreference("key_slide_up");
        slideDownPreference = findPreference("key_slide_down");
        pressTipPreference = findPreference("key_press_tip");
        pinchOncePreference = findPreference("key_pinch_once");
        pinchTwicePreference = findPreference("key_pinch_twice");
        clickPreference = findPreference("key_click");
        doubleClickPreference = findPreference("key_double_click");
        tripleClickPreference = findPreference("key_triple_click");
        holdPreference = findPreference("key_hold");
        longPressPreference = findPreference("key_long_press");
        superLongPressPreference = findPreference("key_super_long_press");
        noiseControlPreference = findPreference("key_noise_control");
        featurePreference = findPreference("key_feature");
        featureTipPreference = findPreference("key_feature_tip");
        welleVelPreference = findPreference("key_welle_vel");
        // The XML must define all six of these keys; if one is missing, findPreference returns
        // null and this loop fails with a NullPointerException.
        for (Preference preference : new Preference[]{clickPreference, doubleClickPreference, tripleClickPreference,
                holdPreference, longPressPreference, superLongPressPreference}) {
            preference.setOnPreferenceChangeListener(this);
        }
        noiseControlPreference.setOnPreferenceClickListener(new PreferenceClickListener(this, 0));
        welleVelPreference.setOnPreferenceClickListener(pref -> {
            // The detect page gets the same four device arguments this page received.
            MelodyUiManager.getInstance().buildRoute("/control/guide/detect")
                    .withArgument("device_mac_info", deviceAddress)
                    .withArgument("product_id", productId)
                    .withArgument("device_name", productName)
                    .withArgument("product_color", colorId)
                    .navigate(this);
            return true;
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing arguments are treated as an empty bundle, so all four fields stay null instead
        // of failing.
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        productId = args.getString("product_id");
        productName = args.getString("device_name");
        deviceAddress = args.getString("device_mac_info");
        colorId = args.getString("product_color");
        // Scoped to the activity, so other fragments of the same activity share this view model.
        zaldaRioViewModel = new ViewModelProvider(requireActivity()).get(ZaldaRioViewModel.class);
        ProductConfig config = WhitelistRepository.getInstance().getWhitelistByKey(productId, productName);
        if (config != null) {
            try {
                // A missing or non-numeric type falls back to 0.
                sourceType = config.getType() == null ? 0 : Integer.parseInt(config.getType());
            } catch (NumberFormatException e) {
                sourceType = 0;
            }
            if (config.getFunction() != null && config.getFunction().getNoiseReductionMode() != null) {
                noiseReductionModes = config.getFunction().getNoiseReductionMode();
            }
        }
    }

    @Override
    public void onViewCreated(android.view.View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LiveData<ZaldaRioVO> liveData = zaldaRioViewModel.getZaldaRioVO(productId, deviceAddress, productName);
        // When the view model returns no LiveData, the rows are never filled.
        if (liveData != null) {
            liveData.observe(getViewLifecycleOwner(), this::onZaldaRioChanged);
        }
    }

    private void onZaldaRioChanged(ZaldaRioVO vo) {
        if (vo == null || vo.getControl() == null) {
            return;
        }
        mLastVO = vo;
        List<ZaldaRioVO.ControlInfo> controls = new ArrayList<>();
        for (ZaldaRioVO.ControlInfo info : vo.getControl()) {
            // On the both-ears page (-1) every item passes. Otherwise only items for both ears (2)
            // or for this side pass; for example, the right page (1) keeps items with showEar 1 or
            // 2 and drops 0.
            if (info != null && (getEarSide() < 0 || info.getShowEar() == 2 || info.getShowEar() == getEarSide())) {
                controls.add(info);
            }
        }
        RenmeZoFilterHelper.getInstance().needFilterAsync(deviceAddress, "gameMode", new ZaldaRioTask(this, controls, vo, 3));
    }

    /** 0 left, 1 right; -1 when the page serves both ears (neck band). */
    public int getEarSide() {
        Bundle args = getArguments();
        // Without arguments, or without ear_side, the page counts as serving both ears.
        return args == null ? -1 : args.getInt("ear_side", -1);
    }

    /** The side argument of ControlFunctionUtils.bindButtonTitle for an item shown on showEar. */
    public int getEarName(int showEar) {
        // A fixed side always wins. On the both-ears page, showEar 0 or 1 is passed through and
        // any other value becomes 2; for example, showEar 5 gives 2.
        int side = getEarSide();
        if (side == 0 || side == 1) {
            return side;
        }
        return showEar == 0 || showEar == 1 ? showEar : 2;
    }

    /** Whether the product's control items offer this action at all. */
    public boolean isActionSupported(int action) {
        // False until the first VO arrives; the check runs over items of both ears.
        if (mLastVO == null || mLastVO.getControl() == null) {
            return false;
        }
        for (ZaldaRioVO.ControlInfo info : mLastVO.getControl()) {
            if (info != null && info.getAction() == action) {
                return true;
            }
        }
        return false;
    }

    public void openMusicApp(Context context, String packageName) {
        // When the app has no launch intent, the store page for the package opens instead;
        // NEW_TASK allows starting it from a context that is not an activity.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            intent = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("market://details?id=" + packageName));
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ReceiverRegistrar.startActivitySafely(context, intent);
    }

    /** A function chosen on a single-select row: sent to the earphone for this ear and button. */
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        if (!(preference instanceof ColorSingleSelectPreference) || !(newValue instanceof CharSequence)) {
            // Returning false rejects the change, so the row keeps the value it showed before.
            return false;
        }
        int function = ControlFunctionUtils.getFunctionIdFromName(getContext(), newValue.toString(), deviceAddress);
        ZaldaRioVO.ControlInfo info = findControl(preference);
        // A negative id means the name is not a known function; both cases leave the earphone
        // untouched.
        if (function < 0 || info == null) {
            Logger2.log(5, TAG, "onPreferenceChange unknown function " + newValue);
            return false;
        }
        KeyFunctionInfoDTO dto = new KeyFunctionInfoDTO();
        // Right maps to 2, left to 1 and both ears to 4; for example, ear_side 0 sends device type
        // 1.
        dto.setDeviceType(getEarSide() == 1 ? 2 : getEarSide() == 0 ? 1 : 4);
        dto.setButtonAction(toButtonAction(info.getAction()));
        dto.setFunction(function);
        EarphoneRepository.getInstance().setKeyFunctions(requireContext(), deviceAddress, dto.getDeviceType(), Collections.singletonList(dto));
        // Accepted before the earphone replies, so the row shows the new choice at once.
        return true;
    }

    /**
     * Several actions share one row (1 and 16 both map to click), so the first matching item in
     * list order wins. For example, with items [16, 1] the click row resolves to item 16.
     */
    private ZaldaRioVO.ControlInfo findControl(Preference preference) {
        if (mLastVO == null || mLastVO.getControl() == null) {
            return null;
        }
        for (ZaldaRioVO.ControlInfo info : mLastVO.getControl()) {
            if (info != null && preferenceFor(info.getAction()) == preference) {
                return info;
            }
        }
        return null;
    }

    /**
     * Only 5 maps to the long-press row. Noise holds (20, 25, 27) and any other action get no row
     * and return null.
     */
    private Preference preferenceFor(int action) {
        switch (action) {
            case 1: case 16: return clickPreference;
            case 2: case 17: return doubleClickPreference;
            case 3: case 18: return tripleClickPreference;
            case 4: case 19: return holdPreference;
            case 5: return longPressPreference;
            case 6: case 22: case 26: return superLongPressPreference;
            default: return null;
        }
    }

    /**
     * The earphone's button action of a whitelist control action: the pinch variants (16-19), the
     * super long presses (22, 26) and the noise-control holds (20, 25, 27) share the gesture code
     * of the press they stand for (1 single, 2 double, 3 triple, 4 hold, 6 super long, 11 noise).
     */
    public static int toButtonAction(int controlAction) {
        switch (controlAction) {
            case 16: return 1;
            case 17: return 2;
            case 18: return 3;
            case 19: return 4;
            case 22: case 26: return 6;
            case 20: case 25: case 27: return 11;
            // Actions without a mapping, including 1 to 6 themselves, pass through unchanged; for
            // example, 5 stays 5.
            default: return controlAction;
        }
    }

    /**
     * Fallback when the control item names no minSelectCount: a product offering more than two
     * noise modes keeps at least two in the long-press cycle, so the press always switches.
     */
    public static boolean requiresTwoSelections(String productId) {
        // The lookup passes no product name, so only productId picks the config.
        ProductConfig config = WhitelistRepository.getInstance().getWhitelistByKey(productId, null);
        if (config == null || config.getFunction() == null || config.getFunction().getNoiseReductionMode() == null) {
            return false;
        }
        // For example, three configured modes give true and two give false.
        return config.getFunction().getNoiseReductionMode().size() > 2;
    }

    /** The noise modes chosen for the long press (noise-control dialog): sent to the earphone. */
    public void applySelectedValues(Set<String> titles) {
        // The earphone takes the chosen modes as a bit mask: bit n = the mode with protocol index n.
        int modes = 0;
        for (ProductConfig.NoiseReductionMode mode : noiseReductionModes) {
            // Modes are matched by their localized titles, so the dialog must offer exactly these
            // titles. titles must not be null, and modes whose title is null are never selected.
            String title = ControlFunctionUtils.getNoiseReductionTitle(getContext(), mode.getModeType(), productId);
            if (title != null && titles.contains(title)) {
                // For example, choosing the modes with protocol indices 0 and 2 gives 1 | 4 = 5.
                modes |= 1 << mode.getProtocolIndex();
            }
        }
        com.oplus.melody.model.repository.earphone.NoiseReductionInfoDTO info = new com.oplus.melody.model.repository.earphone.NoiseReductionInfoDTO();
        info.setSupportNoiseReductionMode(modes);
        // An empty selection still sends a mask of 0.
        EarphoneRepository.getInstance().setNoiseReductionInfo(requireContext(), deviceAddress, info);
        Logger2.info(TAG, "applySelectedValues " + modes);
    }
}
