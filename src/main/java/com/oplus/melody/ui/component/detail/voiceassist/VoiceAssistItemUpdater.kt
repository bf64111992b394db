/*
 * Serves as a two-argument callback: for a non-null earphone record, it posts a DispatchTask
 * carrying the item, the record and 25 onto the main executor's handler.
 */
package com.oplus.melody.ui.component.detail.voiceassist

import app.dispatch.DispatchTask
import app.livedata.HandlerExecutor
import app.livedata.MelodyThreads
import com.oplus.melody.model.repository.earphone.EarphoneDTO
import kotlin.jvm.internal.Lambda

class VoiceAssistItemUpdater(@JvmField val item: VoiceAssistItem) : Lambda<Any?>(2),
    Function2<Any?, Any?, Any?> {
    override fun invoke(p1: Any?, p2: Any?): Any? {
        // A null record skips the post and the callback still returns Unit; the error is read but
        // never used.
        val dto = p1 as EarphoneDTO?
        val error = p2 as Throwable?
        dto?.let {
            (MelodyThreads.SerialExecutors.mainExecutor as HandlerExecutor).handler.post(
                DispatchTask(
                    item, dto, 25
                )
            )
        }
        return Unit
    }
}
