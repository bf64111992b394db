package dress

import obtatix.ui.DressItem

/**
 * Background of a dress: its stored path, MIME type and optional luminance.
 */
class DressBgInfo : DressItem() {
    /**
     * Null when no luminance was computed.
     */
    var mBgLuminance: Double? = null
    var mBgPath: String? = null
    var mBgType: String? = null

    // Name the user gave the dress (the config's name).
    var title: String? = null
}
