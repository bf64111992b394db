/*
 * Picks the spatial-audio title string for a product by looking up its whitelist config and
 * reading its description type.
 */
package app.melody

import com.coloros.oppopods.R
import app.zaldario.WhitelistRepository
import diagnosis.ProductConfig
import util.AppContext

object ZendeDexTitles {

    @JvmStatic
    fun getSpatialTitle(productId: String?, featureId:String?): String {
        val whitelistRepository = WhitelistRepository.getInstance()
        val product: ProductConfig? =
            whitelistRepository.createWhitelist(whitelistRepository.whitelistList, productId, featureId);

        val spatialDescriptionType: Int? = product?.function?.spatialDescriptionType

        // Types 1 to 4 each select a string. A missing config, a null type or any other number
        // falls back to the same title as type 1. For example, type 4 gives the ops title. Each
        // branch returns from the function directly.
        return when (spatialDescriptionType) {
            1 ->
                return AppContext.context.getString(R.string.melody_ui_pref_spatial_audio_title)
            2 ->
                return AppContext.context.getString(R.string.melody_ui_spatial_sound_title_new)
            3 ->
                return AppContext.context.getString(R.string.melody_ui_pref_spatial_audio_title_new)
            4 ->
                return AppContext.context.getString(R.string.melody_ui_spatial_sound_title_ops)
            else -> {
                return AppContext.context.getString(R.string.melody_ui_pref_spatial_audio_title)
            }
        }
    }


}
