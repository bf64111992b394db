/*
 * Callback that refreshes the owner's headset images, but only when the loaded resource paths
 * include a non-empty right-ear path.
 */
package com.oplus.melody.ui.component.control.guide

import android.text.TextUtils
import app.wellevel.EarResPaths

class HeadsetResLoadedHandler(private val owner: GuideConstants) : (EarResPaths) -> Unit {

    override fun invoke(vo: EarResPaths) {
        if (!TextUtils.isEmpty(vo.mRightEarResPath)) {
            owner.updateHeadsetImages()
        }
    }
}
