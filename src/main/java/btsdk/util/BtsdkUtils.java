/*
 * Gathers static helpers with no instance state. The main flow is the command transport: a helper
 * builds an Intent with newServiceIntent, adds its param_* extras, and sendServiceIntent delivers
 * it either to the in-process handler or through startService. The only shared mutable state is
 * that volatile handler field, read once per send. The null checks throw the same exception types
 * the Kotlin runtime throws. The many one-line aliases forward to a single implementation, so any
 * change in behaviour belongs in the target method.
 */
package btsdk.util;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Consumer;

import kotlin.UninitializedPropertyAccessException;
import util.Logger2;

/**
 * Small static helpers shared by the Bluetooth SDK layer and the screens:
 * <ul>
 * <li>null checks in the style of the Kotlin intrinsics (they throw the same exceptions);</li>
 * <li>log shortcuts that go through {@link Logger2} (addresses are masked);</li>
 * <li>the earphone command transport: an Intent with a command code and {@code param_*} extras for the
 * in-app headset command service ({@link #COMMAND_SERVICE_CLASS}); it reads {@link #EXTRA_COMMAND_CODE}
 * and the extras and talks to the earphone. In the SDK's own process {@link #sCommandHandler} takes the
 * Intent directly;</li>
 * <li>Bluetooth device, collection, toast, hash and colour helpers.</li>
 * </ul>
 */
public final class BtsdkUtils {
    private static final String TAG = "BtsdkUtils";

    /** Action of every earphone command Intent; the headset command service declares it in its intent filter. */
    public static final String ACTION_HEADSET_COMMAND = "com.oplus.melody.btsdk.action.HEADSET_COMMAND";
    /** The in-app service that receives the command Intents (named, not referenced: it lives in the SDK layer). */
    public static final String COMMAND_SERVICE_CLASS = "com.oplus.melody.btsdk.multidevice.HeadsetCommandService";
    /** int extra: the command code (4105..4176). */
    public static final String EXTRA_COMMAND_CODE = "param_command";

    /**
     * Set by the SDK in the process that runs it: command Intents are then handed over directly
     * instead of going through startService.
     */
    public static volatile Consumer<Intent> sCommandHandler;

    /**
     * These keys must match what the receiver reads; a renamed key just shows up as a missing
     * extra on the other side. Every send helper below puts param_address.
     */
    public static final String EXTRA_ADDRESS = "param_address";
    /**
     * The upgrade keys are filled only by startUpgrade.
     */
    public static final String EXTRA_UPGRADE_TYPE = "param_upgrade_type";
    public static final String EXTRA_UPGRADE_MODE = "param_upgrade_mode";
    public static final String EXTRA_UPGRADE_FILE_PATH = "param_upgrade_file_path";
    /**
     * The hearing keys are filled only by sendHearingDetect.
     */
    public static final String EXTRA_HEARING_TYPE = "param_hearing_type";
    public static final String EXTRA_DETECT_VALUE = "param_detect_value";
    public static final String EXTRA_DETECT_STATUS = "param_detect_status";
    /**
     * Filled by sendFindMode as a boolean.
     */
    public static final String EXTRA_FIND_MODE_ENABLE = "param_find_mode_enable";
    /**
     * The feature keys are filled by sendFeatureStatus; enable and silent go in as booleans.
     */
    public static final String EXTRA_FEATURE_TYPE = "param_feature_type";
    public static final String EXTRA_FEATURE_ENABLE = "param_feature_enable";
    public static final String EXTRA_FEATURE_SILENT = "param_feature_silent";
    /**
     * Carries a whole Bundle rather than single values; sendHostTriangleInfo passes the caller's
     * Bundle as given.
     */
    public static final String EXTRA_HOST_TRIANGLE_INFO = "param_host_triangle_info";
    /**
     * The spine keys are filled only by sendSpineRelatedTime.
     */
    public static final String EXTRA_SPINE_TYPE = "param_spine_type";
    public static final String EXTRA_SPINE_VALUE = "param_spine_value";

