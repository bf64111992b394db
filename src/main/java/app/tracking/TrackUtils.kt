/*
 * Tracking helpers: a device model string, build flavor checks read from the app's BuildConfig,
 * SHA-256 hashing, and Bluetooth address validation that reports invalid addresses.
 */
package app.tracking

import android.bluetooth.BluetoothAdapter
import android.os.Build
import app.livedata.ClassLoaderHelper
import app.track.AppTrackHelper
import java.security.MessageDigest
import util.AppContext
import util.DeviceCheck
import util.Logger2

/**
 * 打点统计工具
 */
object TrackUtils {

    @JvmStatic
    val deviceModel: String
        get() = Build.BRAND + "-" + Build.MODEL

    /**
     * True only in the export flavor, when the package is one of the two names and DeviceCheck
     * accepts the device.
     */
    @JvmStatic
    val isOplusPackage: Boolean
        get() = if (this.isExportFlavor) {
            val context = AppContext.getContext()
            ("com.oplus.melody" == context.packageName ||
                    "com.coloros.oppopods" == AppContext.getContext().packageName) &&
                    DeviceCheck.isOplusDevice(context)
        } else false

    /**
     * Compares ignoring case, so "Export" also matches.
     */
    @JvmStatic
    val isExportFlavor: Boolean
        get() = "export".equals(flavor, true)

    /**
     * Read by reflection once, when TrackUtils is first initialised, unlike the getters above,
     * which recompute on every read.
     */
    @JvmStatic
    val flavor: String =
        ClassLoaderHelper.loadClass(
            AppContext.getContext().packageName + ".BuildConfig"
        ).getStaticField("FLAVOR_region") as String

    @JvmStatic
    fun sha256(data: String?): String? {
        if (data == null) {
            return null
        }
        try {
            val messageDigest = MessageDigest.getInstance("SHA-256")
            messageDigest.update(data.toByteArray(Charsets.UTF_8))
            val hashBytes = messageDigest.digest()
            // Each byte becomes two lowercase hex digits, so the result has 64 characters; a byte
            // of -1 formats as "ff".
            return hashBytes.joinToString("") { String.format("%02x", it) }
        } catch (e: Exception) {
            Logger2.error("TrackUtils", "hashData: $data", e)
        }
        return null
    }

    @JvmStatic
    fun isValidEarphoneAddress(pId: String?, addr: String?): Boolean {
        // Returns false for null, and accepts only the uppercase colon-separated form, so
        // "aa:bb:cc:dd:ee:ff" fails and is reported.
        if (BluetoothAdapter.checkBluetoothAddress(addr)) {
            return true
        } else {
            AppTrackHelper.trackErrorMsg(0, "ear addr invalid, pId: $pId, addr: $addr")
            return false
        }
    }
}
