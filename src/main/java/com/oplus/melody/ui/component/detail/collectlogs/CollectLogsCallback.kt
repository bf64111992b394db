/*
 * Receives two-argument updates, uses only the first as a nullable EarphoneDTO, and when it is
 * present posts item.onEarphoneChanged onto the serial main executor's handler.
 */
package com.oplus.melody.ui.component.detail.collectlogs

import com.oplus.melody.model.repository.earphone.EarphoneDTO
import kotlin.jvm.internal.Lambda
import app.livedata.HandlerExecutor
import app.livedata.MelodyThreads

class CollectLogsCallback(val item: CollectLogsItem) : Lambda<Any>(2), Function2<Any?, Any?, Any> {

    override fun invoke(p1: Any?, p2: Any?): Any {
        (p1 as EarphoneDTO?)?.let { dto ->
            // Hand the update to the executor's handler thread
            (MelodyThreads.SerialExecutors.mainExecutor as HandlerExecutor).handler.post {
                item.onEarphoneChanged(dto)
            }
        }
        // Returns Unit in every case.
        return Unit
    }
}