    /*
     * Command codes of the helpers below. The screens send the other codes themselves with
     * newServiceIntent(ctx, code); these are the ones only this class sends.
     */
    /** Start a firmware upgrade from a local file (type, mode, address, file path). */
    public static final int CODE_START_UPGRADE = 4107;
    /** Hearing detection step (hearing type, detect value, detect status). */
    public static final int CODE_HEARING_DETECT = 4108;
    /** Find-my-earphone tone on/off. */
    public static final int CODE_FIND_MODE = 4109;
    /** Feature switch (feature type, on/off, silent). */
    public static final int CODE_FEATURE_STATUS = 4116;
    /** Host "triangle" (multi-host) information: a Bundle of param_host_triangle_* ints. */
    public static final int CODE_HOST_TRIANGLE_INFO = 4117;
    /** Spine-health related time (type, value). */
    public static final int CODE_SPINE_RELATED_TIME = 4120;

    /** Material CompoundButton attributes read by the radio button: 0 buttonTint, 1 useMaterialThemeColors. */
    public static final int[] compoundButtonAttrs = {
            com.google.android.material.R.attr.buttonTint,
            com.google.android.material.R.attr.useMaterialThemeColors};
    /** Material CheckBox attributes: 0 buttonTint, 1 centerIfNoTextEnabled, 2 useMaterialThemeColors. */
    public static final int[] checkBoxAttrs = {
            com.google.android.material.R.attr.buttonTint,
            com.google.android.material.R.attr.centerIfNoTextEnabled,
            com.google.android.material.R.attr.useMaterialThemeColors};

    /** Below this average luminance (0 = black .. 1 = white) a background counts as dark. */
    public static final double LOW_LUMINANCE_THRESHOLD = 0.5d;

    /**
     * Lower-case hex digits indexed by a 4-bit value; md5Hex looks up each half byte here.
     */
    private static final char[] HEX = "0123456789abcdef".toCharArray();

    private BtsdkUtils() {
    }

    // ------------------------------------------------------------------ Kotlin-style null checks

    /** A non-null parameter of a Kotlin-compiled method was null. */
    public static void requireNonNullArg(Object value, String paramName) {
        // The three aliases below forward here, and throwParameterIsNull builds the message.
        if (value == null) {
            throwParameterIsNull(paramName);
        }
    }

    public static void checkNotNullParameter(Object value, String paramName) {
        requireNonNullArg(value, paramName);
    }

    public static void checkParameterNotNull(Object value, String paramName) {
        requireNonNullArg(value, paramName);
    }

    public static void checkParameter(Object value, String paramName) {
        requireNonNullArg(value, paramName);
    }

    /** A platform call that must not return null returned null ("getInstance(...)"). */
    public static void requireNonNullParam(Object value, String expression) {
        // Unlike requireNonNullArg, the message comes from the given expression text, with no
        // stack walk.
        if (value == null) {
            throw new NullPointerException(expression + " must not be null");
        }
    }

    public static void checkExpressionNotNull(Object value, String expression) {
        requireNonNullParam(value, expression);
    }

    /** The {@code !!} operator. */
    public static void checkNotNull(Object value) {
        // Throws a bare NullPointerException with no message; the overload below adds one.
        if (value == null) {
            throw new NullPointerException();
        }
    }

    public static void checkNotNull(Object value, String message) {
        if (value == null) {
            throw new NullPointerException(message);
        }
    }

    public static void requireNonNull(Object value) {
        checkNotNull(value);
    }

    /** A {@code lateinit} property was read before it was set. */
    public static void throwUninitialized(String propertyName) {
        // Throws the Kotlin runtime's own exception type, so handlers written for Kotlin lateinit
        // failures still catch it.
        throw new UninitializedPropertyAccessException("lateinit property " + propertyName + " has not been initialized");
    }

    public static void throwUninitializedPropertyAccessException(String propertyName) {
        throwUninitialized(propertyName);
    }

    /**
     * Both equality helpers are Objects.equals: true for two nulls, false when only one is null,
     * otherwise first.equals(second).
     */
    public static boolean areEqual(Object first, Object second) {
        return Objects.equals(first, second);
    }

    public static boolean equalsNullSafe(Object first, Object second) {
        return Objects.equals(first, second);
    }

