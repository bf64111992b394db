/*
 * Static platform-version checks: OS-version comparisons through OplusBuild that give false when
 * the lookup throws, and Android SDK level checks through Build.VERSION.
 */
package os.version;

import android.os.Build;
import android.util.Log;

import com.oplus.os.OplusBuild;

public final class VersionUtils {

    public static final int DEFAULT_VERSION;

    static {
        DEFAULT_VERSION = 0;
        isOplusOsVersion22();
        isOplusOsVersion22();
    }

    /**
     * Catches Throwable so builds where OplusBuild is missing or fails with an error rather than
     * an exception just get false.
     */
    public static boolean isOplusOsVersionAtLeast(int i2) {
        try {
            return OplusBuild.getOplusOSVERSION() >= i2;
        } catch (Throwable th) {
            Log.d("VersionUtils", "Get OsVersion Exception : " + th.toString());
            return false;
        }
    }

    public static boolean isOplusOsVersion22() {
        return isOplusOsVersionAtLeast(22);
    }

    public static boolean isOplusOsVersion23() {
        try {
            return OplusBuild.getOplusOSVERSION() >= 23;
        } catch (Throwable th) {
            Log.d("VersionUtils", "Get OsVersion Exception : " + th.toString());
            return false;
        }
    }

    public static boolean isAndroidSOrLater() {
        // The codename test also accepts preview builds that report codename S while their SDK
        // level is still below 31.
        return Build.VERSION.SDK_INT >= 31 || "S".equals(Build.VERSION.CODENAME);
    }

    public static boolean isAndroid12LOrLater() {
        return Build.VERSION.SDK_INT >= 32;
    }
}
