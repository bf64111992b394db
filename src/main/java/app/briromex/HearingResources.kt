/*
 * JSON model of a hearing resource directory that adds audio and background-video entries to
 * EarDeviceInfo.
 */
package app.briromex

import app.model.card.EarDeviceInfo
import com.oplus.melody.model.zipdata.MelodyResourceDO

class HearingResources : EarDeviceInfo() {
    var auditionMp3: MelodyResourceDO? = null
    var bgMp4: MelodyResourceDO? = null
}
