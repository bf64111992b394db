/*
 * Gathers stateless static helpers: list and array builders with parameter checks, a recursive
 * array equality test, a cursor column reader, and a routine that parses device JSON and registers
 * icon URIs. The only shared state is the lazily created singleton, published through a volatile
 * field. Parameter checks go through BtsdkUtils before the real work, so a null argument stops a
 * call before any array or list is touched. The instance methods implement Glide's Encoder and
 * Gson's ObjectConstructor contracts, so one instance can be passed to either library.
 */
package com.oplus.melody.model.db;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.bumptech.glide.load.Encoder;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.util.ByteBufferUtil;
import com.google.gson.GsonBuilder;
import com.google.gson.internal.ObjectConstructor;
import com.oplus.mydevices.sdk.device.DeviceInfo;
import com.oplus.mydevices.sdk.device.ShortcutMenu;

import app.logging.SdkLogger;
import btsdk.util.BtsdkUtils;
import helper.MediaUris;
import kotlin.UByteArray;
import kotlin.UIntArray;
import kotlin.ULongArray;
import kotlin.UShortArray;
import kotlin.collections.builders.ListBuilder;
import kotlin.jvm.internal.ArrayIteratorKt;
import kotlin.text.StringsKt;
import kotlinx.coroutines.internal.Symbol;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Static helpers for collections, arrays and cursors, plus styleable attribute tables. Its instance
 * methods serve as a ByteBuffer file encoder and a concurrent map factory.
 */
