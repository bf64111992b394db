/*
 * Handles the outcome of switching game sound on or off from GameSoundFragment. On status 0 it
 * posts a SyncRunnable onto the fragment's view and records a click event with the device firmware
 * version. Any other status is only logged.
 */
package app.gamesound

import app.track.AppTrackHelper
import com.oplus.melody.model.repository.earphone.EarCapabilityUtils
import com.oplus.melody.model.repository.earphone.SetCommandDTO
import function.OneArgFunction
import sync.triangle.SyncRunnable
import util.Logger2

class GameSoundSetCallback(
    private val fragment: GameSoundFragment,
    private val enable: Boolean,
    private val tag: String,
    private val address: String
) : OneArgFunction<SetCommandDTO, Unit> {
    override fun invoke(result: SetCommandDTO) {
        if (result.setCommandStatus == 0) {
            val view = fragment.view
            // The fragment's view is null when it is not created or already destroyed; the post is
            // skipped then, but tracking below still runs.
            if (view != null) {
                view.post(SyncRunnable(fragment, enable, 4))
            }
            Logger2.info("GameSetFragment", "setGameSoundEnable enable:$enable succeed ")
            // The last argument records the requested state as "1" for on, "0" for off.
            AppTrackHelper.trackFunClick(
                tag,
                address,
                EarCapabilityUtils.getFirmwareVersion(fragment.mGameSetVM.getEarphone(address)),
                45,
                if (enable) "1" else "0"
            )
        } else {
            Logger2.info("GameSetFragment", "setGameSoundEnable enable:$enable failed ")
        }
    }
}
