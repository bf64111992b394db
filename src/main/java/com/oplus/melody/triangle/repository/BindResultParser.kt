/*
 * Reads the "value" int from a bind reply bundle, or 1 when the bundle is null.
 */
package com.oplus.melody.triangle.repository

import android.os.Bundle

internal object BindResultParser : Function1<Bundle?, Int> {
    override fun invoke(bundle: Bundle?): Int {
        return bundle?.getInt("value") ?: 1
    }
}
