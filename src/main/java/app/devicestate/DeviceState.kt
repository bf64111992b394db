/*
 * Abstract device-state repository that offers power and enabled LiveData, with one shared
 * instance per process built lazily under a lock on the first getInstance call. The main process
 * is the one whose process name equals the package name. The open checks read device availability,
 * and whether the screen is interactive, from the app context.
 */
package app.devicestate

import android.content.Context
import android.os.PowerManager
import android.text.TextUtils
import app.process.ProcessUtils
import app.repository.base.BaseRepository
import util.AppContext
import util.DeviceCheck
import androidx.lifecycle.LiveData

abstract class DeviceState : BaseRepository(28000) {
    abstract val powerFlow: LiveData<Boolean>
    abstract val enabledFlow: LiveData<Boolean>

    companion object {
        // The main process gets MainProcessDeviceState, every other process a ProcessDeviceState.
        private val sInstance: DeviceState by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            val context = AppContext.context
            if (TextUtils.equals(context.packageName, ProcessUtils.getProcessName(context))) {
                MainProcessDeviceState()
            } else {
                ProcessDeviceState()
            }
        }

        @JvmStatic
        fun getInstance(): DeviceState = sInstance
    }

    open fun isDeviceReady(): Boolean {
        return DeviceCheck.isAvailable(AppContext.context)
    }

    open fun isScreenOn(): Boolean {
        val powerManager =
            AppContext.context.getSystemService(Context.POWER_SERVICE) as? PowerManager
        // A missing PowerManager counts as screen off.
        return powerManager != null && powerManager.isInteractive
    }
}
