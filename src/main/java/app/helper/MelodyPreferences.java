/*
 * Reads and writes the privacy and settings preferences, decides whether the privacy statement or
 * basic-only consent counts as accepted, and holds back work until basic consent exists. Privacy
 * values come straight from the privacy preferences in the main process; other processes use the
 * snapshot in privacyCache, which onPrivacyChanged replaces. The static initializer seeds that
 * snapshot, installs PrivacyChangeListener, and observes the privacy LiveData so that each change
 * posts dispatchPendingTasks to the serial handler. On Android 13+ non-export melody packages it
 * also mirrors the global strengthen switch. postOnBasicFunctionsAccepted either runs a task now
 * or queues a wrapper that re-checks consent on every dispatch.
 */
package app.helper;

import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.livedata.LiveDataExtensionsKt;
import app.livedata.MelodyThreads;
import logging.LogBuilder;
import androidx.lifecycle.LiveData;
import observer.ValueObserver;
import app.prefs.PreferencesRepository;
import privacy.PrivacyObservable;
import app.process.ProcessUtils;
import app.startup.AppConfig;
import app.tracking.TrackUtils;

import com.oplus.melody.common.helper.MelodyAlivePreferencesHelper;
import com.oplus.melody.model.util.MelodyAndroidPreferencesGetter;
import com.oplus.providers.AppSettings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Observer;
import java.util.UUID;

import util.AppContext;
import util.DeviceCheck;
import util.Logger2;
import util.ReceiverRegistrar;

public final class MelodyPreferences {

    /**
     * Whole-map snapshot of the privacy preferences, read by getPrivacyValue outside the main
     * process. onPrivacyChanged replaces it in one assignment.
     */
    public static volatile Map<String, ?> privacyCache;

    @NonNull
    public static final ValueObserver<Map<String, ?>> privacyLiveData;

    @NonNull
    public static final List<Runnable> pendingBasicFunctionTasks;
    /**
     * Last value read from the global strengthen setting, with -1 meaning unset. It stays 0 when
     * the initializer skips the setting, but getStrengthenSwitchValue returns false for those
     * devices anyway.
     */
    public static int strengthenSwitchValue;

    public static void clearFirstRequestPermission() {
        getSettingsPreferences().edit().putBoolean("is_first_request_permission", false).apply();
    }

    @NonNull
    public static SharedPreferences getHashDataPreferences() {
        return getNamedPreferences("melody-hash_data-map");
    }

    @NonNull
    public static SharedPreferences getNamedPreferences(@NonNull String name) {
        // Only the privacy file goes through MelodyAndroidPreferencesGetter; every other name goes
        // through MelodyAlivePreferencesHelper.
        if ("melody-model-privacy".equals(name)) {
            return MelodyAndroidPreferencesGetter.INSTANCE.getSharedPreferences("melody-model-privacy");
        }
        return MelodyAlivePreferencesHelper.getSharedPreferences(name);
    }

    @NonNull
    public static <T> T getPreferenceValue(SharedPreferences sharedPreferences, @NonNull String key, @NonNull T defaultValue) {
        if (defaultValue instanceof Boolean) {
            return (T) Boolean.valueOf(sharedPreferences.getBoolean(key, (Boolean) defaultValue));
        }
        if (defaultValue instanceof Integer) {
            return (T) Integer.valueOf(sharedPreferences.getInt(key, (Integer) defaultValue));
        }
        if (defaultValue instanceof Long) {
            return (T) Long.valueOf(sharedPreferences.getLong(key, (Long) defaultValue));
        }
        if (defaultValue instanceof String) {
            return (T) sharedPreferences.getString(key, (String) defaultValue);
        }
        Logger2.log(6, "MelodyPreferences", LogBuilder.concat("getPreferenceValue unknown key=", key));
        return defaultValue;
    }