public class MelodyDbUtils implements Encoder, ObjectConstructor {
    /**
     * Volatile so that getInstance's unlocked first read never sees a half-built instance.
     */
    public static volatile MelodyDbUtils sInstance = null;
    public static boolean sInitialized = false;
    /**
     * A TypedArray read through any of these tables is indexed by position in the array, so
     * reordering or inserting an entry shifts the index every other attribute is read from.
     */
    public static final int[] SELECTABLE_BACKGROUND_ATTRS = {android.R.attr.selectableItemBackground, com.coloros.oppopods.R.attr.selectableItemBackground};
    public static final int[] CHECKABLE_ATTRS = {android.R.attr.summaryOn, android.R.attr.summaryOff,
            android.R.attr.disableDependentsState, com.coloros.oppopods.R.attr.disableDependentsState,
            com.coloros.oppopods.R.attr.summaryOff, com.coloros.oppopods.R.attr.summaryOn};
    public static final int[] DIALOG_ATTRS = {android.R.attr.dialogTitle, android.R.attr.dialogMessage, android.R.attr.dialogIcon,
            android.R.attr.positiveButtonText, android.R.attr.negativeButtonText, android.R.attr.dialogLayout,
            com.coloros.oppopods.R.attr.dialogIcon, com.coloros.oppopods.R.attr.dialogLayout,
            com.coloros.oppopods.R.attr.dialogMessage, com.coloros.oppopods.R.attr.dialogTitle,
            com.coloros.oppopods.R.attr.negativeButtonText, com.coloros.oppopods.R.attr.positiveButtonText};
    public static final int[] SUMMARY_PROVIDER_ATTRS = {com.coloros.oppopods.R.attr.useSimpleSummaryProvider};
    public static final int[] ENTRIES_SUMMARY_ATTRS = {android.R.attr.entries, android.R.attr.entryValues,
            com.coloros.oppopods.R.attr.entries, com.coloros.oppopods.R.attr.entryValues,
            com.coloros.oppopods.R.attr.useSimpleSummaryProvider};
    public static final int[] ENTRIES_ATTRS = {android.R.attr.entries, android.R.attr.entryValues,
            com.coloros.oppopods.R.attr.entries, com.coloros.oppopods.R.attr.entryValues};
    public static final int[] PREFERENCE_ATTRS = {android.R.attr.icon, android.R.attr.persistent, android.R.attr.enabled,
            android.R.attr.layout, android.R.attr.title, android.R.attr.selectable, android.R.attr.key,
            android.R.attr.summary, android.R.attr.order, android.R.attr.widgetLayout, android.R.attr.dependency,
            android.R.attr.defaultValue, android.R.attr.shouldDisableView, android.R.attr.fragment,
            android.R.attr.singleLineTitle, android.R.attr.iconSpaceReserved,
            com.coloros.oppopods.R.attr.allowDividerAbove, com.coloros.oppopods.R.attr.allowDividerBelow,
            com.coloros.oppopods.R.attr.defaultValue, com.coloros.oppopods.R.attr.dependency,
            com.coloros.oppopods.R.attr.enableCopying, com.coloros.oppopods.R.attr.enabled,
            com.coloros.oppopods.R.attr.fragment, com.coloros.oppopods.R.attr.icon, com.coloros.oppopods.R.attr.iconSpaceReserved,
            com.coloros.oppopods.R.attr.isPreferenceVisible, com.coloros.oppopods.R.attr.key, com.coloros.oppopods.R.attr.layout,
            com.coloros.oppopods.R.attr.order, com.coloros.oppopods.R.attr.persistent,
            com.coloros.oppopods.R.attr.selectable, com.coloros.oppopods.R.attr.shouldDisableView,
            com.coloros.oppopods.R.attr.singleLineTitle, com.coloros.oppopods.R.attr.summary, com.coloros.oppopods.R.attr.title,
            com.coloros.oppopods.R.attr.widgetLayout};
    public static final int[] LIST_DIVIDER_ATTRS = {android.R.attr.layout, android.R.attr.divider, android.R.attr.dividerHeight,
            com.coloros.oppopods.R.attr.allowDividerAfterLastItem};
    public static final int[] GROUP_ORDERING_ATTRS = {android.R.attr.orderingFromXml,
            com.coloros.oppopods.R.attr.initialExpandedChildrenCount, com.coloros.oppopods.R.attr.orderingFromXml};
    public static final int[] MAX_SIZE_ATTRS = {android.R.attr.maxWidth, android.R.attr.maxHeight,
            com.coloros.oppopods.R.attr.maxHeight, com.coloros.oppopods.R.attr.maxWidth};
    public static final int[] SEEK_BAR_ATTRS = {android.R.attr.layout, android.R.attr.max, com.coloros.oppopods.R.attr.adjustable,
            com.coloros.oppopods.R.attr.min, com.coloros.oppopods.R.attr.seekBarIncrement,
            com.coloros.oppopods.R.attr.showSeekBarValue, com.coloros.oppopods.R.attr.updatesContinuously};
    public static final int[] SWITCH_ATTRS = {android.R.attr.summaryOn, android.R.attr.summaryOff,
            android.R.attr.disableDependentsState, android.R.attr.switchTextOn, android.R.attr.switchTextOff,
            com.coloros.oppopods.R.attr.disableDependentsState, com.coloros.oppopods.R.attr.summaryOff,
            com.coloros.oppopods.R.attr.summaryOn, com.coloros.oppopods.R.attr.switchTextOff,
            com.coloros.oppopods.R.attr.switchTextOn};
    /**
     * Holds the same entries in the same order as SWITCH_ATTRS.
     */
    public static final int[] SWITCH_COMPAT_ATTRS = {android.R.attr.summaryOn, android.R.attr.summaryOff,
            android.R.attr.disableDependentsState, android.R.attr.switchTextOn, android.R.attr.switchTextOff,
            com.coloros.oppopods.R.attr.disableDependentsState, com.coloros.oppopods.R.attr.summaryOff,
            com.coloros.oppopods.R.attr.summaryOn, com.coloros.oppopods.R.attr.switchTextOff,
            com.coloros.oppopods.R.attr.switchTextOn};
    /**
     * Each Symbol is a distinct object, so code can test a value against one of these by identity.
     */
    public static final Symbol RESUME_TOKEN = new Symbol("RESUME_TOKEN");
    public static final Symbol UNDEFINED = new Symbol("UNDEFINED");
    public static final Symbol REUSABLE_CLAIMED = new Symbol("REUSABLE_CLAIMED");
    public static final Symbol NO_OWNER = new Symbol("NO_OWNER");

    /**
     * Always returns a new mutable ArrayList.
     */
    public static final ArrayList toArrayList(Object... elements) {
        // Arrays.asList only wraps the varargs array; the ArrayList constructor then copies it, so
        // later writes to that array do not show in the result.
        return elements.length == 0 ? new ArrayList() : new ArrayList(Arrays.asList(elements));
    }

