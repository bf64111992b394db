/*
 * Maps route paths to screen classes and launches them. buildRoute asks the injected resolver
 * first and falls back to a fixed path table. The resulting Navigator collects arguments, flags
 * and a data Uri, then navigateInternal fills an Intent and starts it. Activity classes are
 * started directly, and any other class is hosted by StandardActivity, which receives the class
 * name as an extra. getInstance only returns an instance already set in the static field and
 * throws otherwise.
 */
package navigation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.Fragment;

import com.coloros.oppopods.R;
import com.oplus.melody.ui.basic.StandardActivity;
import com.oplus.melody.ui.component.control.EarControlActivity;
import com.oplus.melody.ui.component.control.guide.WelleVelActivity;
import com.oplus.melody.ui.component.control.guide.GuideEarDetectActivity;
import com.oplus.melody.ui.component.control.guide.GuideEntranceActivity;
import com.oplus.melody.ui.component.detail.DetailMainActivity;
import com.oplus.melody.ui.component.detail.about.MelodyAboutActivity;
import com.oplus.melody.ui.component.detail.about.PrivacyActivity;
import com.oplus.melody.ui.component.detail.automaticfirmwareupdate.FirmwareUpgradeActivity;
import com.oplus.melody.ui.component.detail.autovolume.ControlAutoVolumeActivity;
import com.oplus.melody.ui.component.detail.camera.HeadsetShootActivity;
import com.oplus.melody.ui.component.detail.dress.PersonalDressActivity;
import com.oplus.melody.ui.component.detail.dress.PersonalDressDetailActivity;
import com.oplus.melody.ui.component.detail.dress.custom.CustomDressActivity;
import com.oplus.melody.ui.component.detail.equalizer.CustomEqActivity;
import com.oplus.melody.ui.component.detail.gamemode.GameSetActivity;
import com.oplus.melody.ui.component.detail.highaudio.HighAudioActivity;
import com.oplus.melody.ui.component.detail.lab.MelodyLabActivity;
import com.oplus.melody.ui.component.detail.spatialaudio.SpatialAudioActivity;
import com.oplus.melody.ui.component.detail.voiceassist.VoiceAssistActivity;
import com.oplus.melody.ui.component.detail.voiceassist.VoiceCommandActivity;
import com.oplus.melody.ui.component.detail.weardetection.WearDetectionActivity;
import com.oplus.melody.ui.component.detail.zenmode.main.ZenModeMainActivity;
import com.oplus.melody.ui.component.detail.zenmode.scene.ZenModeSceneActivity;
import com.oplus.melody.ui.component.detail.zenmode.v2.ZenModeMainActivityV2;
import com.oplus.melody.ui.component.detail.zenmode.v2.ZenModeSceneActivityV2;
import com.oplus.melody.ui.component.finddevice.FindDeviceActivity;
import com.oplus.melody.ui.component.fitdetection.FitDetectionActivity;
import com.oplus.melody.ui.component.hearingenhance.HearingEnhancementActivity;
import com.oplus.melody.ui.component.multidevicesconnnect.MultipleDevicesConnectionActivity;

import app.livedata.ClassLoaderHelper;
import app.livedata.MelodyException;
import app.wellevel.WelleVelFinishFragment;
import logging.LogBuilder;
import app.startup.AppConfig;

import guide.GuideFragment;

import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;

import androidx.collection.ArrayMap;
import androidx.collection.SimpleArrayMap;

import util.DeviceCheck;
import util.IntentUtils;
import util.Logger2;
import util.ReceiverRegistrar;

public final class MelodyUiManager {
    /**
     * Read by getInstance without locking; volatile makes a value stored by another thread
     * visible.
     */
    public static volatile MelodyUiManager instance;
    /**
     * Optional; when it is null, or when it returns null for a path, buildRoute uses its built-in
     * table.
     */
    public final Function<String, Class<?>> routeResolver;

    public static final class Builder {
        /**
         * Copied into routeResolver by the constructor; leaving it null means only the built-in
         * table resolves routes.
         */
        public Function<String, Class<?>> classResolver;
    }

    public MelodyUiManager(Builder builder) {
        this.routeResolver = builder.classResolver;
    }

    public static MelodyUiManager getInstance() {
        if (instance != null) {
            return instance;
        }
        // Throws rather than returning null, so callers need no null check but must run after the
        // instance is set.
        throw MelodyException.create("call MelodyUiManager.init() first");
    }

    public boolean isSupported() {
        // Returns AppConfig's export-region setting unchanged.
        return AppConfig.getInstance().isExportRegion();
    }

