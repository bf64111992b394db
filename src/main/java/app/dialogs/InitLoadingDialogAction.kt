/*
 * Acts on a show-or-hide decision for the init loading dialog, whose instance and timed dismiss
 * task live in RenmeZoDialogHelper. False dismisses through the helper. True builds and shows a
 * new dialog only when none is stored or the stored one is hidden, then schedules a dismiss task.
 * If a dialog is already visible, it only logs. The dialog and task must be stored in the helper,
 * because dismissInitLoadingDialog reads both from there.
 */
package app.dialogs

import android.app.Activity
import androidx.fragment.app.Fragment
import app.livedata.MelodyThreads
import ge.ProgressTipsController
import app.ui.preference.DeferredActionRunnable
import com.coloros.oppopods.R
import java.util.concurrent.TimeUnit
import kotlin.jvm.internal.Lambda
import util.Logger2

class InitLoadingDialogAction(
    private val address: String,
    private val activity: Activity,
    private val fragment: Fragment
) : Lambda<Any?>(2), (Any?, Any?) -> Any? {
    override fun invoke(p0: Any?, p1: Any?): Any? {
        val canShowDialog = p0 as Boolean
        // The throwable is only cast, never read, so a failure reported here does not change the
        // outcome.
        p1 as Throwable?
        if (!canShowDialog) {
            Logger2.println(5, "m_bt_le.RenmeZoDialogHelper", "checkAndShowInitLoadingDialog, canShowDialog = false, return.")
            RenmeZoDialogHelper.dismissInitLoadingDialog()
        } else if (RenmeZoDialogHelper.initLoadingDialog == null || !RenmeZoDialogHelper.initLoadingDialog!!.isShowing) {
            Logger2.println(5, "m_bt_le.RenmeZoDialogHelper", "checkAndShowInitLoadingDialog------->show, addr: $address")
            val progressTipsController = ProgressTipsController()
            RenmeZoDialogHelper.initLoadingDialog =
                progressTipsController.createDialog(
                    activity,
                    activity.getString(R.string.melody_ui_hearing_enhancement_loading_text),
                    null
                )
            // The dialog cannot be closed by touching outside it, and key events go to
            // BackKeyListener.INSTANCE.
            RenmeZoDialogHelper.initLoadingDialog!!.setCanceledOnTouchOutside(false)
            RenmeZoDialogHelper.initLoadingDialog!!.setOnKeyListener(BackKeyListener.INSTANCE)
            progressTipsController.attach(RenmeZoDialogHelper.initLoadingDialog!!)
            RenmeZoDialogHelper.initLoadingDialog!!.show()
            // Kept in dismissTask so dismissInitLoadingDialog can remove it from the main handler
            // before it runs.
            RenmeZoDialogHelper.dismissTask = DeferredActionRunnable(fragment, address, 9)
            // Fires 15000 ms after the dialog is shown unless it is removed first.
            MelodyThreads.SerialExecutors.mainHandler.postDelayed(
                RenmeZoDialogHelper.dismissTask!!,
                TimeUnit.SECONDS.toMillis(15)
            )
        } else {
            Logger2.println(5, "m_bt_le.RenmeZoDialogHelper", "checkAndShowInitLoadingDialog isShowing = true, return.")
        }
        // Unit is always returned, so callers get no success or failure signal.
        return kotlin.Unit
    }
}
