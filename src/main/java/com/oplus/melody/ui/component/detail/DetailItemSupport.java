/*
 * Static helpers that the detail-page rows call instead of using the repository, router and
 * tracker themselves. A row subscribes with observeEarphone and opens its function screen with
 * navigate, which attaches the view model's device fields as route arguments. It flips a feature
 * through setFeature, which sends the command to EarphoneRepository, reports failures through a
 * main-thread callback and records confirmed changes with track. The view model is the only shared
 * state, and every helper reads its fields at call time.
 */
package com.oplus.melody.ui.component.detail;

import android.content.Context;
import android.text.TextUtils;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import com.oplus.melody.model.repository.earphone.EarCapabilityUtils;
import com.oplus.melody.model.repository.earphone.EarphoneDTO;
import com.oplus.melody.model.repository.earphone.EarphoneRepository;
import com.oplus.melody.model.repository.earphone.SetCommandDTO;

import java.util.concurrent.CompletableFuture;

import app.detail.DetailMainViewModel;
import app.livedata.MelodyThreads;
import app.track.AppTrackHelper;
import navigation.MelodyUiManager;
import util.Logger2;

/**
 * What the function items of the detail page share: the feature ids of the earphone switches, the
 * route to a function screen with the device arguments, switching a feature and watching the
 * earphone of the page.
 */
public final class DetailItemSupport {
    private static final String TAG = "DetailItemSupport";
    /** Feature ids of the earphone switches (FeatureSwitchInfo types). */
    public static final int FEATURE_WEAR_DETECTION = 4;
    public static final int FEATURE_GAME_MODE = 6;
    public static final int FEATURE_VOCAL_ENHANCE = 9;
    public static final int FEATURE_HEARING_ENHANCEMENT = 11;
    public static final int FEATURE_PERSONAL_NOISE = 12;
    public static final int FEATURE_ZEN_MODE = 15;
    public static final int FEATURE_MULTI_CONNECT = 17;
    public static final int FEATURE_VOICE_ASSIST = 20;
    public static final int FEATURE_FREE_DIALOG = 21;
    public static final int FEATURE_LONG_POWER = 23;
    public static final int FEATURE_HIGH_TONE_QUALITY = 24;
    public static final int FEATURE_VOICE_COMMAND = 25;
    public static final int FEATURE_SPATIAL_SOUND = 27;
    public static final int FEATURE_SAVE_LOG = 30;
    public static final int FEATURE_SPINE_LIVE_MONITOR = 34;
    public static final int FEATURE_GAME_SOUND = 39;
    public static final int FEATURE_GAME_MODE_MAIN = 40;
    /** EarphoneDTO connection state of a connected earphone. */
    public static final int STATE_CONNECTED = 2;

    private DetailItemSupport() {
    }

    /**
     * A null earphone counts as not connected, so rows stay disabled until data arrives.
     */
    public static boolean isConnected(EarphoneDTO earphone) {
        return earphone != null && earphone.getConnectionState() == STATE_CONNECTED;
    }

    /** Opens the screen of a route for the device of the page. */
    public static void navigate(Context context, DetailMainViewModel viewModel, String path) {
        navigate(context, viewModel, path, null, null);
    }

    /** Same, with one more argument (for example "route_value"). */
    public static void navigate(Context context, DetailMainViewModel viewModel, String path, String key, String value) {
        // Without a context or a view model, nothing can be started or named, so the call is only
        // logged.
        if (context == null || viewModel == null) {
            Logger2.log(5, TAG, "navigate " + path + " without context or view model");
            return;
        }
        // device_name falls back to productName when deviceName is null, and colorId is sent as
        // text. For example, colorId 3 with no device name gives product_color "3" and the product
        // name as device_name.
        MelodyUiManager.Navigator navigator = MelodyUiManager.getInstance().buildRoute(path)
                .withArgument("device_mac_info", viewModel.address)
                .withArgument("product_id", viewModel.productId)
                .withArgument("device_name", viewModel.deviceName != null ? viewModel.deviceName : viewModel.productName)
                .withArgument("product_color", String.valueOf(viewModel.colorId))
                .withArgument("route_from", "detail");
        if (key != null) {
            navigator.withArgument(key, value);
        }
        navigator.navigate(context);
    }

    /** Observes the earphone of the page; every value goes to the observer on the main thread. */
    public static void observeEarphone(DetailMainViewModel viewModel, LifecycleOwner owner, Observer<EarphoneDTO> observer) {
        LiveData<EarphoneDTO> data = viewModel.earphoneData;
        // With no data or no owner, nothing is registered and the observer never gets a value.
        // LiveData delivers only while the owner is at least started, sends the latest value
        // first, and drops the observer when the owner is destroyed.
        if (data != null && owner != null) {
            data.observe(owner, observer);
        }
    }

    /**
     * Turns a feature of the earphone on or off. A refused or failed command calls onFailure on the
     * main thread, so the item can show the state of the device again.
     */
    public static CompletableFuture<SetCommandDTO> setFeature(DetailMainViewModel viewModel, int feature, boolean enabled, Runnable onFailure) {
        String address = viewModel.address;
        CompletableFuture<SetCommandDTO> future = EarphoneRepository.getInstance().setDeviceModeAsync(address, feature, enabled);
        // A null future means no command went out. The failure callback still runs so the row can
        // show the device state again, and callers must accept a null return.
        if (future == null) {
            if (onFailure != null) {
                MelodyThreads.runOnMainThread(onFailure);
            }
            return null;
        }
        // whenComplete runs on whichever thread completes the future, which is why the callback is
        // posted to the main thread before it touches views.
        future.whenComplete((result, error) -> {
            // Success needs all three: no exception, a result, and status 0. A status of 1 counts
            // as a failure just like an exception does.
            if (error != null || result == null || result.getSetCommandStatus() != 0) {
                Logger2.log(5, TAG, "setFeature " + feature + "=" + enabled + " failed: " + (result != null ? result.getSetCommandStatus() : null), error);
                if (onFailure != null) {
                    MelodyThreads.runOnMainThread(onFailure);
                }
            } else {
                // Only confirmed changes are reported. For example, enabled true sends value "1"
                // with the feature id as funType.
                track(viewModel, feature, enabled ? "1" : "0");
            }
        });
        return future;
    }

    /** Reports a use of a function of the page. */
    public static void track(DetailMainViewModel viewModel, int funType, String value) {
        // The firmware version comes from the earphone that the view model holds for the page's
        // address.
        AppTrackHelper.trackFunClick(viewModel.productId, viewModel.address,
                EarCapabilityUtils.getFirmwareVersion(viewModel.getEarphone(viewModel.address)), funType, value);
    }

    /** True when status is the "on" value of a feature switch. */
    public static boolean isOn(int status) {
        // Only exactly 1 is on; 0, 2 or any other value reads as off.
        return status == 1;
    }

    public static boolean sameAddress(DetailMainViewModel viewModel, String address) {
        // TextUtils.equals treats two null addresses as equal, while a null view model never
        // matches.
        return viewModel != null && TextUtils.equals(viewModel.address, address);
    }
}
