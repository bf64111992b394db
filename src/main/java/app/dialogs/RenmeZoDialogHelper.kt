/*
 * Shared dialog state for the hint dialog and the init loading dialog, kept in a singleton so
 * different callers see the same instances. The hint path runs through five guards, then marks the
 * view model dialog state, shows a new or cached dialog, and stores a preference flag. Because of
 * that flag, later calls return false. The loading dialog and its delayed dismiss task are set
 * elsewhere and cleared together here.
 */
package app.dialogs

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import androidx.appcompat.app.AlertDialog
import androidx.preference.PreferenceManager
import com.garberex.appcompat.dialog.app.AlertDialogBuilder
import app.detail.DetailMainViewModel
import app.helper.DialogDismissListener
import app.listener.DismissListener
import app.livedata.MelodyThreads
import app.ui.PreferenceUtils
import app.util.BitUtils
import com.coloros.oppopods.R
import com.oplus.melody.model.repository.earphone.EarCapabilityUtils
import com.oplus.melody.model.repository.earphone.EarphoneRepository
import util.AppContext
import util.Logger2

object RenmeZoDialogHelper {
    private const val TAG = "m_bt_le.RenmeZoDialogHelper"
    @JvmField
    var hintDialog: AlertDialog? = null
    /**
     * Null or hidden means a new loading dialog may be built.
     */
    @JvmField
    var initLoadingDialog: AlertDialog? = null
    var dismissTask: Runnable? = null
    /**
     * Read once when the object is initialised, using AppContext.context.
     */
    val prefs: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(AppContext.context)

    /**
     * Returns true only when the dialog was shown by this call.
     */
    @JvmStatic
    fun checkAndShowRenmeZoHintDialog(
        address: String,
        activity: Context,
        viewModel: DetailMainViewModel
    ): Boolean {
        // Dialogs need an Activity, so any other Context returns false before anything else is
        // checked.
        if (activity !is Activity) {
            return false
        }
        val earphoneDTO = EarphoneRepository.getInstance().getEarphoneByAddress(address)
        // The hint is only shown for earphones reporting this capability
        if (earphoneDTO == null || !EarCapabilityUtils.hasCapability(
                earphoneDTO.earCapability,
                61190
            )
        ) {
            Logger2.log(TAG, "checkAndShowRenmeZoHintDialog capability not support")
            return false
        }
        // Checked after the capability check, so a device lacking the capability returns false
        // without checking the feature bit.
        if (!BitUtils.isRenmeZoSupported()) {
            Logger2.log(TAG, "checkAndShowRenmeZoHintDialog, feature not support")
            return false
        }
        if (prefs.getBoolean("key_renmezo_dialog_hint_showed", false)) {
            Logger2.log(TAG, "checkAndShowRenmeZoHintDialog has showed, no need to show.")
            return false
        }
        // Any nonzero state means another dialog is open, and this call leaves that state
        // unchanged.
        if (viewModel.getDialogState() != 0) {
            Logger2.log(TAG, "checkAndShowRenmeZoHintDialog other dialog shown")
            return false
        }
        // The state is claimed before the dialog appears, and the dismiss listener receives the
        // same 2.
        viewModel.updateDialogState(2, 2)
        // Only the first show builds a dialog, and later calls reuse it with the Activity it was
        // first built with.
        if (hintDialog == null) {
            val builder = AlertDialogBuilder(
                activity,
                R.style.COUIAlertDialog_BottomWarning
            )
            builder.setMessage(R.string.melody_ui_renmezo_support_desc_v3)
            builder.setPositiveButton(
                R.string.melody_common_i_known,
                DismissListener.DISMISS_LE_AUDIO
            )
            builder.setOnDismissListener(
                DialogDismissListener(viewModel, 2)
            )
            builder.setCancelable(false)
            hintDialog = builder.show()
        } else {
            hintDialog!!.show()
        }
        // Applied on every show, including reuse of the cached dialog.
        if (hintDialog != null) hintDialog!!.setCanceledOnTouchOutside(false)
        // The flag is written with apply, which is asynchronous, after the dialog is shown.
        prefs.edit().putBoolean("key_renmezo_dialog_hint_showed", true).apply()
        Logger2.log(TAG, "setRenmeZoHintDialogShowed: true")
        return true
    }

    /**
     * A null dialog counts as not showing, and the result is logged.
     */
    @JvmStatic
    fun isInitLoadingDialogShowing(): Boolean {
        var isShowing = false
        if (initLoadingDialog != null) {
            isShowing = initLoadingDialog!!.isShowing
        }
        PreferenceUtils.logBoolean("isInitLoadingDialogShowing: ", isShowing, TAG)
        return isShowing
    }

    /**
     * Can be called repeatedly; both references end up null whether or not anything was pending.
     */
    @JvmStatic
    fun dismissInitLoadingDialog() {
        Logger2.println(5, TAG, "dismissAudioInitLoadingDialog, showing: ${initLoadingDialog?.isShowing}")
        if (initLoadingDialog != null) {
            initLoadingDialog!!.dismiss()
        }
        initLoadingDialog = null
        if (dismissTask != null) {
            // Removing the callback stops a pending timed dismiss from firing after this manual
            // dismissal.
            MelodyThreads.SerialExecutors.mainHandler.removeCallbacks(dismissTask!!)
        }
        dismissTask = null
    }
}