    @NonNull
    public static <T> T getPrivacyValue(@NonNull String key, @NonNull T defaultValue) {
        Object value;
        // In the main process the value is read from the preferences file every time.
        if (ProcessUtils.isMainProcess(AppContext.context)) {
            value = getPreferenceValue(getNamedPreferences("melody-model-privacy"), key, defaultValue);
            if (Logger2.isVerboseEnabled()) {
                Logger2.verbose("MelodyPreferences", "getPrivacyValue " + key + "=" + value);
            }
        } else {
            // Copied to a local once, so containsKey and get both see the same map even if
            // onPrivacyChanged swaps the snapshot in between.
            Map<String, ?> map = privacyCache;
            // containsKey, not a null check, decides the fallback. For example, a key never
            // written, such as statement_accepted before any acceptance, is missing from the
            // snapshot and is read from the file instead.
            if (map != null && map.containsKey(key)) {
                value = map.get(key);
                if (Logger2.isVerboseEnabled()) {
                    Logger2.verbose("MelodyPreferences", "getPrivacyValue " + key + "=" + value);
                }
            } else {
                // The fallback opens the file through Context.getSharedPreferences with
                // MODE_PRIVATE (0), not through getNamedPreferences, and logs at level 5 each
                // time.
                value = getPreferenceValue(AppContext.context.getSharedPreferences("melody-model-privacy", 0), key, defaultValue);
                Logger2.log(5, "MelodyPreferences",
                        "getPrivacyValue can not found from map, try to get, key = " + key + ", value = " + value);
            }
        }
        // The cast is unchecked, so callers must pass a default of the stored value's type. A
        // mismatch only shows up as a ClassCastException where the caller uses the result.
        return (T) value;
    }

    @NonNull
    public static SharedPreferences getSettingsPreferences() {
        return getNamedPreferences("melody-model-settings");
    }

    /**
     * Only a stored value of exactly 1 enables it. An unset setting (-1) or 0 gives false, and so
     * does any device that is not an Android 13+ non-export melody package.
     */
    public static boolean getStrengthenSwitchValue() {
        boolean isAndroid13PlusNonColorOs = MelodyPackageUtils.isAndroid13PlusNonColorOs();
        boolean enabled = false;
        if (!isAndroid13PlusNonColorOs) {
            if (Logger2.debugEnabled) {
                Logger2.debug("MelodyPreferences", "getStrengthenSwitchValue not domestic melody!");
            }
            return false;
        }
        int switchValue = strengthenSwitchValue;
        if (Logger2.debugEnabled) {
            Logger2.debug("MelodyPreferences", "getStrengthenSwitchValue settings switch Value = " + switchValue);
        }
        if (switchValue == 1) {
            enabled = true;
        }
        return enabled;
    }

    /**
     * Full statement acceptance always implies basic acceptance. Otherwise the rule depends on the
     * package: melody, other-melody and wearable packages use the nested ternary below, heymelody
     * needs basic-only consent, and an unknown package is logged and refused.
     */
    public static boolean isBasicFunctionsAccepted() {
        if (isPrivacyStatementAccepted()) {
            return true;
        }
        if (DeviceCheck.isMelodyPackage(AppContext.context) || DeviceCheck.isOtherMelodyPackage(AppContext.context) || DeviceCheck.isWearablePackage(AppContext.context)) {
            // In the export region, Oplus packages need basic-only consent with a current
            // statement version, while other packages pass outright. Outside it, the answer is the
            // strengthen switch: for example, a domestic melody package with the setting at 1
            // returns true without any stored consent.
            return AppConfig.getInstance().isExportRegion() ? TrackUtils.isOplusPackage() ? isUseBasicFunctionsOnlyAccepted() : true : getStrengthenSwitchValue();
        }
        if (DeviceCheck.isHeymelodyPackage(AppContext.context)) {
            return isUseBasicFunctionsOnlyAccepted();
        }
        StringBuilder message = LogBuilder.of("isBasicFunctionsAccepted error: unknown package! ");
        message.append(AppContext.context.getPackageName());
        Logger2.log(6, "MelodyPreferences", message.toString());
        return false;
    }

    public static boolean isBtPermissionCheckCountOverLimit() {
        // The threshold is 1, so a single recorded background check already counts as over the
        // limit. The default of 0 means not reached.
        return getPrivacyValue("bt_permission_checkcount_from_bg", 0).intValue() >= 1;
    }

    public static boolean isFirstRequestNotificationPermission() {
        return getSettingsPreferences().getBoolean("is_first_request_notification_permission", true);
    }

