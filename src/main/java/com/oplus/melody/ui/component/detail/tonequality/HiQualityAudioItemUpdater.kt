/*
 * Serves as a two-argument callback: a non-null earphone record is passed to the item's
 * onEarphoneUpdate on the main executor's handler, and the error is unused.
 */
package com.oplus.melody.ui.component.detail.tonequality

import app.livedata.HandlerExecutor
import app.livedata.MelodyThreads
import com.oplus.melody.model.repository.earphone.EarphoneDTO
import kotlin.jvm.internal.Lambda

class HiQualityAudioItemUpdater(@JvmField val item: HiQualityAudioItem) : Lambda<Any?>(2),
    Function2<Any?, Any?, Any?> {
    override fun invoke(p1: Any?, p2: Any?): Any? {
        // Null passes both casts, while a value of another type throws ClassCastException.
        val dto = p1 as EarphoneDTO?
        val error = p2 as Throwable?
        dto?.let {
            // Post the update to the main-thread handler
            (MelodyThreads.SerialExecutors.mainExecutor as HandlerExecutor).handler.post {
                item.onEarphoneUpdate(dto)
            }
        }
        return Unit
    }
}
