/*
 * Sends one queued game-sound switch command and stores its future on the manager.
 */
package event

import com.oplus.melody.alive.component.gamesound.GameSoundManager
import gamesound.GameSoundRepository
import util.Logger2

/**
 * The debounced game-sound switch of GameSoundManager: sends the last requested state of one sound
 * type for one device and drops itself from the pending map.
 */
class SoundUpdateRunnable(
    private val address: String,
    private val soundType: Int,
    private val isAutomaticOn: Boolean,
    private val manager: GameSoundManager
) : Runnable {

    override fun run() {
        // The two-argument remove drops the entry only if it still maps to this runnable, so a
        // newer runnable queued under the same address-plus-type key is kept.
        manager.pendingRunnables.remove(address + soundType, this)
        Logger2.log("GameSoundManager", "setGameSoundTypeEnable type:$soundType on:$isAutomaticOn")
        val future = GameSoundRepository.getInstance().setGameSoundTypeEnable(address, soundType, isAutomaticOn)
        manager.setCommandFuture = future
        // A null future is still stored above but gets no logging stage.
        future?.thenAccept { GameSoundManager.SetCommandLogger(it) }
    }
}
