/*
 * Coordinates game sound with other audio features per device address. It keeps three thread-safe
 * flag maps and one shared confirmation dialog. It also holds the listener that dialog answers go
 * to, and a callback that turns a command result into that listener's confirm or cancel. The
 * dialog answers feature requests with featureType 1 or another value. isMutexEnabled reads
 * mutexStatus but only answers true inside two specific app packages.
 */
package app.gamesound

import android.content.Context
import androidx.appcompat.app.AlertDialog
import com.coloros.oppopods.R
import com.garberex.appcompat.dialog.app.AlertDialogBuilder
import app.livedata.MelodyThreads
import com.oplus.melody.model.repository.earphone.SetCommandDTO
import util.AppContext
import util.Logger2
import multiselect.ButtonClickListener
import java.util.concurrent.ConcurrentHashMap

object GameSoundMutexHelper {
    /**
     * Keyed by device address; ConcurrentHashMap rejects null keys and values, so absent entries
     * must be treated as a default.
     */
    @JvmField
    val lowLatencyStatus: ConcurrentHashMap<String, Boolean> = ConcurrentHashMap()
    @JvmField
    val mutexStatus: ConcurrentHashMap<String, Boolean> = ConcurrentHashMap()
    @JvmField
    val pendingStatus: ConcurrentHashMap<String, Boolean> = ConcurrentHashMap()
    @JvmField
    var dialog: AlertDialog? = null

    @JvmStatic
    public fun showMutexDialog(context: Context, viewModel: GameSetViewModel, address: String, lowLatencyDisabled: Boolean, featureType: Int, listener: MutexDialogListener?) {
        Logger2.log("GameSoundMutexHelper", "dealMutexNoticeDialog, address: $address, lowLatencyDisabled: $lowLatencyDisabled mutexType: $featureType", null)
        // The dialog is built once and reused for later requests
        if (dialog == null) {
            val builder = AlertDialogBuilder(context, R.style.COUIAlertDialog_BottomWarning)
            builder.setPositiveButton(R.string.melody_ui_common_confirm, MutexDialogClickListener(viewModel, address, lowLatencyDisabled, listener, featureType))
            builder.setNegativeButton(R.string.melody_ui_common_cancel, ButtonClickListener(listener, 4))
            // With cancelable off, back presses and outside taps do not close it, so one of the
            // two buttons must be used.
            builder.setCancelable(false)
            dialog = builder.create()
        }
        // Title and message are refreshed on every call: featureType 1 selects the eq-in-game
        // texts, and every other value selects the spatial-in-game texts.
        val title = if (featureType == 1) R.string.melody_ui_request_select_eq_in_game_title else R.string.melody_ui_request_select_spatial_in_game_title
        val summary = if (featureType == 1) context.resources.getString(R.string.melody_ui_request_select_eq_in_game_summary) else context.resources.getString(R.string.melody_ui_request_select_spatial_in_game_summary)
        dialog?.setTitle(title)
        dialog?.setMessage(summary)
        dialog?.show()
    }

    @JvmStatic
    public fun isMutexEnabled(address: String): Boolean {
        // Only the two headset app packages support the mutex check
        val context = AppContext.context
        // Any other package returns false at once, without reading mutexStatus.
        if ("com.heytap.headset" != context.packageName) {
            val context2 = AppContext.context
            if ("com.oneplus.twspods" != context2.packageName) {
                return false
            }
        }
        // An address with no entry counts as not mutex-enabled.
        return mutexStatus[address] ?: false
    }

    public interface MutexDialogListener {
        public fun onCancel()
        public fun onConfirm()
    }

    /**
     * Result of turning game sound off after the user confirmed the mutex notice (mutexWith: the
     * feature that asked, 1 equalizer, 3 bass engine): on success the asking screen goes on with
     * its change (onConfirm), otherwise it drops it (onCancel). Runs the listener on the main thread.
     */
    class MutexNoticeCallback(
        @JvmField val listener: MutexDialogListener?,
        @JvmField val mutexWith: Int,
        @JvmField val address: String
    ) {
        fun onResult(result: SetCommandDTO?) {
            // A null result is a failure just like any nonzero status, so only status 0 leads to
            // onConfirm.
            val succeed = result != null && result.setCommandStatus == 0
            Logger2.debug("GameSoundMutexHelper", "safeCloseGameSound result: ${result?.setCommandStatus}, mutexWith: $mutexWith")
            MelodyThreads.runOnMainThread {
                if (succeed) {
                    listener?.onConfirm()
                } else {
                    listener?.onCancel()
                }
            }
        }
    }
}
