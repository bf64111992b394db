package com.oplus.melody.ui.component.control.guide

import android.text.TextUtils
import guide.HeadSetResVO

class HeadsetResLoadedHandler(private val owner: GuideConstants) : (HeadSetResVO) -> Unit {

    /**
     * Images refresh only when a right-ear path is present. A null or empty path is skipped.
     */
    override fun invoke(vo: HeadSetResVO) {
        if (!TextUtils.isEmpty(vo.mRightEarResPath)) {
            owner.updateHeadsetImages()
        }
    }
}
