/*
 * Adds a device to gamePackages or removes it from there after the filter check. When the
 * app-switch SDK is missing, it keeps the foreground-app polling fallback running exactly while
 * gamePackages is non-empty.
 */
package event

import app.earphone.event.EarphoneDeviceState
import com.oplus.melody.alive.component.gamesound.ForeAppManager
import com.oplus.melody.alive.component.gamesound.GameSoundManager
import config.FontScaleConfig
import renmezo.filter.RenmeZoFilterHelper
import util.Logger2

/**
 * Result of the LE-audio "gameMode" filter check for one device state of GameSoundManager (kind 0,
 * the only one): a connected device whose game mode is not filtered and that has a game sound list
 * takes part in app-switch handling; a disconnected or filtered one leaves it.
 */
class GameModeCallback(
    private val gameSound: EarphoneDeviceState,
    private val manager: GameSoundManager,
    private val kind: Int
) : RenmeZoFilterHelper.ResultCallback {

    override fun onResult(filtered: Boolean) {
        // A state without an address is ignored, leaving gamePackages and the polling fallback
        // untouched.
        val address = gameSound.address ?: return
        val gameSounds = manager.getGameSounds(address)
        if (gameSound.connected && !filtered && !gameSounds.isNullOrEmpty()) {
            // The block runs only when add reports a change, so a repeated result for a device
            // already taking part neither logs again nor re-applies the sound.
            if (manager.gamePackages.add(address)) {
                Logger2.log("GameSoundManager", "kind $kind connected:${Logger2.formatAddress(address)}")
                // A game already in front gets no enter event, so its sound type is applied now.
                val pkg = FontScaleConfig.getTopComponentName()?.packageName
                if (pkg != null) {
                    // Only the first sound entry matching the front package is applied, and it is
                    // switched on.
                    gameSounds.firstOrNull { manager.matchesPackage(it, pkg) }?.let {
                        manager.scheduleSoundUpdate(address, it.type, true)
                    }
                }
            }
        } else if (manager.gamePackages.remove(address)) {
            Logger2.log("GameSoundManager", "removed:${Logger2.formatAddress(address)} filtered:$filtered")
        }
        // Without the app-switch SDK the polling fallback runs while any device takes part.
        if (!manager.mSdkAvailable) {
            if (manager.gamePackages.isNotEmpty()) {
                ForeAppManager.Holder.INSTANCE.startListener(manager.mAppListener, manager.mObservePkgList)
            } else {
                ForeAppManager.Holder.INSTANCE.stopListener(manager.mAppListener)
            }
        }
    }
}