    public boolean isSw610dp(Context context) {
        // True only when the SDK level is at least 26 and the melody_ui_is_sw610dp resource is
        // true; below level 26 the resource is not read.
        return DeviceCheck.getSdkVersion() >= 26 && context.getResources().getBoolean(R.bool.melody_ui_is_sw610dp);
    }

    public static final class Navigator {
        public final String path;
        /**
         * Created lazily by withArgument. It stays null when no argument is added, and
         * navigateInternal treats null the same as empty.
         */
        public ArrayMap<String, String> arguments;
        public String action = "android.intent.action.VIEW";
        /**
         * One Intent per Navigator, filled in place by navigateInternal, so a second navigate call
         * on the same Navigator keeps extras and flags left by the first.
         */
        public final Intent intent = new Intent();
        /**
         * navigateInternal reads these bits: 1 (or a non-Activity context) adds 268435456
         * directly, 2 adds 268435456 through IntentUtils, and 4 adds 536870912 through
         * IntentUtils; other bits are ignored.
         */
        public int flags = 0;
        public Uri uri = null;
        /**
         * Null when the path resolved to nothing; navigateInternal then only logs.
         */
        public final Class<?> targetClass;

        public Navigator(String path, Class cls, LogBuilder marker) {
            this.path = path;
            this.targetClass = cls;
        }

        public Navigator addFlags(int flags) {
            // The parameter shadows the field, so this reduces to flags | this.flags and bits
            // already set stay set. Example: field 2 and argument 4 give 4 | (2 & ~4) = 6.
            this.flags = (flags & flags) | (this.flags & (~flags));
            return this;
        }

        public final void navigateInternal(Context context, androidx.activity.result.ActivityResultLauncher<Intent> callback, int requestCode) {
            Class<?> cls;
            // A null context or unresolved class logs the path at level 6 and returns without
            // starting anything or throwing.
            if (context == null || (cls = this.targetClass) == null) {
                Logger2.log(6, "MelodyUiManager", LogBuilder.of("navigation failed for ").append(this.path).toString());
                return;
            }
            this.intent.setAction(this.action);
            // The debug message is built only when logging is enabled, so no string work is done
            // otherwise.
            if (Logger2.enabled) {
                Logger2.debug("MelodyUiManager", LogBuilder.of("navigation to ").append(this.path).append(" args=").append(this.arguments).toString(), null);
            }
            // Example: a resolved class x.Panel that does not extend Activity gives an intent for
            // StandardActivity with the extra route_class set to x.Panel.
            if (Activity.class.isAssignableFrom(cls)) {
                this.intent.setClass(context, cls);
            } else {
                this.intent.setClass(context, StandardActivity.class);
                this.intent.putExtra("route_class", cls.getName());
            }
            // route_path is added for every target, hosted or not.
            this.intent.putExtra("route_path", this.path);
            // 268435456 is Intent.FLAG_ACTIVITY_NEW_TASK, which Android needs when an activity is
            // started from a context that is not an Activity; it is also added when flag bit 1 is
            // set.
            if ((this.flags & 1) != 0 || !(context instanceof Activity)) {
                this.intent.addFlags(268435456);
            }
            if ((this.flags & 4) != 0) {
                IntentUtils.addFlags(this.intent, 536870912);
            }
            if ((this.flags & 2) != 0) {
                IntentUtils.addFlags(this.intent, 268435456);
            }
            // Arguments become String extras under their own keys and are added after route_class
            // and route_path, so an argument named route_path replaces the path extra.
            SimpleArrayMap<String, String> args = this.arguments;
            if (args != null && !args.isEmpty()) {
                Iterator it = this.arguments.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry entry = (Map.Entry) it.next();
                    this.intent.putExtra((String) entry.getKey(), (String) entry.getValue());
                }
            }
            // A null uri leaves any data already on the intent untouched.
            Uri uri = this.uri;
            if (uri != null) {
                this.intent.setData(uri);
            }
            // Launch order: a result launcher wins. Otherwise a requestCode other than -1 needs an
            // Activity context to start for a result and throws for any other context, and -1
            // means a plain start. Both navigate overloads pass null and -1, so they take the
            // plain path.
            if (callback != null) {
                callback.launch(this.intent, null);
            } else if (requestCode != -1) {
                if (context instanceof Activity) {
                    ReceiverRegistrar.startActivityForResult((Activity) context, this.intent, requestCode);
                    return;
                }
                throw MelodyException.create(LogBuilder.of("navigation context is null or not activty|fragment, path=").append(this.path).toString());
            } else {
                ReceiverRegistrar.startActivity(context, this.intent);
            }
        }

        public Navigator withArgument(String key, String value) {
            // The map is created on first use; a repeated key replaces the earlier value.
            if (this.arguments == null) {
                this.arguments = new ArrayMap<>();
            }
            this.arguments.put(key, value);
            return this;
        }

