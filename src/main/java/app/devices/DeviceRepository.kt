package app.devices

import android.text.TextUtils
import app.process.ProcessUtils
import app.repository.base.BaseRepository
import com.oplus.melody.model.repository.devicelist.DeviceListRepository
import util.AppContext
import livedata.EarphoneLiveData

/**
 * 设备的获取及保存
 */
abstract class DeviceRepository : BaseRepository(13000) {

    /**
     * 获取设备列表
     * @return 设备列表
     */
    abstract fun getDevices(): EarphoneLiveData<List<DeviceInfo2>>

    /**
     * 获取设备数量
     * @return 设备数量
     */
    abstract fun getDeviceCount(): Int

    /**
     * 是否有指定MAC设备
     * @return 设备是否存在
     */
    abstract fun hasDevice(address: String?): Boolean

    /**
     * 保存连接设备
     * @param address 耳机MAC地址
     * @param productId 设备 ID
     * @param name 耳机名称
     * @param imageUrl cover url
     */
    abstract fun saveDevice(address: String, productId: String?, name: String?, imageUrl: String?)

    companion object {
        @JvmStatic
        fun getInstance(): DeviceRepository {
            // Built on first call. SYNCHRONIZED makes concurrent first calls share one instance.
            return lazyInstance.value
        }

        // The main process keeps the devices itself, other processes go through the device list repository
        private val lazyInstance: Lazy<DeviceRepository> = lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            // When the process name equals the package name this is the main process. The choice
            // is made once per process and then cached.
            if (TextUtils.equals(
                    AppContext.getContext().packageName,
                    ProcessUtils.getProcessName(AppContext.getContext())
                )
            ) {
                return@lazy ConnectedDeviceRepository()
            }
            return@lazy DeviceListRepository()
        }
    }
}