    public static boolean isHearingEnhancementStatementChecked() {
        return getSettingsPreferences().getBoolean("hearing_enhancement_statement_checked", false);
    }

    /** Set when the user agrees to the hearing-enhancement statement. */
    public static void setHearingEnhancementStatementChecked(boolean checked) {
        getSettingsPreferences().edit().putBoolean("hearing_enhancement_statement_checked", checked).apply();
    }

    public static boolean isHeymelodyDiscoveryDialogSwitchOn() {
        return getSettingsPreferences().getBoolean("heymelody_show_discovery_dialog_switch", false);
    }

    /**
     * For the melody, other-melody and wearable packages in the export region, only Oplus packages
     * need the stored flag and a current version; others are accepted with nothing stored.
     * Heymelody needs its own flag plus isStatementVersionOutdated being false.
     */
    public static boolean isPrivacyStatementAccepted() {
        boolean isMelodyPackage = DeviceCheck.isMelodyPackage(AppContext.context);
        boolean accepted = true;
        if (!isMelodyPackage && !DeviceCheck.isOtherMelodyPackage(AppContext.context) && !DeviceCheck.isWearablePackage(AppContext.context)) {
            if (DeviceCheck.isHeymelodyPackage(AppContext.context)) {
                return (!getPrivacyValue("hey_melody_statement_accepted", Boolean.FALSE).booleanValue() || isStatementVersionOutdated()) ? false : true;
            }
            StringBuilder message = LogBuilder.of("isPrivacyStatementAccepted error: unknown package! ");
            message.append(AppContext.context.getPackageName());
            Logger2.log(6, "MelodyPreferences", message.toString());
            return false;
        }
        if (AppConfig.getInstance().isExportRegion()) {
            if (TrackUtils.isOplusPackage() && (!getPrivacyValue("statement_accepted", Boolean.FALSE).booleanValue() || isStatementVersionMismatch())) {
                accepted = false;
            }
            return accepted;
        }
        return (!getPrivacyValue("statement_accepted", Boolean.FALSE).booleanValue() || isStatementVersionMismatch()) ? false : true;
    }

    /**
     * Each default differs from its expected version, so a missing statement_version always counts
     * as a mismatch. Export expects v1.1 with a default of v1.0; domestic expects v6.3 with a
     * default of v4.0. Heymelody is delegated to isStatementVersionOutdated.
     */
    public static boolean isStatementVersionMismatch() {
        if (DeviceCheck.isHeymelodyPackage(AppContext.context)) {
            return isStatementVersionOutdated();
        }
        return AppConfig.getInstance().isExportRegion() ? !"v1.1".equals((String) getPrivacyValue("statement_version", "v1.0")) : !"v6.3".equals((String) getPrivacyValue("statement_version", "v4.0"));
    }

    /**
     * In the export region this never reports outdated. Elsewhere the stored version must equal
     * v2.2, and a missing one reads as v1.2, so it is outdated.
     */
    public static boolean isStatementVersionOutdated() {
        String version = getPrivacyValue("statement_version", "v1.2");
        return !AppConfig.getInstance().isExportRegion() && !"v2.2".equals(version);
    }

    /**
     * A basic-only acceptance stored with an older statement version no longer counts once the
     * expected version changes.
     */
    public static boolean isUseBasicFunctionsOnlyAccepted() {
        return getPrivacyValue("use_basic_functions_only_accepted", Boolean.FALSE).booleanValue() && !isStatementVersionMismatch();
    }

    /**
     * Firmware version and device name are reported only while the full privacy statement is
     * accepted; basic-only consent is not enough.
     */
    public static boolean isVersionTrackEnabled() {
        return isPrivacyStatementAccepted();
    }

    /**
     * Product id and colour are part of the basic functions, so basic-only consent is enough.
     */
    public static boolean isProductTrackEnabled() {
        return isBasicFunctionsAccepted();
    }

    public static boolean isStatementExitTimesReached() {
        // The threshold is 1 exit; setStatementAccepted resets the count to 0 for non-heymelody
        // packages.
        return getPrivacyValue("statement_exit_times", 0).intValue() >= 1;
    }

