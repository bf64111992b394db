/*
 * Classifies the running app by export region (from AppConfig), package kind (from DeviceCheck)
 * and SDK level. isColorOs is just the export-region flag, and the other checks combine it with
 * package tests.
 */
package app.helper;

import android.os.Build;

import util.AppContext;
import util.DeviceCheck;

import app.startup.AppConfig;

public final class MelodyPackageUtils {

    public static boolean isNonColorOsSupported() {
        return !AppConfig.getInstance().isExportRegion() && (DeviceCheck.isMelodyPackage(AppContext.context) || DeviceCheck.isHeymelodyPackage(AppContext.context));
    }

    public static boolean isColorOs() {
        return AppConfig.getInstance().isExportRegion();
    }

    /**
     * True only outside the export region, and only for packages that are neither wearable nor
     * heymelody.
     */
    public static boolean isDomesticMelody() {
        return (isColorOs() || DeviceCheck.isWearablePackage(AppContext.context) || DeviceCheck.isHeymelodyPackage(AppContext.context)) ? false : true;
    }

    public static boolean isAndroid13PlusNonColorOs() {
        return Build.VERSION.SDK_INT >= 33 && DeviceCheck.isMelodyPackage(AppContext.context) && !isColorOs();
    }

    /**
     * Not the negation of isAndroid13PlusNonColorOs, because it ignores the region. A melody
     * package on SDK 33 in the export region makes both return false.
     */
    public static boolean isBelowAndroid13OrNotPackage() {
        return Build.VERSION.SDK_INT <= 32 || !DeviceCheck.isMelodyPackage(AppContext.context);
    }
}
