/*
 * Records a device's address and whether it is connected (state 2), plus a capability flag that
 * stays false unless set.
 */
package app.earphone.event

import com.oplus.melody.btsdk.spp.common.parcel.DeviceInfo
import diagnosis.BeanCopier

class EarphoneDeviceState(deviceInfo: DeviceInfo): BeanCopier() {

  var hasCapability = false

  val address = deviceInfo.deviceAddress
  
  val connected: Boolean = deviceInfo.deviceConnectState == 2

}
