/*
 * Main zen mode settings screen for one device. onCreate inflates the preference screen, reads the
 * device and product arguments into a fragment-scoped ZenResource view model and finds the video,
 * scene and manual switch preferences. It finishes the activity when the arguments are missing.
 * onViewCreated then observes connection, zen mode state and scene info, starts the guide video,
 * may link a title inside the description, widens margins on large screens and sets up the
 * toolbar. Because onViewCreated stops early when onCreate produced no view model, the order of
 * the two calls matters. A tap on the sound scene entry opens the scene page, and the manual
 * switch turns zen mode on or off through the repository.
 */
package app.zen.scene;

import android.app.Activity;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.preference.Preference;
import androidx.recyclerview.widget.RecyclerView;

import com.coloros.oppopods.R;
import com.garberex.appcompat.preference.COUIJumpPreference;
import com.garberex.appcompat.preference.COUISwitchPreference;
import com.garberex.appcompat.preference.COUIPreferenceFragment;
import com.oplus.melody.model.repository.zenmode.ZenModeRepository;
import com.oplus.melody.model.repository.zenmode.ZenZipConfigDO;
import com.oplus.melody.ui.component.detail.zenmode.main.ZenModeVideoTextPreference;
import com.oplus.melody.ui.component.detail.zenmode.scene.DataChangeDispatcher;
import com.oplus.melody.ui.widget.MelodyCompatToolbar;

import btsdk.util.BtsdkUtils;
import diagnosis.ProductConfig;
import app.zaldario.WhitelistRepository;
import app.earphone.ui.ChangeDispatcher;
import app.inputcontent.CallbackAdapter;
import navigation.MelodyUiManager;
import scene.SceneInfo;
import span.ApplierHost;
import app.ui.PreferenceUtils;
import util.LayoutUtils;
import util.Logger2;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.ViewModelProvider;
import app.zenmode.StatusChangeListener;
import app.ui.zenmode.ZenResource;

public class ZenModeMainFragment extends COUIPreferenceFragment {
    public static final int DEFAULT_VALUE = 0;
    public String deviceMac;
    public boolean hasDevice;
    public MelodyCompatToolbar toolbar = null;
    public COUIJumpPreference soundScenePreference;
    public COUISwitchPreference manualTurnOnPreference;
    /**
     * Stays null when onCreate found no arguments, which makes onViewCreated skip all setup.
     */
    public ZenResource viewModel;
    /**
     * The scene passed to updateModelFile when zen mode is turned on by hand.
     */
    public SceneInfo zenResource;
    public ZenModeVideoTextPreference videoTextPreference;

    /**
     * On writes the model file for zenResource on this device; off deletes the device's model
     * record. Both calls carry this page's tag.
     */
    public final void triggerZenMode(boolean manuallayTurnOn) {
        PreferenceUtils.logBoolean("triggerZenMode ", manuallayTurnOn, "ZenModeMainFragmentV2");

        if (manuallayTurnOn) {
            ZenModeRepository.getInstance().updateModelFile(deviceMac, zenResource, "ZenModeMainFragmentV2");
        } else {
            ZenModeRepository.getInstance().deleteModelRecord(deviceMac, "ZenModeMainFragmentV2");
        }
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // The screen is inflated in onCreate, once the arguments are known to be there.
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Activity activity = getActivity();
        Bundle bundle2 = getArguments();
        // If the activity exists it is finished; in both cases nothing is inflated and viewModel
        // stays null.
        if (bundle2 == null || activity == null) {
            Logger2.log(6, "ZenModeMainFragmentV2", "onCreate args is null");
            if (activity != null) {
                activity.finish();
                return;
            }
            return;
        }
        addPreferencesFromResource(R.xml.melody_ui_zenmode_main_settings);
        getPreferenceScreen().setShouldUseGeneratedIds(false);
        this.deviceMac = bundle2.getString("device_mac_info");
        String string = bundle2.getString("product_id");
        String string2 = bundle2.getString("device_name");
        String string3 = bundle2.getString("product_color");
        // The provider is scoped to this fragment, so the same ZenResource can outlive a
        // configuration change, and its fields are written again on each onCreate.
        ZenResource zenResource = new ViewModelProvider(this).get(ZenResource.class);
        this.viewModel = zenResource;
        zenResource.macAddress = this.deviceMac;
        zenResource.productId = string;
        zenResource.productColor = string3;
        zenResource.deviceName = string2;
        // The zip config arrives as a parcelable in the arguments rather than being loaded here.
        zenResource.zenZipConfig = (ZenZipConfigDO) bundle2.getParcelable("resZipConfig");
        this.videoTextPreference = (ZenModeVideoTextPreference) findPreference("key_zen_mode_video_text_preference");
        this.soundScenePreference = (COUIJumpPreference) findPreference("key_zen_mode_sound_scene_preference");
        this.manualTurnOnPreference = (COUISwitchPreference) findPreference("key_zen_mode_manually_turn_on_preference");
    }

