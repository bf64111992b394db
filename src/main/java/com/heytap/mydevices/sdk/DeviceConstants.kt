/*
 * Column names shared by the device table schema and provider queries.
 */
package com.heytap.mydevices.sdk

object DeviceConstants {
    const val KEY_DEVICE_ID = "device_id"
    const val KEY_DEVICE_MAC = "device_mac"
    const val KEY_DEVICE_DATA = "device_data"
    const val KEY_AUTHORITY = "authority"
}
