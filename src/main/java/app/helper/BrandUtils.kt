package app.helper

import android.os.Build
import app.tracking.TrackUtils
import java.util.Locale

object BrandUtils {

    /**
     * Computed once: a hash of Build.BRAND, trimmed and lower-cased with the root locale, matched
     * against a fixed digest.
     */
    private val brandLowercase by lazy {
        val brand = Build.BRAND
        val brandLowercase = brand?.trim()?.lowercase(Locale.ROOT)
        // Hex of the SHA-256 over the UTF-8 bytes; null for a null brand.
        TrackUtils.sha256(brandLowercase)
    }

    @JvmStatic
    fun getBrand() = brandLowercase

    @JvmStatic
    fun isMatchingBrand() =
        getBrand() == "69337578b2468a8815434bc98272b81498d69662c0ac3e51496fef7fff66efe2"
}
