package app.device.control

import app.livedata.MessengerClient
import app.livedata.MessengerClientLiveData
import bundle.bundleOf
import lifecycle.ObservableData

class DeviceController : DeviceStore() {

  /**
   * Built on the first observeDevices call and then reused, so all observers share one request
   * 12001 live data.
   */
  private val cacheLazy by lazy {
    MessengerClientLiveData(
      requestCode = 12001,
      arguments = null,
      clazz = DeviceGroup::class.java
    )
  }

  override fun observeDevices(): ObservableData<DeviceGroup> {
    return cacheLazy
  }

  override fun saveAddress(address: String) {
    MessengerClient.sendRequest(12002, bundleOf("arg1" to address))
  }

}
