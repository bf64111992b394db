/*
 * Answers static questions about which package of the app family is running, what phone and user
 * it runs on, and which features to switch on for that combination. Nothing is cached except the
 * two version names, which are filled in lazily from AppContext.context. Package facts come from
 * the package manager, phone facts from Build, Settings and system properties. The system
 * properties are read by reflection and come back as an empty string when absent. Many public
 * methods are aliases that delegate to a single check, so changing the core check changes every
 * alias with it.
 */
package util;

import android.app.Activity;
import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;
import android.text.TextUtils;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import diagnosis.ProductConfig;

/**
 * Facts about the app and the phone it runs on, and the feature gates built from them.
 *
 * The same code ships as several packages: the built-in ColorOS app ({@link #PKG_MELODY}), the
 * store app for other phones ({@link #PKG_HEYMELODY}), this legacy package ({@link #PKG_OPPOPODS})
 * and the OnePlus one ({@link #PKG_ONEPLUS}). Package gates compare Context.getPackageName() with
 * these names. Phone facts come from {@link Build}, the package manager, Settings and the ColorOS
 * system properties (read through android.os.SystemProperties; absent on other systems).
 *
 * Gates and what they test:
 * <ul>
 * <li>isLimitedDevice / isFeatureLimited: a low-RAM phone (ActivityManager.isLowRamDevice);</li>
 * <li>isUserProcess: running as the main (owner) user; isRestricted / isRestrictedDevice /
 * isRestrictedProcess / disallowRename: the opposite (secondary user, guest, clone space);</li>
 * <li>isOverseasDevice: ColorOS region mark (or the locale's country) is not CN; isDomesticRegion:
 * the built-in app on a CN phone;</li>
 * <li>account / capsule / guide gates: the built-in app on an Oplus phone (see each method);</li>
 * <li>isRejectDialog: no dialog while the setup wizard runs, nor (from the given API level) for a
 * secondary user.</li>
 * </ul>
 */
public final class DeviceCheck {
    private static final String TAG = "DeviceCheck";

    public static final String PKG_MELODY = "com.oplus.melody";
    public static final String PKG_HEYMELODY = "com.heytap.headset";
    public static final String PKG_OPPOPODS = "com.coloros.oppopods";
    public static final String PKG_ONEPLUS = "com.oneplus.twspods";
    private static final String PKG_MY_DEVICES = "com.heytap.mydevices";
    /**
     * Matched exactly and case-sensitively against the running package name by isWearablePackage.
     */
    private static final List<String> WEARABLE_PACKAGES = Arrays.asList("com.heytap.health", "com.heytap.health.international");

    /** Every package the app ships as. */
    public static final List<String> PACKAGE_NAMES =
            Collections.unmodifiableList(Arrays.asList(PKG_MELODY, PKG_HEYMELODY, PKG_OPPOPODS, PKG_ONEPLUS));
    /*
     * The same list under the names callers read it by (Kotlin object fields of the one list;
     * reading any of them only makes sure the class is initialised).
     */
    public static final List<String> packageNames = PACKAGE_NAMES;
    public static final List<String> entries = PACKAGE_NAMES;
    public static final List<String> deviceList = PACKAGE_NAMES;
    public static final List<String> packageWhitelist = PACKAGE_NAMES;
    public static final List<String> permissionTypes = PACKAGE_NAMES;
    public static final List<String> supportedNames = PACKAGE_NAMES;
    public static final List<String> processNames = PACKAGE_NAMES;
    public static final List<String> cachedList = PACKAGE_NAMES;

    /** The app's version name, set by {@link #initVersion}. */
    public static volatile String version;
    /** The app's version name as shown on the About page, set by {@link #initSoftwareVersion}. */
    public static volatile String softwareVersion;

    /**
     * All members are static, so no instance is ever created.
     */
    private DeviceCheck() {
    }

    // ------------------------------------------------------------------ which package this is

    public static String getPackageName(Context context) {
        // A null context yields null rather than throwing.
        return context != null ? context.getPackageName() : null;
    }

