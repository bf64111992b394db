/*
 * Reacts to a command result by calling onConfirm on status 0, never calling onCancel, and on
 * every result schedules a DeviceActionTask on the serial handler. The listener runs on the
 * calling thread.
 */
package app.gamesound

import app.bluetooth.receiver2.DeviceActionTask
import app.livedata.MelodyThreads
import com.oplus.melody.model.repository.earphone.SetCommandDTO
import function.OneArgFunction
import util.Logger2

class MutexNoticeCallback(
    private val listener: GameSoundMutexHelper.MutexDialogListener?,
    private val featureType: Int,
    private val address: String
) : OneArgFunction<SetCommandDTO, Unit> {
    override fun invoke(result: SetCommandDTO) {
        Logger2.debug("GameSoundMutexHelper", "dealMutexNoticeDialog result:${result.setCommandStatus}")
        if (result.setCommandStatus == 0) {
            listener?.onConfirm()
        }
        // The delay is 1 ms when featureType is 1 and 500 ms for any other value; it runs whether
        // or not the command succeeded.
        MelodyThreads.getSerialHandler().postDelayed(DeviceActionTask(address, 5), if (featureType == 1) 1L else 500L)
    }
}
