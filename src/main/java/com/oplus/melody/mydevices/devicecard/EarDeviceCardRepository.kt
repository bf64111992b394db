/*
 * Declares the ear device card repository contract and picks one implementation per process. Until
 * overridden, the base methods call ProcessUtils.assertMainProcess; getEarStatus then returns a
 * new SentinelLiveData and updateHeadSetDevice does nothing more. On first access, getInstance
 * builds its single instance under a lock: the implementation class when the process name equals
 * the package name, and the store otherwise.
 */
package com.oplus.melody.mydevices.devicecard

import android.text.TextUtils
import app.devicecard.DeviceCardInfo
import app.devicecard.EarDeviceCardRepositoryImpl
import app.devicecard.EarDeviceCardStore
import observer.SentinelLiveData
import livedata.EarphoneLiveData
import app.process.ProcessUtils
import app.repository.base.BaseRepository
import util.AppContext

abstract class EarDeviceCardRepository : BaseRepository(29000) {
    open fun getEarStatus(): EarphoneLiveData<DeviceCardInfo> {
        ProcessUtils.assertMainProcess()
        return SentinelLiveData()
    }

    abstract fun removeDevice(address: String): Boolean

    open fun updateHeadSetDevice(info: DeviceCardInfo) {
        ProcessUtils.assertMainProcess()
    }

    companion object {
        const val TAG = "EarDeviceCardRepository"

        // The main process gets the full implementation, other processes the store
        private val instanceLazy: Lazy<EarDeviceCardRepository> = lazy(
            LazyThreadSafetyMode.SYNCHRONIZED
        ) {
            val context = AppContext.context
            // Process "app" in package "app" gets the implementation, while a process "app:ui"
            // gets the store.
            if (TextUtils.equals(context.packageName, ProcessUtils.getProcessName(context))) {
                EarDeviceCardRepositoryImpl()
            } else {
                EarDeviceCardStore()
            }
        }

        @JvmStatic
        fun getInstance(): EarDeviceCardRepository {
            // Every caller in the process shares the one instance chosen on first access.
            return instanceLazy.value
        }
    }
}
