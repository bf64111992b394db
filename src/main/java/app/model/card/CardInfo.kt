/*
 * Holds the data for one card: a name, an icon, a background type, discovery states and a video
 * resource, all nullable and read or written through plain getters and setters.
 */
package app.model.card

import com.oplus.melody.model.zipdata.MelodyResourceDO
import diagnosis.BeanCopier
import com.google.gson.annotations.SerializedName

class CardInfo : BeanCopier() {

    private var mName: String? = null

    private var mIcon: String? = null

    private var mBgType: String? = null

    /**
     * Only this field and mVideoRes carry SerializedName keys; Gson's default naming maps the
     * other three fields by their own names, such as mName.
     */
    @SerializedName("discoveryStates")
    private var mDiscoveryStates: DiscoveryStates? = null

    @SerializedName("videoRes")
    private var mVideoRes: MelodyResourceDO? = null

    fun getBgType(): String? = mBgType

    fun getDiscoveryStates(): DiscoveryStates? = mDiscoveryStates

    fun getIcon(): String? = mIcon

    fun getName(): String? = mName

    fun getVideoRes(): MelodyResourceDO? = mVideoRes

    /**
     * The setters for bgType, icon and name take non-null strings, while the discovery-states and
     * video setters also accept null.
     */
    fun setBgType(bgType: String) {
        mBgType = bgType
    }

    fun setDiscoveryStates(mDiscoveryStates: DiscoveryStates?) {
        this.mDiscoveryStates = mDiscoveryStates
    }

    fun setIcon(icon: String) {
        mIcon = icon
    }

    fun setName(name: String) {
        mName = name
    }

    fun setVideoRes(mVideoRes: MelodyResourceDO?) {
        this.mVideoRes = mVideoRes
    }
}