    private static boolean isPackage(Context context, String packageName) {
        // The constant is the receiver of equals, so a null package name gives false instead of a
        // NullPointerException.
        return context != null && packageName.equals(context.getPackageName());
    }

    /** The built-in ColorOS app. */
    public static boolean isMelodyPackage(Context context) {
        return isPackage(context, PKG_MELODY);
    }

    /** The store app for phones of other makers. */
    public static boolean isHeymelodyPackage(Context context) {
        return isPackage(context, PKG_HEYMELODY);
    }

    /** The other members of the built-in family: this legacy package and the OnePlus one. */
    public static boolean isOtherMelodyPackage(Context context) {
        return isPackage(context, PKG_OPPOPODS) || isPackage(context, PKG_ONEPLUS);
    }

    /** Running inside the wearable companion (health) app. */
    public static boolean isWearablePackage(Context context) {
        return context != null && WEARABLE_PACKAGES.contains(context.getPackageName());
    }

    /** The legacy headset package; its deep links use the "oppopods://" scheme. */
    public static boolean isHeadsetApp(Context context) {
        return isPackage(context, PKG_OPPOPODS);
    }

    /** The legacy package serves the device cards under its ".related" provider authority. */
    public static boolean isRelatedPackage(Context context) {
        return isPackage(context, PKG_OPPOPODS);
    }

    public static boolean useRelatedProvider(Context context) {
        return isRelatedPackage(context);
    }

    /** Features of the store app (discovery dialog switch, HeyMelody scan page). */
    public static boolean isHeymelodySupported(Context context) {
        return isHeymelodyPackage(context);
    }

    // ------------------------------------------------------------------ versions

    public static int getOsVersion() {
        // Both this and getSdkVersion return the Android API level, not a vendor OS version.
        return Build.VERSION.SDK_INT;
    }

    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    /** The app's version name ("" when unknown). */
    public static String getAppVersion() {
        // The volatile field is read once into a local, so the null check and the return see the
        // same value even if another thread runs initVersion meanwhile.
        String current = version;
        if (current == null) {
            // Lazy first use reads through the global AppContext.context. If that context is not
            // yet set, "" is returned and the next call tries again.
            initVersion(AppContext.context);
            current = version;
        }
        return current != null ? current : "";
    }

    public static void initVersion(Context context) {
        PackageInfo info = packageInfo(context, context != null ? context.getPackageName() : null);
        // A failed lookup leaves any earlier value in place rather than clearing it.
        if (info != null) {
            version = info.versionName;
        }
    }

    public static void initSoftwareVersion(Context context) {
        // Unlike version, this field is never filled lazily, so it stays null until this method
        // runs.
        PackageInfo info = packageInfo(context, context != null ? context.getPackageName() : null);
        if (info != null) {
            softwareVersion = info.versionName;
        }
    }

    /** The app's own version code (-1 when unknown). */
    public static int getVersionCode(Context context) {
        return getAppVersionCode(context, context != null ? context.getPackageName() : null);
    }

    /** Version code of an installed package, -1 when it is not installed. */
    public static int getAppVersionCode(Context context, String packageName) {
        PackageInfo info = packageInfo(context, packageName);
        if (info == null) {
            return -1;
        }
        // From API 28 the long version code is used. Casting it to int keeps only its low 32 bits,
        // which are the classic versionCode. Older platforms only have the int field.
        return Build.VERSION.SDK_INT >= 28 ? (int) info.getLongVersionCode() : info.versionCode;
    }

