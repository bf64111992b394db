/*
 * Holds optional melody resources for an ear device, split into m4a and mp4 closed, fixed and
 * header entries, some with V2 forms, each null until set.
 */
package app.melody

import app.model.card.EarDeviceInfo
import com.oplus.melody.model.zipdata.MelodyResourceDO

class MelodyResourceSet : EarDeviceInfo() {
    var m4aClosed: MelodyResourceDO? = null
    var m4aFixed: MelodyResourceDO? = null
    var m4aFixedV2: MelodyResourceDO? = null
    var m4aHeader: MelodyResourceDO? = null
    var m4aHeaderV2: MelodyResourceDO? = null
    var mp4Closed: MelodyResourceDO? = null
    var mp4Fixed: MelodyResourceDO? = null
    var mp4Header: MelodyResourceDO? = null
}
