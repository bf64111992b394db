/*
 * Serves as a callback for incoming Bluetooth data. Each DeviceInfo payload is wrapped in an
 * EarphoneDeviceState and posted to the channel, and other payloads are ignored.
 */
package app.earphone.event

import com.oplus.melody.btsdk.spp.common.parcel.DeviceInfo
import com.oplus.melody.model.bluetooth.BluetoothReceiveDTO
import com.oplus.melody.model.repository.earphone.EarCapabilityUtils
import livedata.EarphoneLiveData

class DeviceInfoReceiver(private val channel: androidx.lifecycle.MutableLiveData<EarphoneDeviceState>) :
  (BluetoothReceiveDTO<*>) -> Unit {
  override fun invoke(dto: BluetoothReceiveDTO<*>) {
    val command = dto.eventId
    when (val data = dto.data) {
      is DeviceInfo -> EarphoneDeviceState(data).let {
        // Capability is only evaluated for this event id
        if (command == 1048649) {
          it.hasCapability = EarCapabilityUtils.hasCapability(data.capability)
        }
        // postValue can be called off the main thread; if several values are posted before
        // delivery, only the last one reaches observers.
        channel.postValue(it)
      }
    }
  }
}
