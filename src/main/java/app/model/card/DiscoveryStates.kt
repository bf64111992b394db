/*
 * Groups seven optional StateImageRes entries, one per discovery popup state, under fixed JSON
 * keys. Gson fills the private fields through their @SerializedName keys, and the explicit getter
 * and setter pairs give callers Java-style access. No state depends on another, and no defaults
 * are applied.
 */
package app.model.card

import com.google.gson.annotations.SerializedName
import diagnosis.BeanCopier

/**
 * The pictures a theme ("dress") card shows in the discovery popup, per popup state. Read from the
 * card's JSON config; a state the config leaves out is null.
 */
class DiscoveryStates : BeanCopier() {

    /**
     * The annotation fixes the JSON key, so the m-prefixed field can be renamed without breaking
     * existing configs; each state below follows the same pattern.
     */
    @SerializedName("connectedState")
    private var mConnectedState: StateImageRes? = null

    /**
     * Returns null, not an empty StateImageRes, when the config has no connectedState key or a
     * setter cleared it.
     */
    fun getConnectedState(): StateImageRes? = mConnectedState

    fun setConnectedState(connectedState: StateImageRes?) {
        mConnectedState = connectedState
    }

    @SerializedName("initState")
    private var mInitState: StateImageRes? = null

    fun getInitState(): StateImageRes? = mInitState

    fun setInitState(initState: StateImageRes?) {
        mInitState = initState
    }

    @SerializedName("readyState")
    private var mReadyState: StateImageRes? = null

    fun getReadyState(): StateImageRes? = mReadyState

    fun setReadyState(readyState: StateImageRes?) {
        mReadyState = readyState
    }

    @SerializedName("pairingState")
    private var mPairingState: StateImageRes? = null

    fun getPairingState(): StateImageRes? = mPairingState

    fun setPairingState(pairingState: StateImageRes?) {
        mPairingState = pairingState
    }

    @SerializedName("connectingState")
    private var mConnectingState: StateImageRes? = null

    fun getConnectingState(): StateImageRes? = mConnectingState

    fun setConnectingState(connectingState: StateImageRes?) {
        mConnectingState = connectingState
    }

    @SerializedName("backConnectedState")
    private var mBackConnectedState: StateImageRes? = null

    fun getBackConnectedState(): StateImageRes? = mBackConnectedState

    fun setBackConnectedState(backConnectedState: StateImageRes?) {
        mBackConnectedState = backConnectedState
    }

    @SerializedName("errorState")
    private var mErrorState: StateImageRes? = null

    fun getErrorState(): StateImageRes? = mErrorState

    fun setErrorState(errorState: StateImageRes?) {
        mErrorState = errorState
    }
}
