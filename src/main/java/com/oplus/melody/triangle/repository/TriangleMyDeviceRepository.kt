/*
 * Declares the account-binding and triangle-device repository contract and picks, once per
 * process, which implementation serves it. Callers reach it only through getInstance, which gives
 * the main-process implementation or a relaying client depending on where it runs. Most open
 * members carry stub bodies that call ProcessUtils.assertMainProcess and return neutral values
 * (-1, a fresh SentinelLiveData, null, false). The abstract members have no default, so each
 * implementation must supply them.
 */
package com.oplus.melody.triangle.repository

import android.text.TextUtils
import app.process.ProcessUtils
import app.repository.base.BaseRepository
import autoswitch.AccountDevice
import ble.rssi.EarphoneDevice
import capsule.CapsuleData
import com.oplus.melody.btsdk.protocol.commands.triangle.TriangleInfo
import com.oplus.melody.model.repository.earphone.EarphoneDTO
import observer.SentinelLiveData
import triangle.TriangleMyDeviceRepositoryImpl
import util.AppContext
import androidx.lifecycle.LiveData
import java.util.concurrent.CompletableFuture

abstract class TriangleMyDeviceRepository : BaseRepository {

    companion object {
        const val TAG = "TriangleMyDeviceRepository"

        // The app's own process hosts the real repository; other processes talk to it through the client.
        private val sInstance: TriangleMyDeviceRepository by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            val context = AppContext.context
            // The lazy delegate runs this check once under a lock, so concurrent first calls agree
            // and the chosen implementation holds for the life of the process.
            if (TextUtils.equals(context.packageName, ProcessUtils.getProcessName(context))) {
                TriangleMyDeviceRepositoryImpl()
            } else {
                TriangleMyDeviceRepositoryClientImpl()
            }
        }

        /**
         * JvmStatic lets Java callers write TriangleMyDeviceRepository.getInstance() without going
         * through Companion.
         */
        @JvmStatic
        fun getInstance(): TriangleMyDeviceRepository = sInstance
    }

    constructor() : super(24000)

    /**
     * The default getter reports -1 and the setter keeps nothing. The client subclass doesn't
     * override this property, so it inherits both.
     */
    open var myDeviceFeature: Int
        get() {
            ProcessUtils.assertMainProcess()
            return -1
        }
        set(value) {
            ProcessUtils.assertMainProcess()
        }

    abstract var linkageVersion: Int

    abstract val isSupportBindAccount: Boolean

    abstract fun getLiveDataAccountBondDeviceList(): LiveData<List<AccountDevice>>

    abstract val liveDataAccountBondDeviceAdrList: LiveData<List<String>>

    /**
     * Each read builds a new SentinelLiveData, so two reads never hand out the same instance.
     */
    open val liveDataDeleteDeviceIdList: LiveData<List<String>>
        get() {
            ProcessUtils.assertMainProcess()
            return SentinelLiveData()
        }

    open val boxUriChangedAccountBondDevice: LiveData<AccountDevice>
        get() {
            ProcessUtils.assertMainProcess()
            return SentinelLiveData()
        }

    abstract fun getLiveDataInvalidAccountDeviceList(): LiveData<List<AccountDevice>>

    abstract fun getAccountBondDeviceLiveData(macAddress: String): LiveData<AccountDevice>

    abstract fun updateAccountBondDevice()

    abstract fun isMatchCurrentAccountByFilter(address: String, accountKeyFilter: String, currentSsoid: String): Boolean

    abstract fun isMatchCurrentAccountBykey(address: String, accountKey: String, currentSsoid: String): Boolean

    abstract fun isMatchInvalidAccountByFilter(address: String, accountKeyFilter: String, currentSsoid: String): Boolean

    abstract fun isMatchInvalidAccountBykey(address: String, accountKey: String, currentSsoid: String): Boolean

    abstract fun getMyDevicePrivacyStatementAccepted(): Int

    /**
     * These hooks do nothing beyond the assertion unless overridden, and the client subclass
     * overrides none of them.
     */
    open fun checkShowConnectCapsule(device: EarphoneDevice) {
        ProcessUtils.assertMainProcess()
    }

    open fun sendBleEarphoneStatus(device: EarphoneDevice?, isConnect: Boolean, isImmediately: Boolean) {
        ProcessUtils.assertMainProcess()
    }

    open fun syncHeadsetWear(address: String?, isWear: Boolean, isImmediately: Boolean) {
        ProcessUtils.assertMainProcess()
    }

    open fun syncSetUnActive(address: String?, data: TriangleInfo?, isImmediately: Boolean) {
        ProcessUtils.assertMainProcess()
    }

    open fun syncEarphoneStatus(address: String?, data: TriangleInfo?, isImmediately: Boolean) {
        ProcessUtils.assertMainProcess()
    }

    abstract fun getSupportTriangleHeadset(): CompletableFuture<List<String?>?>

    abstract fun getSupportRelatedHeadset(): CompletableFuture<List<String?>?>

    open fun syncShowCapsule(capsuleData: CapsuleData?) {
        ProcessUtils.assertMainProcess()
    }

    /**
     * Unlike their neighbours, these two defaults don't call assertMainProcess and simply report
     * null and false.
     */
    open fun getShowCapsule(): CapsuleData? {
        return null
    }

    open fun isSupportDistributionBleBroadcast(): Boolean {
        return false
    }

    abstract fun isInAccountBondDeviceList(deviceId: String): Boolean

    /**
     * Because isAuth is defaulted on the abstract declaration, overrides inherit it and can't
     * redeclare it. Calls that omit it pass false through either type.
     */
    abstract fun bindOrUnbindAccount(deviceId: String?, currentSsoid: String?, productInfoDTO: EarphoneDTO?, isBind: Boolean, isAuth: Boolean = false): CompletableFuture<Int?>

    abstract fun manualDisconnect(address: String)
}
