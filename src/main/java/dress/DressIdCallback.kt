/*
 * Records the current dress id from a lookup into the view model. When that id matches the applied
 * id, it shows the apply button disabled, with the already-applied text.
 */
package dress

import android.text.TextUtils
import android.view.View
import app.ui.PreferenceUtils
import com.coloros.oppopods.R
import com.oplus.melody.ui.component.detail.dress.custom.CustomDressActivity
import kotlin.jvm.internal.Lambda

class DressIdCallback(private val activity: CustomDressActivity) : Lambda<Any?>(1), (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? {
        val it = p1 as String?
        PreferenceUtils.logConcat(
            "initData getCurrentDressId:",
            it,
            "CustomDressActivity"
        )
        // A null id throws here, before the comparison.
        activity.mViewModel.currentDressId = it!!
        // A mismatch leaves the button as it is.
        if (TextUtils.equals(activity.mViewModel.appliedDressId, it)) {
            activity.mApplyBtn.text =
                activity.getString(R.string.melody_ui_personal_dress_applied)
            activity.mApplyBtn.isEnabled = false
            activity.mApplyBtn.visibility = View.VISIBLE
        }
        return Unit
    }
}
