/*
 * A mutable bean with value equality over all six fields and BeanCopier as its base. Every field
 * is a nullable var that starts null, so an instance can be filled field by field.
 */
package autoswitch

import diagnosis.BeanCopier

/**
 * An earphone bound to the signed-in account, as the "My devices" repository reports it (also
 * sent between processes as JSON): its address, device id, product id, name and the box picture
 * and case video of its card.
 */
class AccountDevice : BeanCopier() {
    var mac: String? = null
    var mDeviceId: String? = null
    var productId: String? = null
    var deviceName: String? = null
    var boxImageUri: String? = null
    var capsuleVideoUri: String? = null

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AccountDevice) return false
        return mac == other.mac && mDeviceId == other.mDeviceId && productId == other.productId &&
            deviceName == other.deviceName && boxImageUri == other.boxImageUri &&
            capsuleVideoUri == other.capsuleVideoUri
    }

    override fun hashCode(): Int {
        // Hashes the same six fields equals compares, so equal devices hash alike.
        return java.util.Objects.hash(mac, mDeviceId, productId, deviceName, boxImageUri, capsuleVideoUri)
    }

    override fun toString(): String {
        // Prints only whether a mac is present and leaves out the device id and URIs, so logging a
        // device never prints its address.
        return "AccountDevice(productId=$productId, deviceName=$deviceName, hasMac=${!mac.isNullOrEmpty()})"
    }
}
