/*
 * Reads use synchronous provider queries that fall back to 0 or false when nothing answers. Writes
 * are one-way requests with positional arg keys whose replies are never read. The device list is a
 * single listener, created lazily and shared by all callers.
 */
package com.oplus.melody.model.repository.devicelist

import android.os.Bundle
import androidx.core.os.bundleOf
import app.devices.DeviceInfo2
import app.devices.DeviceRepository
import app.livedata.MessengerClient
import app.livedata.MessengerClientLiveData
import com.google.gson.reflect.TypeToken
import livedata.EarphoneLiveData
import util.AppContext
import java.util.function.Function

/**
 * The connected-device history seen from a process other than the main one: every call goes to
 * ConnectedDeviceRepository (block 13000) in the main process.
 */
class DeviceListRepository : DeviceRepository() {

    /** One live list per process: 13001 listens to the main process's list (sent as JSON). */
    private val deviceList: EarphoneLiveData<List<DeviceInfo2>> by lazy {
        // It is created on the first getDevices call and decodes the main process's JSON into
        // DeviceInfo2 objects.
        MessengerClientLiveData(13001, null, object : TypeToken<List<DeviceInfo2>>() {}.type)
    }

    override fun getDevices(): EarphoneLiveData<List<DeviceInfo2>> = deviceList

    /**
     * A reply that is not a number also gives 0, through toIntOrNull.
     */
    override fun getDeviceCount(): Int {
        // No reply (privacy not agreed yet, provider missing) counts as no device.
        return MessengerClient.queryValue(AppContext.context, 13002, null, Function<String?, Int?> { it?.toIntOrNull() }) ?: 0
    }

    override fun hasDevice(address: String?): Boolean {
        if (address == null) {
            return false
        }
        // toBoolean on a nullable string gives true only for "true", in any case. A null reply
        // gives false.
        return MessengerClient.queryValue(
            AppContext.context, 13004, mapOf("arg1" to address), Function<String?, Boolean?> { it.toBoolean() }
        ) ?: false
    }

    override fun saveDevice(address: String, productId: String?, name: String?, imageUrl: String?) {
        // A missing productId, name or imageUrl is sent as a null entry under its arg key.
        MessengerClient.sendRequest(
            13006,
            bundleOf("arg1" to address, "arg2" to productId, "arg3" to name, "arg4" to imageUrl)
        )
    }

    /** Removes the device from the history (13005). */
    fun deleteDevice(address: String) {
        MessengerClient.sendRequest(13005, bundleOf("arg1" to address))
    }

    /** Stores when the device was last connected (13003). */
    fun updateLastConnected(address: String, time: Long) {
        val bundle = Bundle()
        bundle.putString("arg1", address)
        // The time travels as a long under arg2, not as text.
        bundle.putLong("arg2", time)
        MessengerClient.sendRequest(13003, bundle)
    }
}
