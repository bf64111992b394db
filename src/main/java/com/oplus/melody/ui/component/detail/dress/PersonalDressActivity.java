/*
 * Hosts the personal dress screen. It builds the shared ObtaTixViewModel from the intent extras
 * and closes at once when no device address came along. Otherwise it fills two fragment
 * containers. The list fragment is added once and receives a copy of the intent extras plus a
 * custom_dress_supported flag taken from the product's whitelist entry. The series fragment is
 * added only when the series live data delivers a non-empty list, and its container is hidden
 * otherwise. Every resume asks the view model for the series again, and initViewModel is reused by
 * the detail screens so they all read the extras the same way.
 */
package com.oplus.melody.ui.component.detail.dress;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;

import com.coloros.oppopods.R;
import com.oplus.melody.model.repository.earphone.EarToneDTO;
import com.oplus.melody.model.repository.obtatix.DressSeriesDTO;

import java.util.ArrayList;
import java.util.List;

import app.zaldario.WhitelistRepository;
import diagnosis.ProductConfig;
import navigation.MelodyUiManager;
import obtatix.ui.CapabilityObserver;
import obtatix.ui.EarToneCallback;
import obtatix.ui.ObtaTixListFragment;
import obtatix.ui.ObtaTixSeriesFragment;
import obtatix.ui.ObtaTixViewModel;
import ui.base.MelodyBaseActivity;
import util.EarphoneUtils;
import util.Logger2;

/**
 * Personal dress (route /home/detail/dress): the theme series on top when the server has any, and
 * all themes below. Extras: device_mac_info, product_id, device_name, product_color.
 */
public class PersonalDressActivity extends MelodyBaseActivity {
    private static final String TAG = "PersonalDressActivity";
    /**
     * Set in onCreate by initViewModel; startDressEdit reads address, productId, productName and
     * colorId from it.
     */
    public ObtaTixViewModel mViewModel;
    /** The earphone's tones as last seen (EarToneCallback compares against it). */
    public List<EarToneDTO> mEarToneList = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view model survives recreation, so after a rotation its address is already set and
        // init is not repeated.
        mViewModel = initViewModel(this);
        // Nothing on this screen can load without a device address, so the activity closes before
        // any observer or fragment is set up.
        if (mViewModel.address == null) {
            Logger2.log(6, TAG, "onCreate, no address, finish");
            finish();
            return;
        }
        setTitle(R.string.melody_ui_detail_item_personal_dress);
        CapabilityObserver capabilityObserver = new CapabilityObserver(this);
        // Observers are tied to this activity's lifecycle and stop delivering once it is
        // destroyed.
        mViewModel.getCapabilityLiveData().observe(this, capabilityObserver::invoke);
        EarToneCallback earToneCallback = new EarToneCallback(this);
        // Only earphone values that carry a tone list reach EarToneCallback; a null earphone or
        // null tones are dropped here.
        mViewModel.getEarphoneLiveData().observe(this, earphone -> {
            if (earphone != null && earphone.getEarTone() != null) {
                earToneCallback.invoke(earphone);
            }
        });
        FragmentManager fm = getSupportFragmentManager();
        // After recreation the fragment manager restores the list fragment itself, so a new one is
        // only added on first creation.
        if (fm.findFragmentById(R.id.list_container) == null) {
            Fragment list = new ObtaTixListFragment();
            // The extras are copied, so the flag is added without changing the intent's own
            // bundle; with no extras, an empty bundle carries just the flag.
            Bundle args = getIntent().getExtras() == null ? new Bundle() : new Bundle(getIntent().getExtras());
            // The list offers adding an own dress when the product's whitelist entry supports it.
            ProductConfig config = WhitelistRepository.getInstance().getWhitelistByKey(mViewModel.productId, mViewModel.productName);
            // False when there is no whitelist entry, no function block, or when
            // EarphoneUtils.isSupport rejects the custom dress value.
            args.putBoolean("custom_dress_supported", config != null && config.getFunction() != null
                    && EarphoneUtils.isSupport(config.getFunction().getCustomDress()));
            list.setArguments(args);
            fm.beginTransaction().replace(R.id.list_container, list).commit();
        }
        // Registered after the early return, so an activity that is closing never reacts to series
        // data.
        mViewModel.getSeriesLiveData().observe(this, this::onSeriesChanged);
    }

    private void onSeriesChanged(DressSeriesDTO series) {
        FragmentManager fm = getSupportFragmentManager();
        // An empty series list counts like null: 0 series hide the container, 3 series show it.
        boolean hasSeries = series != null && !series.getSeriesList().isEmpty();
        findViewById(R.id.series_container).setVisibility(hasSeries ? android.view.View.VISIBLE : android.view.View.GONE);
        // The series fragment is added only once; later updates only toggle the container's
        // visibility, so a hidden container keeps its fragment.
        if (hasSeries && fm.findFragmentById(R.id.series_container) == null) {
            fm.beginTransaction().replace(R.id.series_container, new ObtaTixSeriesFragment()).commit();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including the first, so coming back from a series or editor screen
        // requests the series again.
        mViewModel.requestSeries(false);
    }

    /** The view model of the dress screens, filled from the host intent. */
    public static ObtaTixViewModel initViewModel(androidx.fragment.app.FragmentActivity activity) {
        // The provider scopes the model to the given activity, so each dress screen gets its own
        // instance; a null address marks one that is not initialized yet.
        ObtaTixViewModel viewModel = new ViewModelProvider(activity).get(ObtaTixViewModel.class);
        if (viewModel.address == null) {
            Intent intent = activity.getIntent();
            Object color = intent.getExtras() == null ? null : intent.getExtras().get("product_color");
            // The colour extra may be an Integer or text: 5 stays 5, "5" parses to 5, and a
            // missing or non-numeric value such as "red" becomes -1.
            int colorId = color instanceof Integer ? (Integer) color : parseInt(color == null ? null : color.toString());
            viewModel.init(intent.getStringExtra("device_mac_info"), intent.getStringExtra("product_id"),
                    intent.getStringExtra("device_name"), colorId);
        }
        return viewModel;
    }

    /**
     * Returns -1 for null and for text that is not a decimal int: "12" gives 12, while "1.5" or
     * "99999999999" give -1.
     */
    private static int parseInt(String value) {
        try {
            return value == null ? -1 : Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** Opens the own-dress editor (route /home/detail/dress/custom); dressId null makes a new one. */
    public void startDressEdit(String dressId, String resourcePath) {
        // colorId is sent as text, so -1 becomes "-1".
        MelodyUiManager.Navigator navigator = MelodyUiManager.getInstance().buildRoute("/home/detail/dress/custom")
                .withArgument("device_mac_info", mViewModel.address)
                .withArgument("product_id", mViewModel.productId)
                .withArgument("device_name", mViewModel.productName)
                .withArgument("product_color", String.valueOf(mViewModel.colorId));
        // Optional arguments are only added when present, so for a new dress the editor finds no
        // dress_id extra at all.
        if (dressId != null) {
            navigator.withArgument("dress_id", dressId);
        }
        if (resourcePath != null) {
            navigator.withArgument("resource_path", resourcePath);
        }
        navigator.navigate(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.melody_ui_activity_personal_dress;
    }
}
