package util;

import android.content.Intent;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.List;

/**
 * Intent extras read without letting a bad parcel crash the caller. Extras of a broadcast or an
 * activity start can come from another app: unmarshalling them may throw (BadParcelableException,
 * a class the app does not know, a value of another type). A null intent, a missing extra or such
 * a failure gives the default (null for objects); the failure is logged.
 */
public final class IntentUtils {
    private static final String TAG = "IntentUtils";

    private IntentUtils() {
    }

    public static String getStringExtra(Intent intent, String name) {
        if (intent == null) {
            return null;
        }
        try {
            return intent.getStringExtra(name);
        } catch (RuntimeException e) {
            Logger2.log(6, TAG, "getStringExtra " + name, e);
            return null;
        }
    }

    public static int getIntExtra(Intent intent, String name, int defaultValue) {
        if (intent == null) {
            return defaultValue;
        }
        try {
            return intent.getIntExtra(name, defaultValue);
        } catch (RuntimeException e) {
            Logger2.log(6, TAG, "getIntExtra " + name, e);
            return defaultValue;
        }
    }

    public static boolean getBooleanExtra(Intent intent, String name, boolean defaultValue) {
        if (intent == null) {
            return defaultValue;
        }
        try {
            return intent.getBooleanExtra(name, defaultValue);
        } catch (RuntimeException e) {
            Logger2.log(6, TAG, "getBooleanExtra " + name, e);
            return defaultValue;
        }
    }

    /** The parcelable extra as the type the caller expects; null when it is another type. */
    @SuppressWarnings("deprecation")
    public static <T extends Parcelable> T getParcelableExtra(Intent intent, String name, Class<T> type) {
        if (intent == null) {
            return null;
        }
        try {
            Parcelable value = intent.getParcelableExtra(name);
            return type.isInstance(value) ? type.cast(value) : null;
        } catch (RuntimeException e) {
            Logger2.log(6, TAG, "getParcelableExtra " + name, e);
            return null;
        }
    }

    @SuppressWarnings("deprecation")
    public static Serializable getSerializableExtra(Intent intent, String name) {
        if (intent == null) {
            return null;
        }
        try {
            return intent.getSerializableExtra(name);
        } catch (RuntimeException e) {
            Logger2.log(6, TAG, "getSerializableExtra " + name, e);
            return null;
        }
    }

    /** A list put as a Serializable extra (an ArrayList); null when the extra is not a list. */
    @SuppressWarnings("unchecked")
    public static <T> List<T> getSerializableListExtra(Intent intent, String name) {
        Serializable value = getSerializableExtra(intent, name);
        return value instanceof List ? (List<T>) value : null;
    }

    public static void addFlags(Intent intent, int flags) {
        if (intent != null && flags != 0) {
            intent.addFlags(flags);
        }
    }
}