    public static boolean isAutoSwitchLink(@NonNull String address) {
        // The key is the prefix joined directly to the address with no separator. The default is
        // true when nothing is stored.
        return getSettingsPreferences().getBoolean("auto_switch_link" + address, true);
    }

    /**
     * Runs dispatchPendingTasks synchronously on the caller's thread after replacing the snapshot,
     * so queued wrappers re-check consent against the new values.
     */
    public static void onPrivacyChanged(@NonNull Map<String, ?> map, @NonNull String from) {
        if (Logger2.debugEnabled) {
            Logger2.debug("MelodyPreferences", "onPrivacyChanged from=" + from + " value=" + map);
        }
        privacyCache = map;
        dispatchPendingTasks();
    }

    public static void setAutoSwitchLink(@NonNull String address, boolean enabled) {
        getSettingsPreferences().edit().putBoolean("auto_switch_link" + address, enabled).apply();
    }

    public static void setBindAccountCount(@NonNull String address, int count) {
        // Unlike the other per-address keys, this prefix ends with an underscore before the
        // address.
        getSettingsPreferences().edit().putInt("bind_account_count_" + address, count).apply();
    }

    public static void setBtPermissionCheckCountFromBg(int count) {
        // Privacy writes go through PreferencesRepository, the same repository whose LiveData the
        // static initializer observes.
        SharedPreferences.Editor editor = PreferencesRepository.getInstance().getEditor("melody-model-privacy");
        editor.putInt("bt_permission_checkcount_from_bg", count);
        editor.apply();
    }

    public static void setFirstRequestNotificationPermission(boolean first) {
        getSettingsPreferences().edit().putBoolean("is_first_request_notification_permission", first).apply();
    }

    /**
     * The key is the decimal hashCode of address, so addresses with equal hashes share one flag. For
     * example, "Aa" and "BB" both map to "2112".
     */
    public static void setHashedFlag(@NonNull String address, boolean flag) {
        getSettingsPreferences().edit().putBoolean(String.valueOf(address.hashCode()), flag).apply();
    }

    public static void setHeadsetRecordMode(@NonNull String address, int mode) {
        getSettingsPreferences().edit().putInt("headset_record_mode" + address, mode).apply();
    }

    public static void setShouldShowTurnAutoSwitchLinkOnDialog(@NonNull String address, boolean show) {
        getSettingsPreferences().edit().putBoolean("should_show_turn_auto_switch_link_on_dialog" + address, show).apply();
    }

    /**
     * The acceptance flag and the expected statement version are written in one editor commit, so
     * isStatementVersionMismatch passes right after. Non-heymelody packages also reset
     * statement_exit_times to 0.
     */
    public static void setStatementAccepted() {
        if (DeviceCheck.isHeymelodyPackage(AppContext.context)) {
            PreferencesRepository.getInstance().getEditor("melody-model-privacy").putBoolean("hey_melody_statement_accepted", true).putString("statement_version", getExpectedStatementVersion()).apply();
        } else {
            PreferencesRepository.getInstance().getEditor("melody-model-privacy").putBoolean("statement_accepted", true).putInt("statement_exit_times", 0).putString("statement_version", getExpectedStatementVersion()).apply();
        }
    }

    public static void setStrengthenService(boolean enabled) {
        // Writes 1 or 0 to the global setting but does not touch strengthenSwitchValue. That field
        // only changes when StrengthenSwitchObserver's onChange runs on the serial handler, which
        // happens only if the initializer registered it.
        AppSettings.Global.putInt(AppContext.context.getContentResolver(), "key_melody_strengthen_service", enabled ? 1 : 0);
    }

    public static void setUseBasicFunctionsOnlyAccepted() {
        SharedPreferences.Editor editor = PreferencesRepository.getInstance().getEditor("melody-model-privacy");
        editor.putBoolean("use_basic_functions_only_accepted", true);
        // Stamping the current expected version keeps isUseBasicFunctionsOnlyAccepted true until
        // the expected version changes.
        editor.putString("statement_version", getExpectedStatementVersion());
        editor.apply();
    }

