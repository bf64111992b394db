/*
 * Reports whether the Oplus OS version is at least 22; any Throwable from the lookup is logged and
 * treated as false.
 */
package app.version;

import com.oplus.os.OplusBuild;

import util.Logger2;

public class VersionUtils {

    public static synchronized boolean isOsVersionAtLeast22() {
        try {
            if (OplusBuild.getOplusOSVERSION() >= 22) {
                return true;
            }
            return false;
        } catch (Throwable e) {
            Logger2.error("VersionUtils", "Get OsVersion Exception : " + e.toString());
            return false;
        }
    }
}
