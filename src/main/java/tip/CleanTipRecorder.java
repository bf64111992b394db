/*
 * Stores, in a private preferences file, the wall-clock time at which each address last had the
 * tip posted, as one long under a key made of a fixed prefix plus the address. The single instance
 * is created lazily, and its methods need AppContext.context to be set before they run.
 */
package tip;

import android.content.Context;
import android.content.SharedPreferences;

import util.AppContext;

/**
 * Remembers, per earphone address, when the "clean your earphones" tip was last posted
 * (wall-clock millis in the preferences file "melody_clean_tip").
 */
public final class CleanTipRecorder {
    private static final String PREFS_NAME = "melody_clean_tip";
    private static final String KEY_PREFIX = "notified_";

    /**
     * Class initialization runs only once, so the single instance is built on the first
     * getInstance call and never again.
     */
    private static final class Holder {
        static final CleanTipRecorder INSTANCE = new CleanTipRecorder();
    }

    public static CleanTipRecorder getInstance() {
        return Holder.INSTANCE;
    }

    private SharedPreferences prefs() {
        // The preferences are looked up on each call rather than cached, so this reads
        // AppContext.context at that moment, and a null context there throws.
        return AppContext.context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** Called after the tip for this address was posted. A null address is ignored. */
    public void onCleanTipNotified(String address) {
        if (address == null) {
            return;
        }
        // The address is used exactly as given, so the same earphone written in a different letter
        // case gets a separate key. Each call overwrites the earlier time, and apply writes to
        // disk in the background.
        prefs().edit().putLong(KEY_PREFIX + address, System.currentTimeMillis()).apply();
    }
}
