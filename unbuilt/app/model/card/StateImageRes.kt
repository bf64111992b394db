package app.model.card

import com.google.gson.annotations.SerializedName
import com.oplus.melody.model.zipdata.MelodyResourceDO
import diagnosis.BeanCopier

/**
 * The earbuds picture and the case picture of one discovery popup state, as resources of the
 * card's zip (each with a path inside the card directory).
 */
class StateImageRes : BeanCopier() {

    @SerializedName("budsImageRes")
    private var mBudsImageRes: MelodyResourceDO? = null

    @SerializedName("boxImageRes")
    private var mBoxImageRes: MelodyResourceDO? = null

    fun getBudsImageRes(): MelodyResourceDO? = mBudsImageRes

    fun setBudsImageRes(budsImageRes: MelodyResourceDO?) {
        mBudsImageRes = budsImageRes
    }

    fun getBoxImageRes(): MelodyResourceDO? = mBoxImageRes

    fun setBoxImageRes(boxImageRes: MelodyResourceDO?) {
        mBoxImageRes = boxImageRes
    }
}
