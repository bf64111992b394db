/*
 * Implements the bond manager for processes outside the main one by sending numbered requests.
 * Blocking queries return parsed values through MessengerClient.queryValue, while setters are sent
 * with sendRequest. A missing or unparsable reply becomes false, null or -1 through the parsers
 * and the elvis fallbacks. updateDeviceState keeps one snapshot per address under a lock and
 * decides locally whether a report repeats the last one. The force-unactive list and the statement
 * callback are local too, so they are not shared with other processes.
 */
package com.oplus.melody.model.repository.accountinfo

import android.os.SystemClock
import android.text.TextUtils
import android.os.Bundle
import app.livedata.MessengerClient
import app.livedata.MessengerClientLiveData
import autoswitch.AccountBondManager
import autoswitch.AccountDevice
import ble.rssi.EarphoneDevice
import com.google.gson.reflect.TypeToken
import livedata.EarphoneLiveData
import util.AppContext
import util.Logger2
import java.util.concurrent.CopyOnWriteArrayList
import java.util.function.Function

/**
 * The side of [AccountBondManager] used outside the app's own process. Queries go to the alive
 * RepositoryProvider (answered from the main-process repository), setters and live data go through
 * MessengerClient; each request code and its "argN" keys must match what the other side reads.
 * The force-unactive marks, the statement callback and the scan snapshots stay in this process.
 */
class AutoSwitchLinkRepositoryClientImpl : AccountBondManager() {

    companion object {
        /** Read by the reply mappers to load this class before they parse its replies. */
        const val INIT_MARKER: Int = 0
        private const val TAG = "AutoSwitchLinkRepositoryClient"
        /**
         * Boolean.parseBoolean gives false for null and for any text other than "true", ignoring
         * case.
         */
        private val BOOLEAN_PARSER = Function<String?, Boolean> { java.lang.Boolean.parseBoolean(it) }
        private val STRING_PARSER = Function<String?, String?> { it }
        /**
         * Null or non-numeric replies become -1.
         */
        private val INT_PARSER = Function<String?, Int> { it?.toIntOrNull() ?: -1 }
    }

    private val forceUnActiveAddresses = CopyOnWriteArrayList<String>()
    /**
     * A plain HashMap, so every access goes through synchronized(stateSnapshots).
     */
    private val stateSnapshots = HashMap<String, EarphoneDevice>()

    @Volatile
    private var statementAcceptCallback: Runnable? = null

    /** The "argN" extras of a request: strings, booleans and ints only. */
    private fun argsOf(vararg pairs: Pair<String, Any?>): Bundle {
        // Boolean and Int keep their own types; everything else, including null, is stored as a
        // string, and a null value is stored as a null string.
        val bundle = Bundle(pairs.size)
        for ((key, value) in pairs) {
            when (value) {
                is Boolean -> bundle.putBoolean(key, value)
                is Int -> bundle.putInt(key, value)
                else -> bundle.putString(key, value?.toString())
            }
        }
        return bundle
    }

    private fun queryBoolean(code: Int, map: Map<String, String>?): Boolean {
        return MessengerClient.queryValue(AppContext.context, code, map, BOOLEAN_PARSER) ?: false
    }

    /**
     * Same rule as the main process: a first report or one that differs from the kept snapshot
     * (after 500 ms, or in another busy/call/screen/link state) is new; pairing state 5 holds for
     * 3 s.
     */
    override fun updateDeviceState(device: EarphoneDevice): Boolean {
        // Returns false for a report that counts as new and true for a repeat. An empty address
        // always returns true and is never stored.
        val address = device.address
        if (TextUtils.isEmpty(address)) {
            return true
        }
        synchronized(stateSnapshots) {
            val old = stateSnapshots[address]
            // A report with pairing state 5 always replaces the snapshot and returns true; a first
            // report of any other state is stored and returns false.
            if (device.pairingState == 5 || old == null) {
                stateSnapshots[address] = device
                return device.pairingState == 5
            }
            // For 3000 ms after a state-5 snapshot, every report is treated as a repeat: with the
            // old time at 1000, a report at 3500 returns true, while one at 4200 goes on to the
            // comparison.
            if (old.pairingState == 5 && Math.abs(device.createTime - old.createTime) < 3000) {
                return true
            }
            val same = Math.abs(device.createTime - old.createTime) <= 500 &&
                device.isInBusy == old.isInBusy && device.isInCalling == old.isInCalling &&
                device.isScreenOn == old.isScreenOn &&
                device.isMultiConnectionOpened == old.isMultiConnectionOpened &&
                device.isEarphoneSupportBindAccount == old.isEarphoneSupportBindAccount &&
                device.accountKeyFilter == old.accountKeyFilter &&
                device.isAnotherDeviceAutoSwitchLinkOn == old.isAnotherDeviceAutoSwitchLinkOn
            // A repeat does not refresh the snapshot, so its time stays put: with reports every
            // 400 ms from 1000, the one at 1400 matches, but the one at 1800 is 800 ms past the
            // kept time and counts as new.
            if (!same) {
                stateSnapshots[address] = device
            }
            return same
        }
    }

