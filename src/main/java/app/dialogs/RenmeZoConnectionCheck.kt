/*
 * Reports whether the init loading dialog is needed for one address, logging every input first.
 */
package app.dialogs

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothProfile
import app.bluetooth.service.BluetoothServiceBase
import com.oplus.melody.model.repository.earphone.EarphoneRepository
import kotlin.jvm.internal.Lambda
import util.Logger2

class RenmeZoConnectionCheck(
    private val address: String
) : Lambda<Any?>(1), (Any?) -> Any? {
    override fun invoke(p0: Any?): Any? {
        // A null argument here makes the final isOpen!! throw NullPointerException.
        val isOpen = p0 as Boolean?
        val profileAdapter = BluetoothServiceBase.getInstance()
        // Connected means exactly STATE_CONNECTED on the LE_AUDIO profile, so connecting or
        // disconnecting states count as not connected.
        val isRenmeZoConnected = profileAdapter.getConnectionState(
            BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address),
            BluetoothProfile.LE_AUDIO
        ) == BluetoothProfile.STATE_CONNECTED
        val earphoneRepository = EarphoneRepository.getInstance()
        val earphoneDTO = earphoneRepository.getEarphoneByAddress(address)
        // An address with no repository entry counts as not completed, so it still yields true if
        // open and connected.
        val isInitCmdCompleted = earphoneDTO?.isInitCmdCompleted ?: false
        Logger2.d(
            "m_bt_le.RenmeZoDialogHelper",
            "checkAndShowInitLoadingDialog, isRenmeZoOpen: $isOpen, isRenmeZoConnected: $isRenmeZoConnected, isInitCmdCompleted: $isInitCmdCompleted, "
                    + "addr: $address, aclState: ${earphoneDTO?.aclConnectionState}, conState: ${earphoneDTO?.connectionState}, leStateMap: ${earphoneDTO?.renmeZoConnectionState}",
            null
        )
        // Example: open true, LE connected, init not completed gives true; any completed init
        // gives false.
        return isOpen!! && isRenmeZoConnected && !isInitCmdCompleted
    }
}
