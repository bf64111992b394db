/*
 * Device state for processes other than the main one. Each flow is a MessengerClientLiveData built
 * lazily on first read, from its own id and a null second argument, with a function that turns
 * received values into Boolean.
 */
package app.devicestate

import app.livedata.MessengerClientLiveData
import com.oplus.melody.model.repository.earphone.ConversionFunction
import com.oplus.melody.model.repository.earphone.EarphoneValueMapper
import java.util.function.Function

class ProcessDeviceState : DeviceState() {
    override val powerFlow by lazy {
        MessengerClientLiveData(
            28002,
            null,
            @Suppress("UNCHECKED_CAST") (EarphoneValueMapper.booleanCastMapper as Function<Any?, Boolean>)
        )
    }
    override val enabledFlow by lazy {
        MessengerClientLiveData(28003, null, @Suppress("UNCHECKED_CAST") (ConversionFunction.objectToBoolean as Function<Any?, Boolean>))
    }
}
