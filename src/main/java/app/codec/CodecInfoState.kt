/*
 * Copies an earphone's codec type and Hi-Res flag once, when it is built, and exposes both as
 * read-only values.
 */
package app.codec

import com.oplus.melody.model.repository.earphone.EarphoneDTO
import diagnosis.BeanCopier

class CodecInfoState(earphone: EarphoneDTO) : BeanCopier() {

  private var mAddress: String = earphone.macAddress

  private var mCodecType = earphone.codecType

  /**
   * Hi-Res counts as on only when the status equals 1.
   */
  private var mHiResOn = earphone.highToneQualityStatus == 1

  val codecType: Int
    get() = mCodecType

  fun hiResOpened(): Boolean {
    return mHiResOn
  }
}
