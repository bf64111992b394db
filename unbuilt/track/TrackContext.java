/*
 * Holds the context and tracking configuration for one key, looked up from a static map. If a
 * config is given, its blank fields are filled from AppInfoUtils; if none is given, the values
 * come from the package manager. When that lookup fails, the context falls back to the shared,
 * empty TrackConfig.DEFAULT. getConfig retries the lookup for as long as the config is still
 * DEFAULT.
 */
package track;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import appinfo.AppInfoUtils;

import java.util.HashMap;
import java.util.Map;

public class TrackContext {
    public static Map<String, TrackContext> instances = new HashMap<>();
    public final Context context;
    public TrackConfig config;

    /**
     * Blank fields are filled on the caller's config object itself, not on a copy.
     */
    public TrackContext(String str, Context context, TrackConfig trackConfig) {
        this.context = context;
        if (trackConfig != null) {
            if (TextUtils.isEmpty(trackConfig.packageName)) {
                trackConfig.packageName = AppInfoUtils.getPackageName(context);
            }
            if (TextUtils.isEmpty(trackConfig.versionName)) {
                trackConfig.versionName = AppInfoUtils.getVersionName(context);
            }
            if (TextUtils.isEmpty(trackConfig.appLabel)) {
                trackConfig.appLabel = AppInfoUtils.getAppLabel(context);
            }
        } else {
            trackConfig = createDefaultConfig(context);
        }
        this.config = trackConfig;
    }

    /**
     * Returns null for a key with no entry; the constructor does not add the new instance to the
     * map.
     */
    public static synchronized TrackContext getInstance(String str) {
        return instances.get(str);
    }

    public final TrackConfig createDefaultConfig(Context context) {
        PackageInfo packageInfo;
        PackageManager packageManager = context.getPackageManager();
        try {
            packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            Log.w("OplusTrack-OTrackContext", "createDefaultConfig PackageManager.NameNotFoundException.");
            packageInfo = null;
        }
        // A failed lookup yields the shared DEFAULT, which getConfig treats as a reason to try
        // again.
        if (packageInfo == null) {
            return TrackConfig.DEFAULT;
        }
        TrackConfig.ConfigValues configValues = new TrackConfig.ConfigValues();
        configValues.packageName = packageInfo.packageName;
        configValues.versionName = packageInfo.versionName;
        configValues.appLabel = packageInfo.applicationInfo.loadLabel(packageManager).toString();
        return new TrackConfig(configValues);
    }

    public TrackConfig getConfig() {
        // Identity check against DEFAULT; once a lookup succeeds, the new config replaces it and
        // later calls return that config directly.
        if (TrackConfig.DEFAULT.equals(this.config)) {
            this.config = createDefaultConfig(this.context);
        }
        return this.config;
    }
}
