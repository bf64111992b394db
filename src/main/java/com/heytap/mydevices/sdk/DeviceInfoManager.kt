/*
 * A process-wide singleton facade over DeviceRepository, created lazily on the first getInstance
 * call. Its init reads DeviceSdk's application context and authority once. If either is null at
 * that moment, the repository stays null for the singleton's lifetime: writes do nothing, query
 * returns null and queryDevices returns an empty list.
 */
package com.heytap.mydevices.sdk

import com.oplus.mydevices.sdk.device.DeviceInfo

class DeviceInfoManager {

    private var repository: DeviceRepository? = null

    init {
        val context = DeviceSdk.getApplicationContext()
        val mAuthority = DeviceSdk.mAuthority
        if (context != null && mAuthority != null) {
            repository = DeviceRepository(context, mAuthority)
        }
        LogUtils.d(TAG, "DeviceInfoManager init: ${repository != null}")
    }

    companion object {
        /**
         * By default, lazy initialization is synchronized, so concurrent first calls build only
         * one instance.
         */
        private val sInstance: DeviceInfoManager by lazy { DeviceInfoManager() }
        private const val TAG = "DeviceInfoManager"

        fun getInstance(): DeviceInfoManager {
            return sInstance
        }
    }

    fun insertOrUpdate(deviceInfo: DeviceInfo) {
        repository?.insertOrUpdateDevice(deviceInfo)
    }

    fun query(mac: String): DeviceInfo? {
        return repository?.queryDevice(mac)
    }

    fun queryDevices(): List<DeviceInfo> {
        return repository?.queryDevices() ?: emptyList()
    }

    fun remove(deviceInfo: DeviceInfo) {
        repository?.removeDevice(deviceInfo)
    }
}
