/*
 * Guide entry with value equality over all six properties, including the mutable feedback, which
 * defaults to -1.
 */
package app.wellevel

import app.model.card.ConnectedState
import app.ui.PreferenceUtils

class GuideItemInfo(
    val animationDo: ConnectedState,
    val animUri: String,
    val title: String,
    val content: String,
    val guideHint: String,
    feedback: Int = -1
) {
    /**
     * Feedback is mutable and part of equals and hashCode, so changing it while the item is a set
     * element or map key breaks lookups.
     */
    var feedback: Int = feedback

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is GuideItemInfo) return false

        if (animationDo != other.animationDo) return false
        if (animUri != other.animUri) return false
        if (title != other.title) return false
        if (content != other.content) return false
        if (guideHint != other.guideHint) return false
        if (feedback != other.feedback) return false

        return true
    }

    override fun hashCode(): Int {
        // The hash starts from animationDo times 31, and each string is folded in with
        // PreferenceUtils.hashKey using 31.
        var result = animationDo.hashCode() * 31
        result = PreferenceUtils.hashKey(animUri, result, 31)
        result = PreferenceUtils.hashKey(title, result, 31)
        result = PreferenceUtils.hashKey(content, result, 31)
        result = PreferenceUtils.hashKey(guideHint, result, 31)
        // Feedback is added without a multiplier, and Int.hashCode is the value itself, so the
        // default adds -1.
        result += feedback.hashCode()
        return result
    }

    override fun toString(): String {
        return "GuideItemInfo(animationDo=$animationDo, animUri=$animUri, title=$title, content=$content, guideHint=$guideHint, feedback=$feedback)"
    }
}
