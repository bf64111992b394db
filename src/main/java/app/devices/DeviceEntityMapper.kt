/*
 * Maps a stored device entity to a DeviceInfo2 by copying its fields.
 */
package app.devices

import com.oplus.melody.model.db.DeviceInfoEntity
import com.oplus.melody.model.repository.earphone.EarphoneRepository

object DeviceEntityMapper : (DeviceInfoEntity) -> DeviceInfo2 {
    override fun invoke(entity: DeviceInfoEntity): DeviceInfo2 {
        return DeviceInfo2().apply {
            mProductId = entity.id
            mBrand = entity.brand
            mName = entity.name
            mType = entity.type
            mCoverImage = entity.coverImage
            mMacAddress = entity.macAddress
            mTime = entity.time

            // Adds the colour id only when the earphone repository knows this address; otherwise
            // mColorId keeps its default.
            EarphoneRepository.getInstance().getEarphoneByAddress(mMacAddress)?.let {
                mColorId = it.colorId
            }
        }
    }
}
