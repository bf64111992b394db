/*
 * Keeps screen-on and Bluetooth-ready state in the main process. It seeds both values at
 * construction, updates them from system broadcasts, and answers the other processes' subscription
 * messages 28002 and 28003 by streaming the matching LiveData. Message codes it does not own go to
 * DeviceState.
 */
package app.devicestate

import android.bluetooth.BluetoothAdapter
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Message
import app.livedata.MessengerServerHelper
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import util.AppContext
import util.Logger2

/**
 * The main process's device state (block 28000): screen on/off (powerFlow) and Bluetooth ready
 * (enabledFlow), kept from system broadcasts and served to the other processes by 28002/28003.
 */
class MainProcessDeviceState : DeviceState() {
    private val power = MutableLiveData<Boolean>()
    private val enabled = MutableLiveData<Boolean>()

    /**
     * Read-only views of the private MutableLiveData, so only this class posts values.
     */
    override val powerFlow: LiveData<Boolean> get() = power
    override val enabledFlow: LiveData<Boolean> get() = enabled

    /**
     * Declared before the init block; Kotlin initializes properties in textual order, so the
     * receiver already exists when init registers it.
     */
    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {
                Intent.ACTION_SCREEN_ON -> power.postValue(true)
                Intent.ACTION_SCREEN_OFF -> power.postValue(false)
                // The ready state is read again from isDeviceReady() on each state change rather
                // than taken from the broadcast.
                BluetoothAdapter.ACTION_STATE_CHANGED -> enabled.postValue(isDeviceReady())
            }
            Logger2.debug(TAG, "onReceive ${intent.action}")
        }
    }

    init {
        // Seeded with the current state, so subscribers get a value before any broadcast arrives;
        // a later broadcast's post replaces it.
        power.postValue(isScreenOn())
        enabled.postValue(isDeviceReady())
        val filter = IntentFilter()
        filter.addAction(Intent.ACTION_SCREEN_ON)
        filter.addAction(Intent.ACTION_SCREEN_OFF)
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED)
        try {
            AppContext.context.registerReceiver(receiver, filter)
        } catch (e: RuntimeException) {
            // If registration fails, the seeded values stay and are never updated.
            Logger2.log(6, TAG, "registerReceiver", e)
        }
    }

    override fun handleMessage(msg: Message): Boolean {
        return when (msg.what) {
            // 28002 streams power (screen on/off) and 28003 streams enabled (Bluetooth ready) to
            // the sender of the message.
            28002 -> MessengerServerHelper.startListen(msg, powerFlow)
            28003 -> MessengerServerHelper.startListen(msg, enabledFlow)
            else -> super.handleMessage(msg)
        }
    }

    companion object {
        private const val TAG = "MainProcessDeviceState"
    }
}