    private static void throwParameterIsNull(String paramName) {
        StackTraceElement[] trace = Thread.currentThread().getStackTrace();
        // [0] getStackTrace, [1] this method, [2] the check, [3] maybe an alias, then the caller
        String where = "";
        // Every frame from this class is skipped, whichever alias was called, so the first foreign
        // frame is the method whose parameter was null. Example: Foo.bar calling
        // checkNotNullParameter(x, "x") passes through throwParameterIsNull, requireNonNullArg and
        // checkNotNullParameter, and the message names Foo.bar. With no foreign frame, where stays
        // empty and the message has no method part.
        for (int i = 2; i < trace.length; i++) {
            if (!BtsdkUtils.class.getName().equals(trace[i].getClassName())) {
                where = trace[i].getClassName() + "." + trace[i].getMethodName() + ", ";
                break;
            }
        }
        // The wording follows the Kotlin runtime's message for a null argument, so reports look
        // the same whether the check ran in Kotlin or Java code.
        throw new NullPointerException("Parameter specified as non-null is null: method " + where + "parameter " + paramName);
    }

    // ------------------------------------------------------------------ logging

    private static String withAddress(String msg, String address) {
        // The masked address is appended directly after msg with no separator, so callers end msg
        // with their own space or colon.
        return msg + Logger2.maskAddress(address);
    }

    /**
     * The plain log helpers all pass a null throwable and differ only in priority; log, logD,
     * logDebug, logDebugMessage and logDebugRaw are all the same DEBUG call.
     */
    public static void log(String tag, String msg) {
        Logger2.log(Log.DEBUG, tag, msg, null);
    }

    public static void logV(String tag, String msg) {
        Logger2.log(Log.VERBOSE, tag, msg, null);
    }

    public static void logVerbose(String tag, String msg) {
        Logger2.log(Log.VERBOSE, tag, msg, null);
    }

    public static void logD(String tag, String msg) {
        Logger2.log(Log.DEBUG, tag, msg, null);
    }

    public static void logDebug(String tag, String msg) {
        Logger2.log(Log.DEBUG, tag, msg, null);
    }

    public static void logDebugMessage(String tag, String msg) {
        Logger2.log(Log.DEBUG, tag, msg, null);
    }

    public static void logDebugRaw(String tag, String msg) {
        Logger2.log(Log.DEBUG, tag, msg, null);
    }

    /**
     * These three keep the throwable but still log at DEBUG, not ERROR.
     */
    public static void logDebugError(String tag, String msg, Throwable t) {
        Logger2.log(Log.DEBUG, tag, msg, t);
    }

    public static void logDebugWithError(String tag, String msg, Throwable t) {
        Logger2.log(Log.DEBUG, tag, msg, t);
    }

    public static void logDebugDetail(String tag, String msg, Throwable t) {
        Logger2.log(Log.DEBUG, tag, msg, t);
    }

    /** Debug line ending with the masked address. */
    public static void logDebugWithAddress(String tag, String msg, String address) {
        // All three address variants are the same DEBUG call.
        Logger2.log(Log.DEBUG, tag, withAddress(msg, address), null);
    }

    public static void logWithAddress(String tag, String msg, String address) {
        Logger2.log(Log.DEBUG, tag, withAddress(msg, address), null);
    }

    public static void printLog(String tag, String msg, String address) {
        Logger2.log(Log.DEBUG, tag, withAddress(msg, address), null);
    }

    public static void logInfo(String tag, String msg) {
        Logger2.log(Log.INFO, tag, msg, null);
    }

    public static void logInfoWithAddress(String tag, String msg, String address) {
        Logger2.log(Log.INFO, tag, withAddress(msg, address), null);
    }

    public static void logW(String tag, String msg) {
        Logger2.log(Log.WARN, tag, msg, null);
    }

    public static void logWarn(String tag, String msg) {
        Logger2.log(Log.WARN, tag, msg, null);
    }

    public static void logWarnWithAddress(String tag, String msg, String address) {
        Logger2.log(Log.WARN, tag, withAddress(msg, address), null);
    }

    /**
     * Both throwable variants here log at WARN.
     */
    public static void logWarnWithThrowable(String tag, String msg, Throwable t) {
        Logger2.log(Log.WARN, tag, msg, t);
    }

    public static void logWithThrowable(String tag, String msg, Throwable t) {
        Logger2.log(Log.WARN, tag, msg, t);
    }

    public static void logE(String tag, String msg) {
        Logger2.log(Log.ERROR, tag, msg, null);
    }

    public static void logError(String tag, String msg) {
        Logger2.log(Log.ERROR, tag, msg, null);
    }

    public static void logErrorMessage(String tag, String msg) {
        Logger2.log(Log.ERROR, tag, msg, null);
    }

