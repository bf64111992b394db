/*
 * Describes one discovery popup state: its pictures, an optional background image or video, a
 * title and the timing of its segment in the popup video. Gson fills every field from the card
 * config through the @SerializedName keys. The resource and title fields have setters, while the
 * timing and animation fields have getters only, so deserialization is the only way they change.
 * Two getters turn an absent delay into zero; the rest return null for a missing key.
 */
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

    @SerializedName("bgImageRes")
    private var mBgImageRes: MelodyResourceDO? = null

    /** Background video of a custom video dress (connected state). */
    @SerializedName("bgVideoRes")
    private var mBgVideoRes: MelodyResourceDO? = null

    @SerializedName("title")
    private var mTitle: String? = null

    @SerializedName("imageRes")
    private var mImageRes: MelodyResourceDO? = null

    // Video segment of the state in the card's popup video (ms); null when the config has none.
    @SerializedName("startTime")
    private var mStartTime: Int? = null

    /**
     * endTime, loopTime, sameLoopTime and continueTime are nullable like startTime, so a key
     * missing from the config stays distinguishable from a zero value.
     */
    @SerializedName("endTime")
    private var mEndTime: Int? = null

    @SerializedName("loopTime")
    private var mLoopTime: Int? = null

    @SerializedName("sameLoopTime")
    private var mSameLoopTime: Int? = null

    @SerializedName("continueTime")
    private var mContinueTime: Int? = null

    /** Animation flags of the state; bit 2 = seek with skip-frame. */
    @SerializedName("animation")
    private var mAnimation: Int? = null

    /**
     * The two delays are kept as nullable Long so their getters can detect absence and turn it
     * into zero.
     */
    @SerializedName("closeDelay")
    private var mCloseDelay: Long? = null

    @SerializedName("infoFadeInDelay")
    private var mInfoFadeInDelay: Long? = null

    /** Background image of the state (custom themes). */
    fun getBgImageRes(): MelodyResourceDO? = mBgImageRes

    fun setBgImageRes(bgImageRes: MelodyResourceDO?) {
        mBgImageRes = bgImageRes
    }

    fun getBgVideoRes(): MelodyResourceDO? = mBgVideoRes

    fun setBgVideoRes(bgVideoRes: MelodyResourceDO?) {
        mBgVideoRes = bgVideoRes
    }

    fun getTitle(): String? = mTitle

    fun setTitle(title: String?) {
        mTitle = title
    }

    fun getImageRes(): MelodyResourceDO? = mImageRes

    fun setImageRes(imageRes: MelodyResourceDO?) {
        mImageRes = imageRes
    }

    /**
     * The timing getters return the boxed value as read, or null when the key is absent; unlike
     * getCloseDelay and getInfoFadeInDelay, they apply no default.
     */
    fun getStartTime(): Int? = mStartTime

    fun getEndTime(): Int? = mEndTime

    fun getLoopTime(): Int? = mLoopTime

    fun getSameLoopTime(): Int? = mSameLoopTime

    fun getContinueTime(): Int? = mContinueTime

    fun getAnimation(): Int? = mAnimation

    /** How long the popup stays in this state before it closes (ms); 0 when absent. */
    fun getCloseDelay(): Long = mCloseDelay ?: 0L

    /** Delay before the device info fades in (ms); 0 when absent. */
    fun getInfoFadeInDelay(): Long = mInfoFadeInDelay ?: 0L
}