    public static final Object[] newObjectArray(int size) {
        // True only for a negative size; a size of 0 passes and yields an empty array.
        if ((size >= 0 ? 1 : 0) == 0) {
            throw new IllegalArgumentException("capacity must be non-negative.".toString());
        }
        return new Object[size];
    }

    /**
     * The argument must be a ListBuilder, or the cast throws ClassCastException. A builder already
     * made read-only throws UnsupportedOperationException.
     */
    public static final List toReadOnlyList(List list) {
        ListBuilder builder = (ListBuilder) list;
        // An empty builder returns the shared empty ListBuilder rather than itself, so callers
        // must not expect the same instance back.
        return builder.build();
    }

    /**
     * With no pending cause, a failure in close propagates. With a pending cause, a close failure
     * is attached to it as suppressed and nothing is thrown here, so the caller must still rethrow
     * the cause itself.
     */
    public static final void closeFinally(Closeable closeable, Throwable cause) {
        try {
            if (closeable != null) {
                if (cause == null) {
                    closeable.close();
                    return;
                }
                try {
                    closeable.close();
                } catch (Throwable closeError) {
                    // addSuppressed throws IllegalArgumentException if closeError is the same
                    // object as cause; the outer catch then rethrows that exception.
                    cause.addSuppressed(closeError);
                }
            }
        } catch (Throwable error) {
            // Lets a checked exception from close, such as IOException, escape unwrapped even
            // though this method declares no throws clause.
            throw sneakyThrow(error);
        }
    }

