/*
 * Builds the codec rows shown for an earphone. The constructor first reads the current codec and a
 * capability flag. It then filters the earphone's codec ids into a fixed order and turns each id
 * into a CodecItem, marking the one equal to the current codec as selected. Only LDAC gets summary
 * and warning text, and the capability flag picks which summary is used.
 */
package app.codec

import com.coloros.oppopods.R
import com.oplus.melody.model.repository.earphone.EarCapabilityUtils
import com.oplus.melody.model.repository.earphone.EarphoneDTO
import diagnosis.BeanCopier
import util.AppContext

class EarphoneCodecState(earphone: EarphoneDTO): BeanCopier() {

  var codecList = mutableListOf<CodecItem>()

  /**
   * The default is replaced in init before any item is built.
   */
  private var selectedCodec = 2

  private var mSupportOneBringTwo: Boolean

  init {
    // This must be set before covertCodecList runs, because every item's selected flag is compared
    // against it.
    selectedCodec = earphone.codecType
    // This picks the v4 or v5 LDAC summary string.
    mSupportOneBringTwo = EarCapabilityUtils.hasCapability(earphone.earCapability, 61185)
    val list = earphone.codecList

    // When the codec list is null, codecList stays empty.
    if (list != null) {
      covertCodecList(reOrderList(list))
    }
  }

  /**
   * Ids with no matching branch add nothing, so they never appear as rows.
   */
  private fun covertCodecList(codecTypeList: List<Int>?) {
    codecTypeList?.forEach { codecType ->
      when (codecType) {
        1 -> 
          codecList.add(CodecItem(
            codecType,
            "SBC",
            "",
            "",
            codecType == selectedCodec
          ))

        2 -> 
          codecList.add(CodecItem(
            codecType,
            "AAC",
            "",
            "",
            codecType == selectedCodec
          ))

        // The warning text is formatted with the codec name.
        3 -> 
          codecList.add(CodecItem(
            codecType,
            "LDAC",
            if (!mSupportOneBringTwo)
              AppContext.context.getString(R.string.melody_common_high_audio_ldac_summary_v4)
            else
              AppContext.context.getString(R.string.melody_common_high_audio_ldac_summary_v5),
            AppContext.context.getString(R.string.melody_common_high_audio_codec_warning_content, "LDAC"),
            codecType == selectedCodec
          ))

        4 -> 
          codecList.add(CodecItem(
            codecType,
            "APTX",
            "",
            "",
            codecType == selectedCodec
          ))

        5 -> 
          codecList.add(CodecItem(
            codecType,
            "APTX_HD",
            "",
            "",
            codecType == selectedCodec
          ))

        6 -> 
          codecList.add(CodecItem(
            codecType,
            "APTX_ADAPTIVE",
            "",
            "",
            codecType == selectedCodec
          ))

        7 ->
          codecList.add(CodecItem(
            codecType,
            "LHDC",
            "",
            "",
            codecType == selectedCodec
          ))

        8 -> 
          codecList.add(CodecItem(
            codecType,
            "LHDC",
            "",
            "",
            codecType == selectedCodec
          ))
      }
    }
  }

  // Keeps only the given codecs, in fixed display order
  private fun reOrderList(ct: List<Int>): List<Int> {
    // For example, codecs [1, 3, 2] come out as [3, 2, 1], and any id not in this list is dropped.
    val list = listOf(8, 7, 3, 6, 5, 4, 2, 1)
    return list.filter { ct.contains(it) }
  }

}