    /**
     * logErrorWithThrowable and logException are the same ERROR call with a throwable.
     */
    public static void logErrorWithThrowable(String tag, String msg, Throwable t) {
        Logger2.log(Log.ERROR, tag, msg, t);
    }

    public static void logException(String tag, String msg, Throwable t) {
        Logger2.log(Log.ERROR, tag, msg, t);
    }

    public static void logErrorWithAddress(String tag, String msg, String address) {
        Logger2.log(Log.ERROR, tag, withAddress(msg, address), null);
    }

    /** Error line ending with the masked address; a null address is written as "null". */
    public static void logErrorFormattedAddress(String tag, String msg, String address) {
        // A null address never reaches maskAddress; the literal text null is appended instead.
        Logger2.log(Log.ERROR, tag, address == null ? msg + "null" : withAddress(msg, address), null);
    }

    // ------------------------------------------------------------------ strings and collections

    public static String concat(String prefix, Object value) {
        // Uses string concatenation, so a null value, or a null prefix, prints as null.
        return prefix + value;
    }

    public static String concatStrings(String prefix, Object value) {
        return prefix + value;
    }

    /** The set in ascending order, e.g. "[3, 17, 1059]" ("null" for null). */
    public static String formatSet(Set<?> set) {
        if (set == null) {
            return "null";
        }
        List<String> parts = new ArrayList<>();
        Collection<?> ordered = set;
        try {
            // A TreeSet sorts by natural order, so {1059, 3, 17} prints as [3, 17, 1059]. Elements
            // that are not mutually comparable throw ClassCastException and a null element throws
            // NullPointerException; both fall back to the set's own iteration order.
            ordered = new TreeSet<>(set);
        } catch (ClassCastException | NullPointerException e) {
            // mixed or null elements: keep the set's own order
        }
        for (Object item : ordered) {
            // String.valueOf keeps a null element printable on the fallback path.
            parts.add(String.valueOf(item));
        }
        return "[" + TextUtils.join(", ", parts) + "]";
    }

