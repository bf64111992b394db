/*
 * Acts as a preference click listener that blocks edits with a toast and then reports the click as
 * handled. It also holds static helpers for small float and int arithmetic, typed Bundle
 * construction, string building, logging, interpolator setup and looking up an earphone's live
 * data by address. Only onPreferenceClick goes through the singleton; the static helpers share no
 * state.
 */
package app.ui;

import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.util.Log;
import android.view.animation.PathInterpolator;

import androidx.fragment.app.Fragment;
import androidx.preference.Preference;

import com.coloros.oppopods.R;
import com.oplus.melody.model.repository.earphone.EarphoneRepository;
import com.oplusos.vfxmodelviewer.utils.Float3;

import app.listener.BaseZaldaRioFragment;
import btsdk.util.BtsdkUtils;
import ble.rssi.EarphoneDevice;
import livedata.EarphoneLiveData;
import livedata.LiveDataUtils;
import util.AppContext;
import util.Logger2;

public final class PreferenceUtils implements Preference.OnPreferenceClickListener {

    public static final PreferenceUtils INSTANCE = new PreferenceUtils();

    /**
     * Returning true tells the preference framework the click was consumed, so no default handling
     * or value change follows the toast.
     */
    @Override
    public boolean onPreferenceClick(Preference preference) {
        int defaultIndex = BaseZaldaRioFragment.DEFAULT_INDEX;
        BtsdkUtils.showToast(AppContext.context, R.string.melody_ui_toast_custom_preference_unsupport_modify);
        return true;
    }

    /**
     * Mirrors the distance from origin around base, e.g. value 10, origin 4, scale 2, base 100
     * gives 100 - 12 = 88.
     */
    public static float scaleOffset(float value, float origin, float scale, float base) {
        return base - (value - origin) * scale;
    }

    /**
     * Scales the point's y and shifts it, e.g. y 3, scale 2, offset 1 gives 7.
     */
    public static float scaleY(Float3 point, float scale, float offset) {
        return point.getY() * scale + offset;
    }

    /**
     * Uses int arithmetic, so large products wrap around silently instead of failing.
     */
    public static int hashKey(String text, int addend, int factor) {
        return (text.hashCode() + addend) * factor;
    }

    public static Bundle createBundle(String key, Object value) {
        Bundle bundle = new Bundle();
        putValue(bundle, key, value);
        return bundle;
    }

    /**
     * If key2 equals key, the second value replaces the first in the bundle.
     */
    public static Bundle createBundleWithPair(String key, Object value, String key2, Object value2) {
        Bundle bundle = new Bundle();
        putValue(bundle, key, value);
        putValue(bundle, key2, value2);
        return bundle;
    }

    /**
     * Stores the value under its own type, so the receiving side reads it back with the matching
     * getter (getInt for an Integer, getString for a String and for null).
     */
    private static void putValue(Bundle bundle, String key, Object value) {
        if (value instanceof Integer) {
            bundle.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            bundle.putBoolean(key, (Boolean) value);
        } else if (value instanceof Long) {
            bundle.putLong(key, (Long) value);
        } else {
            // Types other than Integer, Boolean and Long, such as Float, are stored as text, so
            // 1.5f becomes "1.5".
            bundle.putString(key, value == null ? null : value.toString());
        }
    }

    public static String describeFragment(String prefix, Fragment fragment, String suffix) {
        return prefix + fragment + suffix;
    }

    public static String appendAndGet(StringBuilder builder, String first, String second) {
        builder.append(first);
        builder.append(second);
        return builder.toString();
    }

    public static StringBuilder buildStringBuilder(String part1, Object value1, String part2, Object value2, String part3) {
        return new StringBuilder().append(part1).append(value1).append(part2).append(value2).append(part3);
    }

    public static StringBuilder buildMessage(String part1, String part2, String part3, String part4, String part5) {
        return new StringBuilder().append(part1).append(part2).append(part3).append(part4).append(part5);
    }

    /**
     * Returns the repository's observable for that address rather than a one-time snapshot.
     */
    public static EarphoneLiveData findDevice(String address) {
        return EarphoneRepository.getInstance().observeEarphone(address);
    }

    /**
     * The points (x1, y1) and (x2, y2) are the two control points of a cubic curve running from
     * (0, 0) to (1, 1).
     */
    public static void setPathInterpolator(float x1, float y1, float x2, float y2, ObjectAnimator animator) {
        animator.setInterpolator(new PathInterpolator(x1, y1, x2, y2));
    }

    // Appends the masked device address and logs the result.
    public static void logAddress(EarphoneDevice device, StringBuilder builder, String tag) {
        builder.append(Logger2.maskAddress(device.getAddress()));
        Logger2.log(tag, builder.toString());
    }

    public static void logConcat(String prefix, String suffix, String tag) {
        Logger2.log(tag, prefix + suffix);
    }

    public static void logBoolean(String prefix, boolean value, String tag) {
        Logger2.log(tag, prefix + value);
    }

    /**
     * Logs at error level through android.util.Log directly, not through Logger2.
     */
    public static void logError(StringBuilder builder, char separator, String text, String tag) {
        builder.append(separator);
        builder.append(text);
        Log.e(tag, builder.toString());
    }

    public static void logInt(StringBuilder builder, int value, String tag) {
        builder.append(value);
        BtsdkUtils.log(tag, builder.toString());
    }

    /**
     * Unknown codes return the string "null".
     */
    public static String typeName(int type) {
        if (type == 1) {
            return "Document";
        }
        if (type == 2) {
            return "RenderOptions";
        }
        return "null";
    }
}