    @Override
    public boolean onPreferenceTreeClick(Preference preference) {
        String key = preference.getKey();
        // The device address comes from the field and the other three arguments from the view
        // model; the click is consumed and returns true.
        if ("key_zen_mode_sound_scene_preference".equals(key)) {
            MelodyUiManager.Navigator buildRoute = MelodyUiManager.getInstance().buildRoute("/home/detail/zen_mode_scene_v2");
            buildRoute.withArgument("device_mac_info", deviceMac);
            buildRoute.withArgument("device_name", viewModel.deviceName);
            buildRoute.withArgument("product_id", viewModel.productId);
            buildRoute.withArgument("product_color", viewModel.productColor);
            buildRoute.navigate(this);
            return true;
        }
        if ("key_zen_mode_manually_turn_on_preference".equals(key)) {

            // For a switch preference the toggle happens before the tree click, so isChecked
            // already holds the new state. Off always goes through; on goes through only with a
            // device present, and otherwise shows a toast and puts the switch back to off.
            if (!manualTurnOnPreference.isChecked()) {
                triggerZenMode(false);
            } else if (hasDevice) {
                triggerZenMode(true);
            } else {
                BtsdkUtils.showToastRes(getContext(), R.string.melody_ui_fit_detection_no_device);
                manualTurnOnPreference.setChecked(false);
            }
        }
        // The switch branch does not return early, so its click still reaches super.
        return super.onPreferenceTreeClick(preference);
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        if (viewModel == null) return;
        // All three observers use the view lifecycle, so they are removed with the view, and
        // distinctUntilChanged passes on only values that differ from the last one.
        viewModel.observeConnected().observe(getViewLifecycleOwner(), new StatusChangeListener(this, 2));
        Transformations.distinctUntilChanged(ZenModeRepository.getInstance().getZenModeStateLiveData(viewModel.macAddress)).observe(getViewLifecycleOwner(), new DataChangeDispatcher(this, 2));
        Transformations.distinctUntilChanged(ZenModeRepository.getInstance().getSceneInfoLiveData(viewModel.macAddress)).observe(getViewLifecycleOwner(), new ChangeDispatcher(this, 9));

        RecyclerView recyclerView = getListView();
        if (recyclerView != null) recyclerView.setNestedScrollingEnabled(true);
        // The guide video file is stored on the preference and passed to initPlayer in one
        // expression.
        videoTextPreference.initPlayer(videoTextPreference.videoFile = viewModel.getGuideVideoFile());
        WhitelistRepository whitelistRepo = WhitelistRepository.getInstance();
        ProductConfig dlc = whitelistRepo.getWhitelistByKey(viewModel.productId, viewModel.deviceName);
        // Link the controls title inside the description text
        if (dlc != null && dlc.getFunction() != null && dlc.getFunction().getZenMode() == 2) {
            String string = getString(R.string.melody_ui_earphone_controls_title);
            String string1 = getString(R.string.melody_ui_zen_mode_function_description_with_link, string);
            // The span covers the title wherever it lands in the formatted text: a title of length
            // 8 found at index 20 gives the range 20 to 28.
            int indexOf = string1.indexOf(string);
            int length = string.length();
            ApplierHost d2 = new ApplierHost(getActivity());
            d2.clickListener = new CallbackAdapter(this, 19);
            SpannableStringBuilder spannedString = new SpannableStringBuilder(string1);
            // With exclusive edges, text inserted at either end of the title is not part of the
            // clickable span.
            spannedString.setSpan(d2, indexOf, indexOf + length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            videoTextPreference.descriptionText = spannedString;
            videoTextPreference.notifyChanged();
        }

        // Without an attached activity the background, margins and toolbar are left as they are.
        androidx.appcompat.app.AppCompatActivity activity = (androidx.appcompat.app.AppCompatActivity) getActivity();
        if (activity == null) return;

        view.setBackgroundColor(activity.getColor(R.color.melody_ui_zen_mode_background_color));

        // Tablets and unfolded foldables get the same dimension as both start and end margin of
        // the list container.
        if (LayoutUtils.isTablet(activity) || LayoutUtils.isFoldExpanded(activity)) {
            View listContainer = view.findViewById(android.R.id.list_container);
            CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) listContainer.getLayoutParams();
            layoutParams.setMarginStart((int) this.getResources().getDimension(R.dimen.melody_ui_finddevice_layout_margin_left_in_magic));
            layoutParams.setMarginEnd((int) this.getResources().getDimension(R.dimen.melody_ui_finddevice_layout_margin_left_in_magic));
        }

        this.toolbar = view.findViewById(R.id.tool_bar);
        MelodyCompatToolbar toolbar = this.toolbar;
        if (toolbar == null) return;

        // The toolbar is installed first so that the title and up arrow set below apply to it.
        activity.setSupportActionBar(toolbar);
        androidx.appcompat.app.ActionBar supportActionBar = activity.getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setTitle(R.string.melody_ui_zen_mode_title);
            supportActionBar.setDisplayShowTitleEnabled(true);
            supportActionBar.setDisplayHomeAsUpEnabled(true);
        }
        toolbar.setBackgroundColor(activity.getColor(R.color.melody_ui_zen_mode_background_color));
    }
}
