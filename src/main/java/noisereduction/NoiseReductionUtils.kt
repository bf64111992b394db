/*
 * Helpers for noise-reduction modes. getTitle maps a mode type to a localized title, and
 * containsModeType tests whether a mode group or one of its direct children has a given type.
 */
package noisereduction

import android.content.Context
import com.coloros.oppopods.R
import btsdk.util.BtsdkUtils.isEmptyOrNull
import diagnosis.ProductConfig.NoiseReductionMode

object NoiseReductionUtils {
@JvmStatic
fun getTitle(context: Context?, modeType: Int?) : String? {
    if (context == null) return null
    // A null context, or any type other than 7, 4, 8 or 3, yields null, so callers must handle a
    // missing title.
    return when {
        modeType != null && modeType == 7 ->
            context.getString(R.string.melody_common_intelligent_noise_reduction_title)
        modeType != null && modeType == 4 ->
            context.getString(R.string.melody_common_depth_noise_reduction_title)
        modeType != null && modeType == 8 ->
            context.getString(R.string.melody_common_middle_noise_reduction_title)
        modeType != null && modeType == 3 ->
            context.getString(R.string.melody_common_lite_noise_reduction_title)
        else -> null
    }
}

/**
 * Only one level of children is searched. For example, a type-2 group with children of types 6 and
 * 9 matches 2, 6 and 9, but not a grandchild's type.
 */
internal fun containsModeType(group: NoiseReductionMode?, mode: Int): Boolean {
        group ?: return false
        if (group.modeType == mode) return true
        val children = group.childrenMode
        if (children != null && !isEmptyOrNull(children)) {
            for (child in children) {
                if (child.modeType == mode) {
                    return true
                }
            }
        }
        return false
    }
}