    /** The statement version isStatementVersionMismatch expects: v2.2 heymelody, v1.1 export, v6.3 domestic. */
    public static String getExpectedStatementVersion() {
        if (DeviceCheck.isHeymelodyPackage(AppContext.context)) {
            return "v2.2";
        }
        return AppConfig.getInstance().isExportRegion() ? "v1.1" : "v6.3";
    }

    /** The permission guide shows the short declaration while only the basic functions are accepted. */
    public static boolean usePartDeclareContent() {
        return isUseBasicFunctionsOnlyAccepted();
    }

    static {
        // Order matters here. The listener is installed and the snapshot seeded before
        // observeSafely, so the first LiveData callback already reaches PrivacyChangeListener.
        LiveData privacyData = PreferencesRepository.getInstance().observe("melody-model-privacy");
        ValueObserver<Map<String, ?>> valueObserver = new ValueObserver<Map<String, ?>>() {
            @Override
            public void onChanged(@NonNull Map<String, ?> map) {
                if (Logger2.debugEnabled) {
                    StringBuilder message = LogBuilder.of("PrivacyObservable observe: key =");
                    message.append(String.valueOf(map.keySet()));
                    Logger2.debug("MelodyPreferences", message.toString());
                }
                PrivacyObservable.privacyListener.doChange();
            }
        };
        privacyLiveData = valueObserver;
        pendingBasicFunctionTasks = new LinkedList<>();
        // Start time for the class-initialization duration logged at level 5 at the end of this
        // block.
        long uptimeMillis = SystemClock.uptimeMillis();
        PrivacyChangeListener privacyChangeListener = new PrivacyChangeListener();
        PrivacyObservable.privacyListener = privacyChangeListener;
        if (MelodyPackageUtils.isAndroid13PlusNonColorOs()) {
            // -1 is the value used when the global setting is absent.
            strengthenSwitchValue = AppSettings.Global.getInt(AppContext.context.getContentResolver(), "key_melody_strengthen_service", -1);
            if (Logger2.debugEnabled) {
                LogBuilder.appendAndLog(LogBuilder.of("mStrengthenSwitchValue:"), strengthenSwitchValue, "MelodyPreferences");
            }
            Uri withAppendedPath = Uri.withAppendedPath(AppSettings.Global.CONTENT_URI, "key_melody_strengthen_service");
            // The observer runs on the serial handler, and notifyForDescendants is true, so
            // changes under this URI also call onChange.
            ReceiverRegistrar.registerContentObserver(AppContext.context, withAppendedPath, true, new StrengthenSwitchObserver(MelodyThreads.getSerialHandler(), withAppendedPath, "key_melody_strengthen_service"));
        }
        // The pending queue was just created and is still empty, so this call only seeds
        // privacyCache from the plain preferences file, tagged <init>.
        onPrivacyChanged(AppContext.context.getSharedPreferences("melody-model-privacy", 0).getAll(), "<init>");
        LiveDataExtensionsKt.observeSafely(privacyData, valueObserver);
        Logger2.log(5, "MelodyPreferences", "<clinit> timeMillis=" + (SystemClock.uptimeMillis() - uptimeMillis));
    }

    /**
     * Posts to the serial handler, so pending tasks run there, one after another, not on the
     * LiveData observer's thread.
     */
    public static class PrivacyChangeListener implements PrivacyObservable.PrivacyListener {
        @Override
        public void doChange() {
            Handler backgroundHandler = MelodyThreads.getSerialHandler();
            backgroundHandler.post(MelodyPreferences::dispatchPendingTasks);
        }
    }

    /**
     * Keeps strengthenSwitchValue in step with the global setting. The third constructor argument
     * is not stored.
     */
    public static class StrengthenSwitchObserver extends ContentObserver {

        @NonNull
        public final Uri uri;

        public StrengthenSwitchObserver(Handler handler, @NonNull Uri uri, String str) {
            super(handler);
            this.uri = uri;
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            // Only a notification for exactly this URI re-reads the setting; any other URI,
            // including a null one, is just logged.
            if (this.uri.equals(uri)) {
                MelodyPreferences.strengthenSwitchValue = AppSettings.Global.getInt(AppContext.context.getContentResolver(), "key_melody_strengthen_service", -1);
            }
            if (Logger2.debugEnabled) {
                StringBuilder message = LogBuilder.of("onChange mStrengthenSwitchValue:");
                message.append(MelodyPreferences.strengthenSwitchValue);
                message.append(" uri:");
                message.append(uri);
                message.append(" mUri:");
                message.append(this.uri);
                Logger2.debug("MelodyPreferences", message.toString());
            }
        }
    }

