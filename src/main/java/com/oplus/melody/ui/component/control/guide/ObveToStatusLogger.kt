/*
 * Callback that logs the setCommandStatus of a command result at debug level and ignores null
 * results.
 */
package com.oplus.melody.ui.component.control.guide

import com.oplus.melody.model.repository.earphone.SetCommandDTO
import util.Logger2

object ObveToStatusLogger : (SetCommandDTO?) -> Unit {

    override fun invoke(vo: SetCommandDTO?) {
        vo?.let { Logger2.debug("GuideEntranceFragment", "setObveToSwitchStatus setCommandStatus = ${it.setCommandStatus}") }
    }
}