    public static final boolean deepEquals(Object[] first, Object[] second) {
        // Covers two references to one array and also two nulls, both of which count as equal.
        if (first == second) {
            return true;
        }
        if (first == null || second == null || first.length != second.length) {
            return false;
        }
        int length = first.length;
        for (int index = 0; index < length; index++) {
            Object left = first[index];
            Object right = second[index];
            // Identical elements, including two nulls, are skipped without further checks.
            if (left != right) {
                if (left == null || right == null) {
                    return false;
                }
                if (left instanceof Object[] && right instanceof Object[]) {
                    // Nested object arrays are compared recursively; for example, {{1}} and {{1}}
                    // are equal even though the inner arrays are different objects.
                    if (!deepEquals((Object[]) left, (Object[]) right)) {
                        return false;
                    }
                } else if (left instanceof byte[] && right instanceof byte[]) {
                    if (!Arrays.equals((byte[]) left, (byte[]) right)) {
                        return false;
                    }
                } else if (left instanceof short[] && right instanceof short[]) {
                    if (!Arrays.equals((short[]) left, (short[]) right)) {
                        return false;
                    }
                } else if (left instanceof int[] && right instanceof int[]) {
                    if (!Arrays.equals((int[]) left, (int[]) right)) {
                        return false;
                    }
                } else if (left instanceof long[] && right instanceof long[]) {
                    if (!Arrays.equals((long[]) left, (long[]) right)) {
                        return false;
                    }
                } else if (left instanceof float[] && right instanceof float[]) {
                    // Arrays.equals on floats and doubles compares bit patterns, so NaN equals NaN
                    // but 0.0 and -0.0 differ.
                    if (!Arrays.equals((float[]) left, (float[]) right)) {
                        return false;
                    }
                } else if (left instanceof double[] && right instanceof double[]) {
                    if (!Arrays.equals((double[]) left, (double[]) right)) {
                        return false;
                    }
                } else if (left instanceof char[] && right instanceof char[]) {
                    if (!Arrays.equals((char[]) left, (char[]) right)) {
                        return false;
                    }
                } else if (left instanceof boolean[] && right instanceof boolean[]) {
                    if (!Arrays.equals((boolean[]) left, (boolean[]) right)) {
                        return false;
                    }
                } else if (left instanceof UByteArray && right instanceof UByteArray) {
                    UByteArray leftBytes = (UByteArray) left;
                    UByteArray rightBytes = (UByteArray) right;
                    if (!contentEquals(leftBytes, rightBytes)) {
                        return false;
                    }
                } else if (left instanceof UShortArray && right instanceof UShortArray) {
                    UShortArray leftShorts = (UShortArray) left;
                    UShortArray rightShorts = (UShortArray) right;
                    if (!contentEquals(leftShorts, rightShorts)) {
                        return false;
                    }
                } else if (left instanceof UIntArray && right instanceof UIntArray) {
                    UIntArray leftInts = (UIntArray) left;
                    UIntArray rightInts = (UIntArray) right;
                    if (!contentEquals(leftInts, rightInts)) {
                        return false;
                    }
                } else if (left instanceof ULongArray && right instanceof ULongArray) {
                    ULongArray leftLongs = (ULongArray) left;
                    ULongArray rightLongs = (ULongArray) right;
                    if (!contentEquals(leftLongs, rightLongs)) {
                        return false;
                    }
                } else if (!BtsdkUtils.areEqual(left, right)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Unsigned arrays compare element by element (each element boxed), as their backing arrays are
     * not reachable from Java.
     */
    private static boolean contentEquals(Collection<?> left, Collection<?> right) {
        // Copying both sides into ArrayLists makes the comparison use List.equals, which is
        // element by element and in order.
        return new ArrayList<>(left).equals(new ArrayList<>(right));
    }

    public static final void checkToIndex(int toIndex, int size) {
        // toIndex is exclusive, so it may equal size; with size 5, toIndex 5 passes and 6 throws.
        if (toIndex <= size) {
            return;
        }
        throw new IndexOutOfBoundsException("toIndex (" + toIndex + ") is greater than size (" + size + ").");
    }

    public static final Object[] copyOfArray(Object[] array, int newSize) {
        BtsdkUtils.checkNotNullParameter(array, "<this>");
        // A larger newSize pads the copy with nulls, a smaller one truncates it, and a negative
        // one throws NegativeArraySizeException.
        Object[] copyOf = Arrays.copyOf(array, newSize);
        BtsdkUtils.requireNonNullParam(copyOf, "copyOf(this, newSize)");
        return copyOf;
    }

    public static String getStringColumn(Cursor cursor, String columnName, String defaultValue, int mask) {
        // When the mask has bit value 2 set, defaultValue is ignored and an empty string is used
        // as the fallback instead.
        String value = (mask & 2) != 0 ? "" : defaultValue;
        // A null defaultValue with that mask bit clear is stopped here, before the cursor is read.
        BtsdkUtils.checkNotNullParameter(value, "default");
        int columnIndex = cursor.getColumnIndex(columnName);
        // getColumnIndex returns -1 for an unknown column, so an absent column gives the fallback;
        // for example, mask 0, default "x" and no column return "x".
        if (!(columnIndex >= 0)) {
            return value;
        }
        String columnValue = cursor.getString(columnIndex);
        BtsdkUtils.requireNonNullParam(columnValue, "getString(columnIndex)");
        return columnValue;
    }

    public static MelodyDbUtils getInstance() {
        // The first check skips locking once the instance exists; the second, under the class
        // lock, stops two racing threads from each creating one.
        if (sInstance == null) {
            synchronized (MelodyDbUtils.class) {
                if (sInstance == null) {
                    sInstance = new MelodyDbUtils();
                }
            }
        }
        return sInstance;
    }

    public static final int getLastIndex(List list) {
        BtsdkUtils.checkNotNullParameter(list, "<this>");
        // An empty list gives -1.
        return list.size() - 1;
    }

    /**
     * Null, blank or unparsable JSON grants nothing. The last case is logged. Otherwise the card
     * apps are granted read access to each shortcut icon and to the device icon, whenever that URI
     * is a file-provider URI.
     */
    public static final void grantIconUriPermissions(String deviceInfoJson, Context context) {
        DeviceInfo deviceInfo = null;
        if (deviceInfoJson == null || StringsKt.isBlank(deviceInfoJson)) {
            return;
        }
        if (!(deviceInfoJson == null || StringsKt.isBlank(deviceInfoJson))) {
            try {
                // The lenient parser accepts JSON that is not strictly well-formed; a parse
                // exception is swallowed and leaves deviceInfo null.
                deviceInfo = new GsonBuilder().setLenient().disableHtmlEscaping().create().fromJson(deviceInfoJson, DeviceInfo.class);
            } catch (Exception ignored) {
                // Unparsable JSON leaves deviceInfo null.
            }
        }
        if (deviceInfo == null) {
            SdkLogger.INSTANCE.logError("CursorExt", "grantUriPermissionIfNeed, deviceInfo is null");
            return;
        }
        List<ShortcutMenu> shortcuts = deviceInfo.getShortcuts();
        if (shortcuts != null) {
            // Each shortcut's icon is handled on its own, so a shortcut without an icon URI is
            // skipped and does not stop the others.
            for (ShortcutMenu shortcutMenu : shortcuts) {
                String iconUri = shortcutMenu.getIconUri();
                if (iconUri != null && BtsdkUtils.isFileProviderUri(iconUri)) {
                    MediaUris.registerUri(shortcutMenu.getIconUri());
                }
            }
        }
        // The device icon is checked after the shortcut icons.
        if (BtsdkUtils.isFileProviderUri(deviceInfo.getIconUrl())) {
            MediaUris.registerUri(deviceInfo.getIconUrl());
        }
    }

    public static final Iterator arrayIterator(Object[] array) {
        BtsdkUtils.checkNotNullParameter(array, "array");
        return ArrayIteratorKt.iterator(array);
    }

    public static final List singletonListOf(Object element) {
        // The list is immutable, has exactly one element and may hold a null element.
        List singletonList = Collections.singletonList(element);
        BtsdkUtils.requireNonNullParam(singletonList, "singletonList(element)");
        return singletonList;
    }

    /**
     * Empty input returns the shared immutable empty list instead of a new list.
     */
    @SafeVarargs
    public static final <T> List<T> listOf(T... elements) {
        BtsdkUtils.checkNotNullParameter(elements, "elements");
        // Arrays.asList gives a fixed-size view backed by the caller's array: set writes through
        // to that array, while add and remove throw UnsupportedOperationException.
        return elements.length > 0 ? Arrays.asList(elements) : Collections.emptyList();
    }

    public static final List mutableListOf(Object... elements) {
        BtsdkUtils.checkNotNullParameter(elements, "elements");
        // Works like toArrayList, but a null elements array is stopped by the check first.
        return elements.length == 0 ? new ArrayList() : new ArrayList(Arrays.asList(elements));
    }

    public static final List toSingletonOrEmpty(List list) {
        int size = list.size();
        // Size 0 gives the shared empty list, size 1 gives a new immutable single-element list,
        // and any larger list is returned as the same instance, still mutable if it was before.
        return size != 0 ? size != 1 ? list : singletonListOf(list.get(0)) : Collections.emptyList();
    }

    public static final void setNullAt(Object[] array, int index) {
        BtsdkUtils.checkNotNullParameter(array, "<this>");
        // An index outside the array throws ArrayIndexOutOfBoundsException.
        array[index] = null;
    }

    public static final void fillNullRange(Object[] array, int fromIndex, int toIndex) {
        BtsdkUtils.checkNotNullParameter(array, "<this>");
        // toIndex is exclusive, and when fromIndex is not below toIndex nothing changes; for
        // example, (array, 2, 4) clears slots 2 and 3.
        while (fromIndex < toIndex) {
            setNullAt(array, fromIndex);
            fromIndex++;
        }
    }

    public static final void throwIndexOverflow() {
        // Always throws, so a call never returns normally.
        throw new ArithmeticException("Index overflow has happened.");
    }

    public static float abs(float rotation) {
        // Zero and negative values are negated, so abs(-3f) is 3f; abs(0f) comes back as -0.0f,
        // which still equals 0.0f under ==, and NaN stays NaN.
        return !(rotation > 0.0f) ? -rotation : rotation;
    }

    @Override
    public boolean encode(Object data, File file, Options options) {
        // Glide must call this only with ByteBuffer data, or the cast throws ClassCastException.
        ByteBuffer byteBuffer = (ByteBuffer) data;
        try {
            ByteBufferUtil.toFile(byteBuffer, file);
            return true;
        } catch (IOException e) {
            // A write failure is logged only when the tag's DEBUG level is enabled, and it is
            // reported as false rather than thrown.
            if (Log.isLoggable("ByteBufferEncoder", 3)) {
                Log.d("ByteBufferEncoder", "Failed to write data", e);
            }
            return false;
        }
    }

    @Override
    public Object construct() {
        // Each call returns a new, empty map, so no two values Gson builds through this share a
        // map.
        return new ConcurrentHashMap();
    }

    // Rethrows a checked exception unchanged, without wrapping it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as an unchecked type at the call site, so callers need no throws clause.
        // The RuntimeException return type lets them write throw sneakyThrow(e), although the
        // method never returns.
        throw (T) thrown;
    }
}