    override fun manualDisconnect(address: String) {
        MessengerClient.sendRequest(22021, argsOf("arg1" to address))
    }

    override fun getAccountKeyFilter(address: String): String? {
        // An empty reply is mapped to null, the same as no reply.
        return MessengerClient.queryValue(AppContext.context, 22009, mapOf("arg1" to address), STRING_PARSER)
            ?.takeIf { it.isNotEmpty() }
    }

    override fun hasBindToCurrentAccountByKey(address: String): Boolean {
        // An empty address returns false without a request.
        if (TextUtils.isEmpty(address)) {
            return false
        }
        return queryBoolean(22022, mapOf("arg1" to address))
    }

    override fun isInForceUnActiveState(address: String): Boolean {
        // Local to this process only: the main process never sees these marks.
        return forceUnActiveAddresses.contains(address)
    }

    override fun setForceUnActiveState(address: String, active: Boolean) {
        if (active) {
            // addIfAbsent keeps each address in the list at most once.
            forceUnActiveAddresses.addIfAbsent(address)
        } else {
            forceUnActiveAddresses.remove(address)
        }
    }

    override fun isMatchCurrentAccountByFilter(address: String, accountKeyFilter: String, currentSsoid: String): Boolean {
        // In this request and the three that follow, the address is arg3, after the key or filter
        // and the ssoid.
        return queryBoolean(22005, mapOf("arg1" to accountKeyFilter, "arg2" to currentSsoid, "arg3" to address))
    }

    override fun isMatchCurrentAccountBykey(address: String, accountKey: String, currentSsoid: String): Boolean {
        return queryBoolean(22006, mapOf("arg1" to accountKey, "arg2" to currentSsoid, "arg3" to address))
    }

    override fun isMatchInvalidAccountByFilter(address: String, accountKeyFilter: String, currentSsoid: String): Boolean {
        return queryBoolean(22017, mapOf("arg1" to accountKeyFilter, "arg2" to currentSsoid, "arg3" to address))
    }

    override fun isMatchInvalidAccountBykey(address: String, accountKey: String, currentSsoid: String): Boolean {
        return queryBoolean(22018, mapOf("arg1" to accountKey, "arg2" to currentSsoid, "arg3" to address))
    }

    override fun getAccountBondDeviceLiveData(address: String): EarphoneLiveData<AccountDevice> {
        // Each call returns a new live-data object tied to code 22020 and this address.
        return MessengerClientLiveData<AccountDevice>(22020, argsOf("arg1" to address), AccountDevice::class.java)
    }

    override fun getAccountBondDeviceAdrListLiveData(): EarphoneLiveData<List<String>> {
        // The TypeToken keeps the generic type List<String> so the reply can be parsed as a list
        // of strings.
        return MessengerClientLiveData<List<String>>(22019, null, object : TypeToken<List<String>>() {}.type)
    }

    override fun setSupportBindAccount(address: String, flag: Boolean) {
        MessengerClient.sendRequest(22008, argsOf("arg1" to address, "arg2" to flag))
    }

    override fun isEarphoneSupportBindAccount(address: String): Boolean {
        return queryBoolean(22007, mapOf("arg1" to address))
    }

    override fun setAccountKeyFilter(address: String, accountKeyFilter: String?) {
        MessengerClient.sendRequest(22010, argsOf("arg1" to address, "arg2" to accountKeyFilter))
    }

    override fun setDeviceStatementAcceptResultCallback(runnable: Runnable?) {
        statementAcceptCallback = runnable
    }

    override fun setMyDeviceStatementRqing(isIng: Boolean) {
        MessengerClient.sendRequest(22012, argsOf("arg1" to isIng))
    }

    override fun isMyDeviceStatementRqing(): Boolean {
        return queryBoolean(22013, null)
    }

    /**
     * The result is stored in the main process; a result coming from an activity of this process
     * also runs the callback set here.
     */
    override fun setMyDeviceStatementAcceptedResult(resultCode: Int, isFromActivityResult: Boolean) {
        // The result is sent to the main process before the local callback runs.
        MessengerClient.sendRequest(22014, argsOf("arg1" to resultCode, "arg2" to isFromActivityResult))
        if (isFromActivityResult) {
            statementAcceptCallback?.run()
        }
    }

    override fun isMyDeviceStatementAccepted(): Boolean {
        return queryBoolean(22016, null)
    }

    override fun getResultCode(): Int {
        return MessengerClient.queryValue(AppContext.context, 22015, null, INT_PARSER) ?: -1
    }

    override fun isSupportBindAccount(
        adr: String?,
        isEarphoneSupportBindAccount: Boolean,
        model: String?,
        version: String?
    ): Boolean {
        if (TextUtils.isEmpty(adr) || !isEarphoneSupportBindAccount) {
            return false
        }
        // Times the blocking query so that its cost appears in the debug log.
        val start = SystemClock.uptimeMillis()
        val result = queryBoolean(
            22011,
            mapOf("arg1" to adr!!, "arg2" to "true", "arg3" to (model ?: ""), "arg4" to (version ?: ""))
        )
        Logger2.debug(TAG, "isSupportBindAccount $result in ${SystemClock.uptimeMillis() - start} ms")
        return result
    }
}
