/*
 * Takes a snapshot of an earphone's address when built, and of whether its game equalizer status
 * equals 1.
 */
package app.earphone

import com.oplus.melody.model.repository.earphone.EarphoneDTO
import diagnosis.BeanCopier

class GameEqualizerStatus(earphone: EarphoneDTO) : BeanCopier() {

    private var mAddress: String
    private var mEnable: Boolean

    init {
        mAddress = earphone.macAddress
        mEnable = earphone.gameEqualizerStatus == 1
    }

    fun gameEqualizerEnabled(): Boolean {
        return this.mEnable
    }
}
