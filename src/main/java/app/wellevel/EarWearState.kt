/*
 * Wear state of one earphone, built from an EarphoneDTO. connectionState 2 counts as connected,
 * and an ear status of 2 counts as worn for that ear; a null earStatus means not worn. Wear-detect
 * support comes from the whitelist entry looked up by product id and name. An unsupported device
 * is forced to worn on both ears only while connected; a disconnected one keeps what the statuses
 * gave.
 */
package app.wellevel

import com.oplus.melody.model.repository.earphone.EarphoneDTO
import diagnosis.BeanCopier
import util.EarphoneUtils
import util.Logger2
import app.zaldario.WhitelistRepository

class EarWearState(earphoneDTO: EarphoneDTO) : BeanCopier() {
    /** 机型是否支持佩戴检测（佩戴检测/入耳检测） */
    var mSupportWearSupport = true

    /** 耳机是否连接 */
    var mConnected = false

    /** 左耳是否入耳. 仅已连接并且支持佩戴检测时有效. */
    var mLeftEarWeared = false

    /** 右耳是否入耳. 仅已连接并且支持佩戴检测时有效. */
    var mRightEarWeared = false

    init {
        mConnected = earphoneDTO.connectionState == 2
        val earStatus = earphoneDTO.earStatus
        mLeftEarWeared = earStatus != null && earStatus.leftStatus == 2
        val rightStatus = earphoneDTO.earStatus
        mRightEarWeared = rightStatus != null && rightStatus.rightStatus == 2
        val whitelist = WhitelistRepository.getInstance()
            .getWhitelistByKey(earphoneDTO.productId, earphoneDTO.name)
        var supported = false
        if (EarphoneUtils.isWearDetectSupported(whitelist)) {
            supported = true
        } else if (Logger2.enabled) {
            Logger2.error(
                "UiEarphoneUtils",
                "isSupportBelnoLor: dev not support wear check. ${Logger2.maskMac(earphoneDTO.macAddress)}"
            )
        }
        //机型不支持佩戴检测的情况下，认为检测到双耳都入耳
        mSupportWearSupport = supported
        if (!mSupportWearSupport && mConnected) {
            mLeftEarWeared = true
            mRightEarWeared = true
        }
    }
}
