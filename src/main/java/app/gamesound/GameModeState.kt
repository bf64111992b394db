/*
 * Copies an earphone's address, game-mode main status and connection state into private fields
 * once, at construction, and exposes the two flags through getters.
 */
package app.gamesound

import com.oplus.melody.model.repository.earphone.EarphoneDTO
import diagnosis.BeanCopier

public class GameModeState(earphoneDTO: EarphoneDTO) : BeanCopier() {
    private var address: String
    private var connected = false
    private var enable = false

    init {
        this.address = earphoneDTO.macAddress
        // Only a gameModeMainStatus of exactly 1 counts as enabled; any other value leaves enable
        // false.
        this.enable = earphoneDTO.gameModeMainStatus == 1
        // Only a connectionState of 2 sets connected; every other value reads as not connected.
        this.connected = earphoneDTO.connectionState == 2
    }

    fun gameModeMainEnabled(): Boolean = enable
    fun isConnected(): Boolean = connected
}
