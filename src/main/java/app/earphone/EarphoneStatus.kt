/*
 * Takes a snapshot of an earphone's address, connection state and bass engine state when built.
 * Later changes to the DTO are not reflected in it.
 */
package app.earphone

import com.oplus.melody.model.repository.earphone.EarphoneDTO
import diagnosis.BeanCopier

class EarphoneStatus(earphone: EarphoneDTO) : BeanCopier() {

    private var mAddress: String
    private var mConnected: Boolean
    private var mBassEngineOn: Boolean

    init {
        mAddress = earphone.macAddress
        mConnected = earphone.connectionState == 2
        mBassEngineOn = earphone.bassEngineStatus == 1
    }

    fun bassEngineOpened(): Boolean = mBassEngineOn

    fun isConnected(): Boolean = mConnected
}
