/*
 * Ear device info plus two optional resource samples, read from JSON by GuideResourceLoader.
 */
package app.wellevel

import app.model.card.EarDeviceInfo
import com.oplus.melody.model.zipdata.MelodyResourceDO

class GuideResource : EarDeviceInfo() {

    var sample1: MelodyResourceDO? = null

    var sample2: MelodyResourceDO? = null
}
