/*
 * Wraps a DeviceService bound to a content URI built from the authority and a path, which defaults
 * to the provider's table name, and maps each device operation onto it. Write methods stage their
 * change on the service and then call commit; reads call the service without committing. If
 * DeviceService.create returns null, writes do nothing, reads give null or an empty list, and
 * update returns false.
 */
package com.heytap.mydevices.sdk

import android.content.Context
import android.net.Uri
import com.heytap.mydevices.sdk.service.DeviceService
import com.oplus.mydevices.sdk.device.DeviceInfo

class DeviceRepository(
    mContext: Context, private val mAuthority: String,
    mPath: String = DeviceInfoDbOpenHelper.DEVICE_INFO_TABLE_NAME,
) {
    /**
     * Although lazy, this is computed during construction, because mDeviceService's initializer
     * reads it.
     */
    private val mUri: Uri by lazy { Utils.getUri(mAuthority, mPath) }

    private var mDeviceService: DeviceService? = DeviceService.create(mContext, mUri)

    constructor(context: Context, authority: String) :
            this(context, authority, DeviceInfoDbOpenHelper.DEVICE_INFO_TABLE_NAME)

    /**
     * All items are staged first and then committed once together.
     */
    private fun addAllDevice(deviceInfos: ArrayList<DeviceInfo>){
        for (item in deviceInfos) {
            mDeviceService?.run {
                add(item)
            }
        }
        mDeviceService?.commit()
    }

    private fun clear(){
        mDeviceService?.clear()
    }

    fun addDevice(deviceInfo: DeviceInfo) {
        mDeviceService?.run {
            add(deviceInfo)
        }
        mDeviceService?.commit()
    }

    /**
     * Clearing is staged by clear and only applied by the commit that follows.
     */
    fun deleteAllDevices(){
        clear()
        mDeviceService?.commit()
    }

    fun insertOrUpdateDevice(deviceInfo: DeviceInfo) {
        mDeviceService?.run {
            insertOrUpdate(deviceInfo)
        }
        mDeviceService?.commit()
    }

    fun queryDevice(mac: String): DeviceInfo? {
        return mDeviceService?.run {
            queryByMac(mac)
        }
    }

    /**
     * Copies the service's result into a new list; a null result gives an empty list.
     */
    fun queryDevices(): ArrayList<DeviceInfo> {
        val list = ArrayList<DeviceInfo>()
        mDeviceService?.run {
            queryAll()
        }?.forEach {
            list.add(it)
        }
        return list
    }

    fun removeDevice(deviceInfo: DeviceInfo) {
        mDeviceService?.run {
            remove(deviceInfo)
        }
        mDeviceService?.commit()
    }

    fun update(deviceInfo: DeviceInfo): Boolean {
        val isSuccess = mDeviceService?.run {
            update(deviceInfo)
        } ?: false

        mDeviceService?.commit()
        return isSuccess
    }

    /**
     * The clear is not committed on its own: it shares addAllDevice's final commit with the
     * additions, and with an empty list that commit still applies the clear.
     */
    fun updateAllDevices(list: ArrayList<DeviceInfo>){
        clear()
        addAllDevice(list)
    }
}
