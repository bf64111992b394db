/*
 * Completion handler for the enter-game request that logs the command result and any throwable.
 */
package com.oplus.melody.alive.component.gameeq

import com.oplus.melody.model.repository.earphone.SetCommandDTO
import util.Logger2

object EnterResultCallback: (SetCommandDTO?, Throwable?) -> Unit {
    override fun invoke(p1: SetCommandDTO?, p2: Throwable?) {
        Logger2.logWithThrowable("GameEqualizerManager", "enterApp setGameStatus result: $p1", p2)
    }
}
