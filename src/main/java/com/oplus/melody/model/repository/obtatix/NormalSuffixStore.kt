/*
 * Wraps another listener and passes on each counted event with "_normal" appended to its name; a
 * null delegate drops the event.
 */
package com.oplus.melody.model.repository.obtatix

import com.oplus.melody.model.repository.zenmode.ZenModeListener

class NormalSuffixStore(@JvmField val delegate: ZenModeListener?) : ZenModeListener() {
    override fun onCountEvent(event: String, eventResult: Int) {
        delegate?.onCountEvent("${event}_normal", eventResult)
    }
}
