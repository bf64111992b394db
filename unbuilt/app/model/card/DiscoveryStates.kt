package app.model.card

import com.google.gson.annotations.SerializedName
import diagnosis.BeanCopier

/**
 * The pictures a theme ("dress") card shows in the discovery popup, per popup state. Read from the
 * card's JSON config; a state the config leaves out is null.
 */
class DiscoveryStates : BeanCopier() {

    @SerializedName("connectedState")
    private var mConnectedState: StateImageRes? = null

    fun getConnectedState(): StateImageRes? = mConnectedState

    fun setConnectedState(connectedState: StateImageRes?) {
        mConnectedState = connectedState
    }
}