        public void navigate(Context context) {
            navigateInternal(context, null, -1);
        }

        public void navigate(Fragment fragment) {
            // If fragment.getActivity() returns null, navigation ends in the log-only path.
            navigateInternal(fragment.getActivity(), null, -1);
        }
    }

    public Navigator buildRoute(String path) {
        // The resolver's result takes priority, and the switch below runs only when the resolver
        // is absent or returns null, so a resolver can override any built-in path.
        Function<String, Class<?>> function = this.routeResolver;
        Class<?> cls = function != null ? function.apply(path) : null;
        if (cls == null) {
            // A null path with no resolver match fails here with NullPointerException rather than
            // inside the string switch.
            Objects.requireNonNull(path);
            switch (path) {
                case "/home/detail/lab":
                    cls = MelodyLabActivity.class;
                    break;
                case "/home/detail/diagnosis":
                    // Loaded by name through ClassLoaderHelper instead of by a direct class
                    // reference, as is the collect-logs route below.
                    cls = ClassLoaderHelper.load("com.oplus.melody.demo.diagnosis.DiagnosisFragment").loadedClass;
                    break;
                case "/control/guide/progress":
                    cls = WelleVelActivity.class;
                    break;
                case "/home/detail/multi_connect":
                    cls = MultipleDevicesConnectionActivity.class;
                    break;
                case "/home/detail/about":
                    cls = MelodyAboutActivity.class;
                    break;
                case "/home/detail/dress":
                    cls = PersonalDressActivity.class;
                    break;
                case "/home/detail/guide":
                    cls = GuideFragment.class;
                    break;
                case "/home/detail/firmware_upgrade":
                    cls = FirmwareUpgradeActivity.class;
                    break;
                case "/home/detail/dress/custom":
                    cls = CustomDressActivity.class;
                    break;
                case "/home/detail/dress/detail":
                    cls = PersonalDressDetailActivity.class;
                    break;
                case "/home/detail/high_audio":
                    cls = HighAudioActivity.class;
                    break;
                case "/home/detail/collect_logs":
                    cls = ClassLoaderHelper.load("com.oplus.melody.collectlogs.CollectLogsActivity").loadedClass;
                    break;
                case "/home/detail/ear_control":
                    cls = EarControlActivity.class;
                    break;
                case "/home/detail/find_device":
                    cls = FindDeviceActivity.class;
                    break;
                case "/device_detail/privacy":
                    cls = PrivacyActivity.class;
                    break;
                case "/control/auto/volume":
                    cls = ControlAutoVolumeActivity.class;
                    break;
                case "/home/detail/game_sound":
                    cls = GameSetActivity.class;
                    break;
                case "/home/detail/voice_assist/voice_order":
                    cls = VoiceCommandActivity.class;
                    break;
                case "/home/detail/zen_mode_main_v2":
                    cls = ZenModeMainActivityV2.class;
                    break;
                case "/home/detail/wear_detection":
                    cls = WearDetectionActivity.class;
                    break;
                case "/home/detail/zen_mode_scene_v2":
                    cls = ZenModeSceneActivityV2.class;
                    break;
                case "/home/detail/spatial_audio":
                    cls = SpatialAudioActivity.class;
                    break;
                case "/control/guide/detect":
                    cls = GuideEarDetectActivity.class;
                    break;
                case "/control/guide/finish":
                    cls = WelleVelFinishFragment.class;
                    break;
                case "/home/guide_entrance":
                    cls = GuideEntranceActivity.class;
                    break;
                case "/home/detail/zen_mode_scene":
                    cls = ZenModeSceneActivity.class;
                    break;
                case "/home/detail/zen_mode_main":
                    cls = ZenModeMainActivity.class;
                    break;
                case "/home/detail/fit_detection":
                    cls = FitDetectionActivity.class;
                    break;
                case "/home/detail":
                    cls = DetailMainActivity.class;
                    break;
                case "/home/detail/voice_assist":
                    cls = VoiceAssistActivity.class;
                    break;
                case "/home/detail/hearing_enhance":
                    cls = HearingEnhancementActivity.class;
                    break;
                case "/home/detail/headset_shoot":
                    cls = HeadsetShootActivity.class;
                    break;
                case "/home/detail/equalizer":
                    cls = CustomEqActivity.class;
                    break;
                // Unknown paths leave cls null. A Navigator is still returned, and navigating with
                // it only logs a failure.
                default:
                    break;
            }
        }
        // Each call makes a new Navigator, so each route gets its own Intent.
        return new Navigator(path, cls, null);
    }
}
