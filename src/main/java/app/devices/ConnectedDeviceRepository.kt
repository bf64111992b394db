/*
 * Keeps an in-memory copy of the connected devices stored by the DAO and serves it to this process
 * and, through Messenger messages, to others. The init observer replaces the copy on each DAO
 * emission and posts a mapped DeviceInfo2 list to devicesFlow. getDevices and the listen message
 * both expose that flow. handleMessage dispatches message codes to listening, saving, deleting and
 * updating the last-connected time. The save, delete and update branches always reply with null,
 * even when the address is missing. Unknown codes return false so other handlers can take them.
 */
package app.devices

import android.os.Message
import app.livedata.MessengerServerHelper
import app.livedata.observeSafely
import com.oplus.melody.model.db.ConnectedDeviceDao
import com.oplus.melody.model.db.DeviceInfoEntity
import com.oplus.melody.model.db.ConnectedDeviceEncryptDao
import androidx.lifecycle.Observer
import observer.SentinelLiveData
import util.Logger2
import livedata.EarphoneLiveData
import livedata.LiveDataUtils
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.ForkJoinPool

class ConnectedDeviceRepository : DeviceRepository() {

    /**
     * Filled only by the DAO observer; CopyOnWriteArrayList lets hasDevice iterate while the
     * observer rewrites it.
     */
    @JvmField
    val connectedDevices = CopyOnWriteArrayList<DeviceInfoEntity>()
    /**
     * Starts as an empty list, so observers get a value before the DAO first emits.
     */
    private val devicesFlow = SentinelLiveData<List<DeviceInfo2>>(emptyList())
    @JvmField
    var dao: ConnectedDeviceDao? =
        ConnectedDeviceEncryptDao.getInstance()

    init {
        // Nothing is observed when dao is null, and the list then stays empty.
        dao?.allDevices.observeSafely(Observer { value ->
            connectedDevices.clear()
            if (value != null) {
                connectedDevices.addAll(value)
            }
            // postValue allows the observer to run off the main thread; a null emission publishes
            // an empty list.
            devicesFlow.postValue(connectedDevices.map(DeviceEntityMapper))
        })
    }

    /**
     * Exact, case-sensitive string match against the cached list, not a database query.
     */
    override fun hasDevice(address: String?): Boolean {
        for (device in connectedDevices) {
            if (device.macAddress == address) {
                return true
            }
        }
        return false
    }

    override fun getDevices(): EarphoneLiveData<List<DeviceInfo2>> {
        return LiveDataUtils.toEarphoneLiveData(devicesFlow)
    }

    override fun getDeviceCount(): Int {
        // Falls back to DEFAULT_COUNT (0) when no DAO is available.
        return dao?.deviceCount ?: DEFAULT_COUNT
    }

    override fun saveDevice(
        address: String, productId: String?, name: String?, imageUrl: String?
    ) {
        // Runs asynchronously, so the cached list changes only once the DAO emits after the write.
        ForkJoinPool.commonPool().execute(
            SaveConnectedDeviceTask(this, address, name, productId, imageUrl)
        )
    }

    override fun handleMessage(msg: Message): Boolean {
        val data = msg.data
        when (msg.what) {
            // Registers the sender as a listener on the device list instead of sending a single
            // reply.
            13001 -> {
                val liveData: EarphoneLiveData<*> = LiveDataUtils.toEarphoneLiveData(devicesFlow)
                MessengerServerHelper.startListen(msg, liveData)
                return true
            }
            // arg1 is the address, and arg2, arg3 and arg4 are passed to saveDevice as productId,
            // name and imageUrl; without arg1 nothing is saved.
            13006 -> {
                val address = data.getString("arg1")
                address?.let {
                    saveDevice(
                        it,
                        data.getString("arg2"),
                        data.getString("arg3"),
                        data.getString("arg4")
                    )
                }
                MessengerServerHelper.reply(msg, null)
                return true
            }
            13005 -> {
                val address = data.getString("arg1")
                if (address != null) {
                    // Deletes by an entity carrying only the MAC address; count is null when dao
                    // is null.
                    val count = dao?.deleteDevice(DeviceInfoEntity().apply {
                        this.macAddress = address
                    })
                    Logger2.debug("DevicesRepository", "deleteDevice, delete count = $count")
                }
                MessengerServerHelper.reply(msg, null)
                return true
            }
            13003 -> {
                val address = data.getString("arg1")
                if (address != null) {
                    // Bundle.getLong yields 0 when arg2 is absent.
                    val time = data.getLong("arg2")
                    dao?.updateLastConnected(address, time)
                }
                MessengerServerHelper.reply(msg, null)
                return true
            }
            else -> return false
        }
    }

    companion object {
        const val DEFAULT_COUNT = 0
    }
}
