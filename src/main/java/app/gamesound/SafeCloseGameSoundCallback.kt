/*
 * Chains a second command after the first step of closing game sound. The second step runs only if
 * the first succeeded.
 */
package app.gamesound

import com.oplus.melody.model.repository.earphone.EarphoneRepository
import com.oplus.melody.model.repository.earphone.SetCommandDTO
import function.OneArgFunction
import util.Logger2
import java.util.concurrent.CompletableFuture

class SafeCloseGameSoundCallback(
    private val viewModel: GameSetViewModel,
    private val address: String
) : OneArgFunction<SetCommandDTO, Any>, (SetCommandDTO) -> Any {
    override fun invoke(result: SetCommandDTO): Any {
        Logger2.debug("GameSetViewModel", "safeCloseGameSound main setResult:${result.setCommandStatus}")
        // Status 0 returns whatever setGameModeMainEnable returns for this address.
        return if (result.setCommandStatus == 0) {
            EarphoneRepository.getInstance().setGameModeMainEnable(address, 6, true, false)
        } else {
            // On failure no second command is sent; the caller gets a future already completed
            // with the failed result.
            CompletableFuture<SetCommandDTO>().also { it.complete(result) }
        }
    }
}
