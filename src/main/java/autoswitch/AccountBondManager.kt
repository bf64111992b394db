/*
 * Declares the account-binding contract and picks its implementation once per process. getInstance
 * returns a lazily created singleton. The process whose name equals the package name gets
 * AutoSwitchLinkRepository, and every other process gets the client. Both serve the same abstract
 * API, so callers need not know which process they run in. The superclass is given 22000, just
 * below the request codes used. The members cover per-address key filters and binding checks,
 * force-inactive flags, bound-device live values, and the statement request's in-progress flag and
 * result.
 */
package autoswitch

import android.text.TextUtils
import app.process.ProcessUtils
import app.repository.base.BaseRepository
import ble.rssi.EarphoneDevice
import com.oplus.melody.model.repository.accountinfo.AutoSwitchLinkRepositoryClientImpl
import livedata.EarphoneLiveData
import util.AppContext

/**
 * Auto-switch between the devices of one account: whether an earphone is bound to the account
 * signed in on this phone (by its account key or its advertised key filter), the "My devices"
 * statement state, and manual disconnects. The app's own process holds the real state
 * ([AutoSwitchLinkRepository]); other processes reach it through
 * [AutoSwitchLinkRepositoryClientImpl] (request codes 22001 to 22022).
 */
abstract class AccountBondManager : BaseRepository(22000) {

    companion object {
        /**
         * SYNCHRONIZED makes concurrent first calls build only one instance, and the choice stays
         * fixed for the life of the process.
         */
        private val sInstance: AccountBondManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            val context = AppContext.context
            // A null process name fails the check, so such a process gets the client.
            if (TextUtils.equals(context.packageName, ProcessUtils.getProcessName(context))) {
                AutoSwitchLinkRepository()
            } else {
                AutoSwitchLinkRepositoryClientImpl()
            }
        }

        @JvmStatic
        fun getInstance(): AccountBondManager = sInstance
    }

    /** True when the scanned state of the device holds nothing new for the page. */
    abstract fun updateDeviceState(device: EarphoneDevice): Boolean

    abstract fun manualDisconnect(address: String)

    abstract fun getAccountKeyFilter(address: String): String?

    abstract fun hasBindToCurrentAccountByKey(address: String): Boolean

    abstract fun isInForceUnActiveState(address: String): Boolean

    abstract fun setForceUnActiveState(address: String, active: Boolean)

    /**
     * The four match checks come in pairs: one against the current account and one against an
     * invalid account, by filter or by key. Each is given the signed-in ssoid.
     */
    abstract fun isMatchCurrentAccountByFilter(address: String, accountKeyFilter: String, currentSsoid: String): Boolean

    abstract fun isMatchCurrentAccountBykey(address: String, accountKey: String, currentSsoid: String): Boolean

    abstract fun isMatchInvalidAccountByFilter(address: String, accountKeyFilter: String, currentSsoid: String): Boolean

    abstract fun isMatchInvalidAccountBykey(address: String, accountKey: String, currentSsoid: String): Boolean

    /**
     * Per-address live value of the bound device; the list below carries only addresses.
     */
    abstract fun getAccountBondDeviceLiveData(address: String): EarphoneLiveData<AccountDevice>

    abstract fun getAccountBondDeviceAdrListLiveData(): EarphoneLiveData<List<String>>

    abstract fun setSupportBindAccount(address: String, flag: Boolean)

    abstract fun isEarphoneSupportBindAccount(address: String): Boolean

    abstract fun setAccountKeyFilter(address: String, accountKeyFilter: String?)

    abstract fun setDeviceStatementAcceptResultCallback(runnable: Runnable?)

    abstract fun setMyDeviceStatementRqing(isIng: Boolean)

    abstract fun isMyDeviceStatementRqing(): Boolean

    /** resultCode 100 means accepted, 101 refused; -1 is "no result yet". */
    abstract fun setMyDeviceStatementAcceptedResult(resultCode: Int, isFromActivityResult: Boolean)

    abstract fun isMyDeviceStatementAccepted(): Boolean

    abstract fun getResultCode(): Int

    /**
     * Address, model and version may be null; the earphone's own support flag is passed in rather
     * than looked up.
     */
    abstract fun isSupportBindAccount(
        adr: String?,
        isEarphoneSupportBindAccount: Boolean,
        model: String?,
        version: String?
    ): Boolean
}