    /**
     * Four names for the same test: a null collection counts as empty.
     */
    public static boolean isEmptyOrNull(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isNullOrEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isCollectionNullOrEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    /** The list itself, or an empty immutable list for null. */
    public static <T> List<T> nullToEmptyList(List<T> list) {
        // The empty list is immutable, so callers must not add to the result; copyList gives a
        // mutable list.
        return list == null ? Collections.<T>emptyList() : list;
    }

    public static <T> List<T> nullToEmpty(List<T> list) {
        return nullToEmptyList(list);
    }

    public static <T> List<T> emptyIfNull(List<T> list) {
        return nullToEmptyList(list);
    }

    /** The feature-switch list of a device, empty when the device reported none. */
    public static <T> List<T> switchInfoOf(List<T> switchInfos) {
        return nullToEmptyList(switchInfos);
    }

    /** A new mutable list with the same items (empty for null). */
    public static <T> List<T> copyList(List<T> list) {
        // Always returns a new ArrayList, so adding or removing items never touches the argument;
        // the items themselves are the same objects.
        return list == null ? new ArrayList<T>() : new ArrayList<T>(list);
    }

    /** The unsigned byte at offset, or -1 when data is null or too short. */
    public static int parseByteAt(int offset, byte[] data) {
        // Bounds are checked before reading, so a bad offset gives -1 instead of an exception, and
        // -1 can never be a real unsigned byte.
        if (data == null || offset < 0 || offset >= data.length) {
            return -1;
        }
        // Masking with 0xFF reads the byte unsigned, so byte -1 gives 255.
        return data[offset] & 0xFF;
    }

    public static String formatDateTime(LocalDateTime dateTime, String pattern) {
        // The default locale shapes text fields such as month names; an invalid pattern throws
        // IllegalArgumentException from ofPattern.
        return DateTimeFormatter.ofPattern(pattern, Locale.getDefault()).format(dateTime);
    }

    // ------------------------------------------------------------------ hashes and product ids

    /** Lower-case hex MD5 of the UTF-8 text; null for null. */
    public static String md5Hex(String text) {
        if (text == null) {
            return null;
        }
        try {
            // Each digest byte becomes two characters, high half first; byte 0xA5 writes a then 5,
            // so the 16-byte MD5 digest gives 32 characters.
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            char[] out = new char[digest.length * 2];
            for (int i = 0; i < digest.length; i++) {
                out[i * 2] = HEX[(digest[i] >> 4) & 0xF];
                out[i * 2 + 1] = HEX[digest[i] & 0xF];
            }
            return new String(out);
        } catch (NoSuchAlgorithmException e) {
            // MD5 is an algorithm every Java platform must provide, so this path logs and returns
            // null only if it is missing.
            Logger2.log(Log.ERROR, TAG, "md5Hex", e);
            return null;
        }
    }

    /**
     * Whether the product-id text names the given product id. Product ids are written as hex text
     * (whitelist "id", with or without "0x"); text that is not a hex number never matches.
     */
    public static boolean matchesHash(int productId, String productIdText) {
        if (TextUtils.isEmpty(productIdText)) {
            return false;
        }
        // Surrounding whitespace and a 0x or 0X prefix are removed before parsing.
        String hex = productIdText.trim();
        if (hex.startsWith("0x") || hex.startsWith("0X")) {
            hex = hex.substring(2);
        }
        // More than eight hex digits cannot fit in 32 bits, so such text is rejected before
        // parsing.
        if (hex.isEmpty() || hex.length() > 8) {
            return false;
        }
        try {
            // Parsing as a long lets eight-digit values above 7FFFFFFF parse, and the cast wraps
            // them into int range. Example: "0x1A2B" gives 6699 and "FFFFFFFF" gives -1; text such
            // as "12G4" throws and returns false.
            return (int) Long.parseLong(hex, 16) == productId;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /** Whether the product or device name is a OnePlus Buds model ("OnePlus Buds Pro 2" ...). */
    public static boolean isOnePlusBuds(String name) {
        // Lower-casing with Locale.ROOT keeps the match independent of the device language, and
        // trim lets leading spaces match.
        return name != null && name.trim().toLowerCase(Locale.ROOT).startsWith("oneplus buds");
    }

    // ------------------------------------------------------------------ Bluetooth devices

    /** The battery level the system knows for the device (hidden BluetoothDevice.getBatteryLevel), -1 if unknown. */
    public static int getBatteryLevel(BluetoothDevice device) {
        // invokeHidden returns null on any failure, and only an Integer result is used, so a
        // missing method, a null device or a thrown exception all read as -1.
        Object level = invokeHidden(device, "getBatteryLevel");
        return level instanceof Integer ? (Integer) level : -1;
    }

    /** Whether the device has a connection to this phone (hidden BluetoothDevice.isConnected). */
    public static boolean isConnected(BluetoothDevice device) {
        // Any result other than Boolean true, including a failed call, reads as not connected.
        Object connected = invokeHidden(device, "isConnected");
        return connected instanceof Boolean && (Boolean) connected;
    }

    /** The name the user gave the device, else its own name; null when none can be read. */
    public static String getDeviceAlias(BluetoothDevice device) {
        if (device == null) {
            return null;
        }
        try {
            // getAlias and getName can throw SecurityException without the needed Bluetooth
            // permission; that is caught and read as no name.
            String alias = device.getAlias();
            return alias != null ? alias : device.getName();
        } catch (SecurityException e) {
            Logger2.log(Log.WARN, TAG, "getDeviceAlias: no Bluetooth permission", null);
            return null;
        }
    }

    private static Object invokeHidden(BluetoothDevice device, String methodName) {
        if (device == null) {
            return null;
        }
        try {
            // getMethod finds only public methods. Exceptions thrown by the target arrive wrapped
            // in InvocationTargetException, which the ReflectiveOperationException branch catches.
            Method method = BluetoothDevice.class.getMethod(methodName);
            return method.invoke(device);
        } catch (ReflectiveOperationException | SecurityException | IllegalArgumentException e) {
            Logger2.log(Log.WARN, TAG, methodName + " failed: " + e, null);
            return null;
        }
    }

    // ------------------------------------------------------------------ earphone command transport

    /** The command Intent for code, addressed to this app's headset command service. */
    public static Intent newServiceIntent(Context context, int code) {
        Intent intent = new Intent(ACTION_HEADSET_COMMAND);
        // Without a context the Intent names no component and carries only the action and code;
        // sendServiceIntent then delivers it only through sCommandHandler.
        if (context != null) {
            intent.setClassName(context.getPackageName(), COMMAND_SERVICE_CLASS);
        }
        // The code is stored as an int extra; sendServiceIntent reads it back with getIntExtra and
        // a default of -1 for its log lines.
        intent.putExtra(EXTRA_COMMAND_CODE, code);
        return intent;
    }

    /**
     * buildIntent and createIntent are aliases of newServiceIntent.
     */
    public static Intent buildIntent(Context context, int code) {
        return newServiceIntent(context, code);
    }

    public static Intent createIntent(Context context, int code) {
        return newServiceIntent(context, code);
    }

    /**
     * Hands the Intent to {@link #sCommandHandler} when set, else starts the headset command
     * service with it; a refused start is logged, not thrown.
     */
    public static void sendServiceIntent(Context context, Intent intent) {
        // The volatile field is read once into a local, so the null check and the call see the
        // same handler even if another thread changes it in between. When a handler is set it
        // takes the Intent even without a context, and no startService happens.
        Consumer<Intent> handler = sCommandHandler;
        if (handler != null && intent != null) {
            handler.accept(intent);
            return;
        }
        if (context == null || intent == null) {
            Logger2.log(Log.WARN, TAG, "sendServiceIntent: no context or intent", null);
            return;
        }
        try {
            // startService returns null when no service matches the Intent; this is logged as a
            // warning with the command code.
            if (context.startService(intent) == null) {
                Logger2.log(Log.WARN, TAG, "sendServiceIntent: no service for code " + intent.getIntExtra(EXTRA_COMMAND_CODE, -1), null);
            }
        } catch (SecurityException | IllegalStateException e) {
            // SecurityException and IllegalStateException, for example when the app may not start
            // a service from the background, are logged with the code instead of reaching the
            // caller.
            Logger2.log(Log.ERROR, TAG, "sendServiceIntent code " + intent.getIntExtra(EXTRA_COMMAND_CODE, -1), e);
        }
    }

    /**
     * sendIntent, startIntent and startActivity all forward to sendServiceIntent; startActivity
     * starts no activity.
     */
    public static void sendIntent(Context context, Intent intent) {
        sendServiceIntent(context, intent);
    }

    public static void startIntent(Context context, Intent intent) {
        sendServiceIntent(context, intent);
    }

    /** Same as {@link #sendServiceIntent}: command Intents go to the service. */
    public static void startActivity(Context context, Intent intent) {
        sendServiceIntent(context, intent);
    }

    /** Starts a firmware upgrade of the earphone at address with the file at path. */
    public static void startUpgrade(Context context, int upgradeType, int upgradeMode, String address, String filePath) {
        // Every send helper follows the same order: build the Intent for its code, add
        // param_address and its own extras, then deliver through sendServiceIntent.
        Intent intent = newServiceIntent(context, CODE_START_UPGRADE);
        intent.putExtra(EXTRA_ADDRESS, address);
        intent.putExtra(EXTRA_UPGRADE_TYPE, upgradeType);
        intent.putExtra(EXTRA_UPGRADE_MODE, upgradeMode);
        intent.putExtra(EXTRA_UPGRADE_FILE_PATH, filePath);
        sendServiceIntent(context, intent);
    }

    /**
     * Alias of startUpgrade with the same argument order.
     */
    public static void sendUpgradeCommand(Context context, int upgradeType, int upgradeMode, String address, String filePath) {
        startUpgrade(context, upgradeType, upgradeMode, address, filePath);
    }

    public static void sendHearingDetect(Context context, String address, int hearingType, int detectValue, int detectStatus) {
        Intent intent = newServiceIntent(context, CODE_HEARING_DETECT);
        intent.putExtra(EXTRA_ADDRESS, address);
        intent.putExtra(EXTRA_HEARING_TYPE, hearingType);
        intent.putExtra(EXTRA_DETECT_VALUE, detectValue);
        intent.putExtra(EXTRA_DETECT_STATUS, detectStatus);
        sendServiceIntent(context, intent);
    }

    public static void sendFindMode(Context context, String address, boolean enable) {
        Intent intent = newServiceIntent(context, CODE_FIND_MODE);
        intent.putExtra(EXTRA_ADDRESS, address);
        intent.putExtra(EXTRA_FIND_MODE_ENABLE, enable);
        sendServiceIntent(context, intent);
    }

    public static void sendFeatureStatus(Context context, String address, int featureType, boolean enable, boolean silent) {
        Intent intent = newServiceIntent(context, CODE_FEATURE_STATUS);
        intent.putExtra(EXTRA_ADDRESS, address);
        intent.putExtra(EXTRA_FEATURE_TYPE, featureType);
        intent.putExtra(EXTRA_FEATURE_ENABLE, enable);
        intent.putExtra(EXTRA_FEATURE_SILENT, silent);
        sendServiceIntent(context, intent);
    }

    public static void sendHostTriangleInfo(Context context, String address, Bundle info) {
        Intent intent = newServiceIntent(context, CODE_HOST_TRIANGLE_INFO);
        intent.putExtra(EXTRA_ADDRESS, address);
        intent.putExtra(EXTRA_HOST_TRIANGLE_INFO, info);
        sendServiceIntent(context, intent);
    }

    public static void sendSpineRelatedTime(Context context, String address, int type, int value) {
        Intent intent = newServiceIntent(context, CODE_SPINE_RELATED_TIME);
        intent.putExtra(EXTRA_ADDRESS, address);
        intent.putExtra(EXTRA_SPINE_TYPE, type);
        intent.putExtra(EXTRA_SPINE_VALUE, value);
        sendServiceIntent(context, intent);
    }

    // ------------------------------------------------------------------ uris, toasts, images

    public static Uri toUri(String text) {
        // A null text gives a null Uri.
        return text == null ? null : Uri.parse(text);
    }

    /** A content:// uri served by a FileProvider (authority ending in ".fileprovider"). */
    public static boolean isFileProviderUri(String text) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        // Uri.parse does not validate, so any text parses and only the scheme and authority
        // decide. A content scheme whose authority ends in .fileprovider in any case matches; a
        // file scheme never does.
        Uri uri = Uri.parse(text);
        String authority = uri.getAuthority();
        return "content".equalsIgnoreCase(uri.getScheme()) && authority != null
                && authority.toLowerCase(Locale.ROOT).endsWith(".fileprovider");
    }

    public static void showToast(Context context, int resId) {
        if (context != null) {
            // The string is resolved here, so an unknown resource id throws
            // Resources.NotFoundException; the main-thread handling of showToastText then applies
            // to resource toasts too.
            showToastText(context, context.getString(resId));
        }
    }

    public static void showToastRes(Context context, int resId) {
        showToast(context, resId);
    }

    /** A short toast, posted to the main thread when called from another one. */
    public static void showToastText(Context context, String text) {
        if (context == null) {
            return;
        }
        Runnable show = () -> Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
        // A toast needs a thread with a Looper. Off the main thread the show step is posted to the
        // main looper and runs later, so the call returns before the toast appears.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show.run();
        } else {
            new Handler(Looper.getMainLooper()).post(show);
        }
    }

    /** Mean relative luminance (0 black .. 1 white) of the bitmap, from at most about 100x100 samples. */
    public static Double computeAverageLuminance(Bitmap bitmap) {
        if (bitmap == null || bitmap.getWidth() <= 0 || bitmap.getHeight() <= 0) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // The steps keep about 100 samples per axis: a width of 250 gives step 2 and 125 columns,
        // while a width of 80 gives step 1 and all 80 columns, so small bitmaps are read in full.
        int stepX = Math.max(1, width / 100);
        int stepY = Math.max(1, height / 100);
        double sum = 0d;
        long count = 0;
        for (int y = 0; y < height; y += stepY) {
            for (int x = 0; x < width; x += stepX) {
                int pixel = bitmap.getPixel(x, y);
                // Alpha is ignored; red, green and blue come from the packed ARGB int.
                int r = (pixel >> 16) & 0xFF;
                int g = (pixel >> 8) & 0xFF;
                int b = pixel & 0xFF;
                // Green weighs most, then red, then blue. Dividing by 255 keeps each sample in
                // 0..1, so pure white gives 1.0 and pure red about 0.21.
                sum += (0.2126d * r + 0.7152d * g + 0.0722d * b) / 255d;
                count++;
            }
        }
        // count is at least 1 because both sizes were checked to be positive.
        return sum / count;
    }

    public static boolean isLowLuminance(Double luminance) {
        // A null luminance, which computeAverageLuminance returns for a missing or empty bitmap,
        // counts as not low.
        return luminance != null && luminance < LOW_LUMINANCE_THRESHOLD;
    }
}
