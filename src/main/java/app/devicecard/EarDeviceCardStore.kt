/*
 * Removes a device card by sending request code 29001 with the device id as "arg1" through
 * MessengerClient. The reply is parsed by EarphoneValueMapper.triangleBooleanParser, and a missing
 * result counts as false.
 */
package app.devicecard

import android.bluetooth.BluetoothDevice
import app.livedata.MessengerClient
import com.oplus.melody.model.repository.earphone.EarphoneValueMapper
import com.oplus.melody.mydevices.devicecard.EarDeviceCardRepository
import util.AppContext
import java.util.function.Function

class EarDeviceCardStore : EarDeviceCardRepository() {
    companion object {
        private const val defaultType = BluetoothDevice.DEVICE_TYPE_UNKNOWN
    }

    override fun removeDevice(deviceId: String): Boolean {
        return (MessengerClient.queryValue(
            AppContext.context,
            29001,
            mapOf("arg1" to deviceId),
            @Suppress("UNCHECKED_CAST") (EarphoneValueMapper.triangleBooleanParser as Function<String?, Boolean?>)
        ) ?: false) as Boolean
    }

}
