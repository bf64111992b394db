/*
 * Decodes the "value" JSON string of a reply bundle into a device id list, returning null when the
 * bundle or string is absent.
 */
package com.oplus.melody.triangle.repository

import android.os.Bundle
import util.JsonUtils

internal object TriangleHeadsetParser : Function1<Bundle?, List<String?>?> {
    override fun invoke(bundle: Bundle?): List<String?>? {
        return bundle?.getString("value")?.let { JsonUtils.fromJson<List<String?>>(it, DeviceIdListTypeToken().type) }
    }
}