    private static PackageInfo packageInfo(Context context, String packageName) {
        // A null context or an empty name returns null before the package manager is touched, so
        // getAppVersionCode gives -1 and isPackageInstalled gives false.
        if (context == null || TextUtils.isEmpty(packageName)) {
            return null;
        }
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        } catch (RuntimeException e) {
            // Any other runtime failure is logged and then treated the same as not installed.
            Logger2.log(5, TAG, "getPackageInfo " + packageName + " failed: " + e);
            return null;
        }
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        return packageInfo(context, packageName) != null;
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        return isPackageInstalled(context, packageName);
    }

    /** Whether some activity handles the action. */
    public static boolean hasAction(String action) {
        // This method takes no context and uses the global one. Before AppContext.context is set,
        // every action reads as unhandled.
        Context context = AppContext.context;
        if (context == null || TextUtils.isEmpty(action)) {
            return false;
        }
        try {
            // Flags 0 also counts activities without CATEGORY_DEFAULT, so any activity whose
            // filter matches the bare action is enough.
            return !context.getPackageManager().queryIntentActivities(new Intent(action), 0).isEmpty();
        } catch (RuntimeException e) {
            return false;
        }
    }

    /** The app's label. */
    public static String getAppName(Context context) {
        if (context == null) {
            return "";
        }
        ApplicationInfo info = context.getApplicationInfo();
        CharSequence label = info.loadLabel(context.getPackageManager());
        // A null label falls back to the package name, so a non-null context never yields null
        // here.
        return label != null ? label.toString() : context.getPackageName();
    }

    /** String resource of the app's label (0 when the label is not a resource). */
    public static int getNameResId(Activity activity) {
        return activity != null ? activity.getApplicationInfo().labelRes : 0;
    }

    /** Model code of the phone. */
    public static String getDeviceCode() {
        return Build.MODEL;
    }

    // ------------------------------------------------------------------ the phone

    private static String systemProperty(String key) {
        try {
            // SystemProperties is hidden from the public SDK, so it is reached by reflection. The
            // empty-string default makes a missing key indistinguishable from an empty value.
            Class<?> properties = Class.forName("android.os.SystemProperties");
            Method get = properties.getMethod("get", String.class, String.class);
            Object value = get.invoke(null, key, "");
            return value != null ? value.toString() : "";
        } catch (ReflectiveOperationException | RuntimeException e) {
            // Missing class, missing method, or a failure during the call all come back as "".
            // Every property-based gate therefore reads false on systems without these properties.
            return "";
        }
    }

    private static boolean isMaker(String maker) {
        // Either field may carry the maker name, compared ignoring case. A brand of "Realme" or a
        // manufacturer of "REALME" both match "realme".
        return maker.equalsIgnoreCase(Build.BRAND) || maker.equalsIgnoreCase(Build.MANUFACTURER);
    }

    /** A OnePlus phone. */
    public static boolean isOps() {
        return isMaker("oneplus");
    }

    /** A realme phone. */
    public static boolean isRealme() {
        return isMaker("realme");
    }

    /** A phone of the OPPO family (OPPO, OnePlus, realme). */
    public static boolean isOplusDevice(Context context) {
        // The family is exactly the three maker strings checked here. Any other brand and
        // manufacturer pair gives false, which isRssiRelaxed turns into a relaxed threshold.
        return isMaker("oppo") || isOps() || isRealme();
    }

    /** The phone runs ColorOS (or OxygenOS / realme UI on the same base). */
    public static boolean isOplusOsVersion() {
        // Either ROM version property being non-empty is enough. On systems where reflection
        // fails, both read "", so the result is false.
        return !TextUtils.isEmpty(systemProperty("ro.build.version.oplusrom"))
                || !TextUtils.isEmpty(systemProperty("ro.build.version.opporom"));
    }

    /** The phone's region is not mainland China. */
    public static boolean isOverseasDevice() {
        String region = systemProperty("ro.oplus.regionmark");
        if (TextUtils.isEmpty(region)) {
            // Without the region property the default locale's country decides instead. For
            // example, en_US gives "US", so the phone counts as overseas.
            region = Locale.getDefault().getCountry();
        }
        // Anything other than CN counts as overseas, including an empty country from a locale
        // without one.
        return !"CN".equalsIgnoreCase(region);
    }

    /** The built-in app on a mainland China phone. */
    public static boolean isDomesticRegion(Context context) {
        return isMelodyPackage(context) && !isOverseasDevice();
    }

    public static boolean isTablet(Context context) {
        // 600dp smallest width is the platform's usual tablet bound. The value comes from the
        // current configuration, so it does not change with rotation.
        return context != null && context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    /** A low-RAM phone, where the heavier pages (spatial audio, diagnostics, dress) are left out. */
    public static boolean isLimitedDevice(Context context) {
        // A null context or a missing service both read as not low-RAM, so features stay on.
        ActivityManager manager = context != null ? (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE) : null;
        return manager != null && manager.isLowRamDevice();
    }

    public static boolean isFeatureLimited(Context context) {
        return isLimitedDevice(context);
    }

    /** The app runs as the phone's main (owner) user. */
    public static boolean isUserProcess(Context context) {
        // Android gives each user a block of 100000 UIDs, so the quotient is the user id. A UID of
        // 10123 gives 0 (main user). A UID of 1010123 gives 10 (a secondary user or clone space).
        return Process.myUid() / 100000 == 0;
    }

    /** A secondary user, guest or clone space: no popups, notifications or automatic upgrades. */
    public static boolean isRestricted(Context context) {
        return !isUserProcess(context);
    }

    public static boolean isRestrictedDevice(Context context) {
        return isRestricted(context);
    }

    public static boolean isRestrictedProcess(Context context) {
        return isRestricted(context);
    }

    /** Renaming the earphone changes the system Bluetooth alias, which only the main user may do. */
    public static boolean disallowRename(Context context) {
        // Derived from the same UID test as isRestricted, so any non-zero user id forbids
        // renaming.
        return isRestricted(context);
    }

    /** The phone has Bluetooth, so earphones can be used at all. */
    public static boolean isDeviceSupported(Context context) {
        // Without FEATURE_BLUETOOTH, or with a null context, the phone counts as unsupported.
        return context != null && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH);
    }

    public static boolean isSupportedDevice(Context context) {
        return isDeviceSupported(context);
    }

    public static boolean isSupported(Context context) {
        return isDeviceSupported(context);
    }

    /**
     * The phone is locked (DeviceState.isDeviceReady): a new earphone is then announced by a
     * notification instead of the discovery popup, and a wear capsule waits for the unlock.
     */
    public static boolean isAvailable(Context context) {
        android.app.KeyguardManager keyguard = context != null ? (android.app.KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE) : null;
        // A null context or a missing keyguard service counts as unlocked.
        return keyguard != null && keyguard.isKeyguardLocked();
    }

    /** A valid Bluetooth address ("AA:BB:CC:DD:EE:FF"). */
    public static boolean isSupported(String address) {
        // checkBluetoothAddress needs six colon-separated hex pairs in upper case.
        // "aa:bb:cc:dd:ee:ff" is rejected, as is null.
        return address != null && BluetoothAdapter.checkBluetoothAddress(address);
    }

    /** Android 12+ asks for the Bluetooth runtime permissions. */
    public static boolean requiresPermissionCheck(Context context) {
        // API 31 is Android 12. The answer depends only on the platform level.
        return Build.VERSION.SDK_INT >= 31;
    }

    /** A test harness or monkey run: skip the network and statement checks. */
    public static boolean isCheckSkipped() {
        // Either an automated monkey run or a test harness is enough to skip the checks.
        return ActivityManager.isUserAMonkey() || ActivityManager.isRunningInTestHarness();
    }

    /**
     * Its one caller (PollCommandManager.requestKeyFunction) leaves the right earbud (device type 2)
     * out of the key-function read when this holds: a feature-limited phone, the gate the key
     * functions already follow (ControlFunctionUtils.toFunctionFlag).
     */
    public static boolean check(Context context) {
        return isFeatureLimited(context);
    }

    /** Game sound on phones: a ColorOS phone (not a tablet). */
    public static boolean isGameSoundDevice(Context context) {
        return isOplusOsVersion() && !isTablet(context);
    }

    /** Game sound on tablets: a ColorOS tablet. */
    public static boolean isGameSoundPadDevice(Context context) {
        return isOplusOsVersion() && isTablet(context);
    }

    /** How many of image/* and video/* the system picker accepts. */
    public static int getSupportedMediaTypes() {
        Context context = AppContext.context;
        if (context == null) {
            return 0;
        }
        int count = 0;
        // Each MIME type is probed separately, so the result ranges from 0 to 2. A failing query
        // counts only that one type as not accepted.
        for (String type : new String[]{"image/*", "video/*"}) {
            Intent pick = new Intent(Intent.ACTION_PICK).setType(type);
            try {
                if (!context.getPackageManager().queryIntentActivities(pick, 0).isEmpty()) {
                    count++;
                }
            } catch (RuntimeException e) {
                // counted as not accepted
            }
        }
        return count;
    }

    // ------------------------------------------------------------------ compatibility with the built-in app

    /**
     * Another member of the family runs on a phone that has the built-in app: the built-in app
     * handles the earphones, so this one stays quiet.
     */
    public static boolean isColorOsIncompatible() {
        Context context = AppContext.context;
        // All four conditions must hold. The store app on a phone that has a ROM version property
        // and the built-in package installed gives true. The built-in package itself always gives
        // false.
        return context != null && !isMelodyPackage(context) && isOplusOsVersion() && isPackageInstalled(context, PKG_MELODY);
    }

    public static boolean isIncompatibleApp() {
        return isColorOsIncompatible();
    }

    /** The store app does not serve phones of the OPPO family (they have the built-in app). */
    public static boolean isAppNotSupported(Context context) {
        // All three must hold, so the store app on a phone of another maker is always served.
        return isHeymelodyPackage(context) && isOplusDevice(context) && isPackageInstalled(context, PKG_MELODY);
    }

    /** Another app of the family is installed that can take over the earphone. */
    public static boolean isCompatibleAppInstalled(Context context) {
        if (context == null) {
            return false;
        }
        for (String name : PACKAGE_NAMES) {
            // The running package is skipped, and the first other family package found installed
            // answers true.
            if (!name.equals(context.getPackageName()) && isPackageInstalled(context, name)) {
                return true;
            }
        }
        return false;
    }

    /** On realme phones realme earphones are recognised by their name alone. */
    public static boolean isBrandCheckOnly() {
        return isRealme();
    }

    // ------------------------------------------------------------------ feature gates

    /** Account features (binding the earphone to the phone's account): the built-in app on an OPPO-family phone. */
    public static boolean supportsAccount(Context context) {
        // Both the package and the maker must match. The built-in package installed on a phone of
        // another maker gets no account features.
        return isMelodyPackage(context) && isOplusDevice(context);
    }

    public static boolean isAccountFeatureEnabled(Context context) {
        return supportsAccount(context);
    }

    /** Account device list: needs the account features and the My Devices app. */
    public static boolean supportsAccountDevices(Context context) {
        // The account gate is checked first, so the package manager is only asked when it passes.
        return supportsAccount(context) && isPackageInstalled(context, PKG_MY_DEVICES);
    }

    /** The user-experience programme page exists on the phone. */
    public static boolean supportsUserExperience() {
        return hasAction("com.oplus.bootreg.activity.statementpage");
    }

    /** First-use guide and statement flow: the built-in app. */
    public static boolean isSupportGuide(Context context) {
        return isMelodyPackage(context);
    }

    public static boolean isEnabled(Context context) {
        return isSupportGuide(context);
    }

    /** Hearing-enhancement records are synced by the built-in app. */
    public static boolean isSupportHearing(Context context) {
        return isMelodyPackage(context);
    }

    /** Connect capsules (status-bar cards) instead of dialogs: the built-in app on ColorOS, Android 11+. */
    public static boolean isSupportCapsule(Context context) {
        // API 30 is Android 11. All three conditions are required.
        return isMelodyPackage(context) && isOplusOsVersion() && Build.VERSION.SDK_INT >= 30;
    }

    public static boolean isCapsuleAllowed(Context context) {
        // Capsules additionally need the main user, so a secondary user or clone space falls back
        // to no capsule.
        return isSupportCapsule(context) && isUserProcess(context);
    }

    /** Raw BLE scan results go to the SDK service unparsed in the built-in app (it parses them itself). */
    public static boolean isScanForwarded(Context context) {
        return isMelodyPackage(context);
    }

    /** Phones other than the OPPO family receive weaker; their RSSI threshold is 10 dB lower. */
    public static boolean isRssiRelaxed(Context context) {
        // The plain negation of isOplusDevice, so any brand outside the three makers gets the
        // lower threshold.
        return !isOplusDevice(context);
    }

    /** The discovery popup is shown even with the buds in the case, when forced for this kind of popup on a tablet. */
    public static boolean shouldForceShow(Context context, int kind) {
        // Only kind 1 can be forced, and only on a tablet. Every other kind returns false whatever
        // the device.
        return kind == 1 && isTablet(context);
    }

    /** No dialogs while the setup wizard runs; from apiLevel on, none for a secondary user either. */
    public static boolean isRejectDialog(Context context, int apiLevel) {
        if (context == null) {
            // Without a context there is nothing to check, so dialogs are refused rather than
            // risked.
            return true;
        }
        // An unfinished setup refuses dialogs whatever apiLevel is.
        if (isSetupIncomplete(context)) {
            return true;
        }
        // With apiLevel 0 (the one-argument form) every secondary user is refused. With apiLevel
        // 33 on an API 31 phone, a secondary user may still see dialogs.
        return Build.VERSION.SDK_INT >= apiLevel && !isUserProcess(context);
    }

    public static boolean isRejectDialog(Context context) {
        return isRejectDialog(context, 0);
    }

    private static boolean isSetupIncomplete(Context context) {
        try {
            // Both settings default to 1, so a missing value counts as complete. Either one
            // reading 0 means setup is still running.
            return Settings.Global.getInt(context.getContentResolver(), Settings.Global.DEVICE_PROVISIONED, 1) == 0
                    || Settings.Secure.getInt(context.getContentResolver(), "user_setup_complete", 1) == 0;
        } catch (RuntimeException e) {
            // A failed read counts as complete, so dialogs are allowed instead of blocked forever.
            return false;
        }
    }

    // ------------------------------------------------------------------ whitelist lookups

    /** Index of the whitelist entry with this hex product id (case and "0x" ignored), -1 if none. */
    public static int checkWhitelistType(String productId, List<ProductConfig> whitelist) {
        if (TextUtils.isEmpty(productId) || whitelist == null) {
            return -1;
        }
        // Only a leading "0x" and the case are ignored, not leading zeros. "0x1A2B" matches
        // "1a2b", but "0x01A2B" does not.
        String wanted = stripHex(productId);
        for (int i = 0; i < whitelist.size(); i++) {
            ProductConfig config = whitelist.get(i);
            if (config != null && config.getId() != null && stripHex(config.getId()).equalsIgnoreCase(wanted)) {
                // The first matching entry wins, so duplicate ids later in the list are never
                // returned.
                return i;
            }
        }
        return -1;
    }

    private static String stripHex(String id) {
        // Surrounding spaces are trimmed before the prefix test, and at most one prefix is
        // removed.
        String text = id.trim();
        return text.startsWith("0x") || text.startsWith("0X") ? text.substring(2) : text;
    }

    /** Index of the whitelist entry named like the Bluetooth device at address, -1 if none. */
    public static int indexOf(String address, List<ProductConfig> whitelist) {
        // An invalid address, including a lower-case one, returns -1 before the Bluetooth adapter
        // is touched.
        if (!isSupported(address) || whitelist == null) {
            return -1;
        }
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            // A phone without Bluetooth has no default adapter.
            return -1;
        }
        String name;
        try {
            BluetoothDevice device = adapter.getRemoteDevice(address);
            name = device.getName();
        } catch (SecurityException | IllegalArgumentException e) {
            return -1;
        }
        if (TextUtils.isEmpty(name)) {
            return -1;
        }
        for (int i = 0; i < whitelist.size(); i++) {
            ProductConfig config = whitelist.get(i);
            // Names are compared exactly and case-sensitively with the entry's name. The first
            // equal entry wins.
            if (config != null && name.equals(config.getName())) {
                return i;
            }
        }
        return -1;
    }
}