    /**
     * When runInline is true the runnable runs inline on the caller's thread. Otherwise it is posted to
     * the main handler, so it may run after the observers below have been notified. The observers
     * are then drained with poll until it returns null, each receiving Boolean.TRUE.
     */
    public static void dispatchRunnable(Runnable runnable, boolean runInline) {
        if (runInline) {
            runnable.run();
        } else {
            MelodyThreads.SerialExecutors.mainHandler.post(runnable);
        }
        PrivacyObservable privacyObservable = PrivacyObservable.INSTANCE;
        synchronized (PrivacyObservable.observers) {
            while (true) {
                Observer poll = PrivacyObservable.observers.poll();
                if (poll != null) {
                    poll.update(privacyObservable, Boolean.TRUE);
                } else {
                    return;
                }
            }
        }
    }

    /**
     * The list is copied under the lock and the copy is run outside it, so wrappers can remove
     * themselves from the live list during the loop. An empty queue uses the shared empty list
     * instead of a copy. Wrappers whose consent check still fails stay queued for the next
     * dispatch.
     */
    public static void dispatchPendingTasks() {
        List<Runnable> emptyList;
        List<Runnable> list = pendingBasicFunctionTasks;
        synchronized (list) {
            emptyList = list.isEmpty() ? Collections.emptyList() : new ArrayList<>(list);
        }
        for (Runnable runnable : emptyList) {
            runnable.run();
        }
    }

    /**
     * Three outcomes. If the ColorOS compatibility check fails, the task is dropped with only a
     * verbose log and never runs. If consent is present, it is dispatched now: inline for
     * heymelody, posted to the main handler otherwise. Otherwise a wrapper is queued.
     */
    public static void postOnBasicFunctionsAccepted(@NonNull final Runnable runnable) {
        if (DeviceCheck.isColorOsIncompatible()) {
            Logger2.verbose("MelodyPreferences", "postOnBasicFunctionsAccepted: Incompatible app for coloros");
        } else if (isBasicFunctionsAccepted()) {
            dispatchRunnable(runnable, DeviceCheck.isHeymelodyPackage(AppContext.context));
        } else {
            Runnable runnable2 = new Runnable() {
                @Override
                public void run() {
                    // Each dispatch re-checks consent. Once it holds, the task is posted to the
                    // main handler, and the wrapper removes itself so later dispatches skip it.
                    if (MelodyPreferences.isBasicFunctionsAccepted()) {
                        MelodyPreferences.dispatchRunnable(runnable, false);
                        List<Runnable> list = MelodyPreferences.pendingBasicFunctionTasks;
                        synchronized (list) {
                            list.remove(this);
                        }
                    }
                }
            };
            List<Runnable> list = pendingBasicFunctionTasks;
            synchronized (list) {
                list.add(runnable2);
            }
        }
    }

    public static int getBindAccountCount(@NonNull String address) {
        return getSettingsPreferences().getInt("bind_account_count_" + address, 0);
    }

    @NonNull
    public static String getMelodyAppSpId() {
        // The ID is generated as a random UUID on first call and persisted. apply updates the
        // in-memory preferences at once, so later calls in this process see the same ID.
        String string = getSettingsPreferences().getString("melody_app_sp_id", "");
        if (TextUtils.isEmpty(string)) {
            string = UUID.randomUUID().toString();
            getSettingsPreferences().edit().putString("melody_app_sp_id", string).apply();
        }
        if (Logger2.debugEnabled) {
            Logger2.logWithThrowable("MelodyPreferences", "getMelodyAppSpId spId = " + string, null);
        }
        return string;
    }

    public static int getHeadsetRecordMode(@NonNull String address) {
        // Returns 0 for an address with no stored mode.
        return getSettingsPreferences().getInt("headset_record_mode" + address, 0);
    }
}
