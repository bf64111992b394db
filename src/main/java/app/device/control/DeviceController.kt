/*
 * Backs the device store with messaging. Devices are observed through live data on code 12001, and
 * an address is saved by sending code 12002.
 */
package app.device.control

import app.livedata.MessengerClient
import app.livedata.MessengerClientLiveData
import androidx.core.os.bundleOf
import livedata.EarphoneLiveData

class DeviceController : DeviceStore() {

  /**
   * This is built on first use, so every observer shares one instance.
   */
  private val cacheLazy by lazy {
    MessengerClientLiveData<DeviceGroup>(
      12001,
      null,
      DeviceGroup::class.java
    )
  }

  override fun observeDevices(): EarphoneLiveData<DeviceGroup> {
    return cacheLazy
  }

  override fun saveAddress(address: String) {
    MessengerClient.sendRequest(12002, bundleOf("arg1" to address))
  }

}
